/*
 * Shows a dialog that lists six fixed distance labels and hands the tapped label to a select
 * listener. showMydialog inflates the layout and fills a CommonListAdapter from distanceOpion
 * through mylist. It then sets up the window and binds cancel through setListener. Tapping a row
 * or cancel dismisses the dialog, and any dismissal calls the dismiss listener. The context must
 * be an Activity, since both AQuery and the adapter receive it by cast.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.framework.util.Environment;

import java.util.ArrayList;

/**
 * 选择距离的dialog
 */
public class NeighborCoterieDistanceDialog {

	private Context context;

	Dialog dialog;
	View view;
	AQuery aq;
	/**
	 * The row click handler indexes this array by row position, so mylist must hold these labels
	 * in the same order.
	 */
	String [] distanceOpion = new String[]{
		"100米","200米","500米","1公里","2公里","3公里"	
	};
	private ListView distance_lv;
	private BaseAdapter mAdapter;
	private CommonListAdapter<String> myAdapter;
	private ArrayList<String> mylist = new ArrayList<String>();
	
	public interface OnDialogDismissListener {
		void OnDialogDismiss();
	}

	public interface OnDialogSelectListener {
		void OnDialogSelect(String item);
	}

	/**
	 * 显示dialog
	 * 
	 * @param context
	 */
	public void showMydialog(final Context context, final OnDialogDismissListener dismissListener, final OnDialogSelectListener selectListener) {
		this.context = context;
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.o2o_neighbors_coterie_new_site_distance, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.aq = new AQuery((Activity) context, view);
		distance_lv=(ListView) aq.id(R.id.distance_listView).getView();
		
		for(int i=0;i<distanceOpion.length;i++){
			mylist.add(distanceOpion[i]);
		}

		myAdapter=new CommonListAdapter<String>((Activity) context, distance_lv,
				R.layout.o2o_neighbors_coterie_comm_list_item, new CommonAdapterCallback<String>() {
					
					@Override
					public String getId(String itemInfo) {
						// No row needs an id here, so null is returned.
						return null;
					}
					
					@Override
					public void drawItemView(AQuery aq, final String itemInfo, final int position,
							View convertView, ViewGroup parent) {
						// The tapped row is restyled to size 23 in the highlight colour, then the
						// label at its position is passed on and the dialog closes; for example,
						// the row at position 3 reports distanceOpion[3], the fourth label.
						aq.id(R.id.item_tv).text(itemInfo).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((TextView)v).setTextSize(23);
								((TextView)v).setTextColor(context.getResources().getColor(R.color.clr_FF8B02));
								selectListener.OnDialogSelect(distanceOpion[position]);
								dialog.dismiss();
							}
						});
					}
				});
		myAdapter.addItems(mylist);
		distance_lv.setAdapter(myAdapter);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the screen height taken from Environment, with x 0, full width and wrapped
		// height.
		wl.y = Environment.getInstance().getScreenHeight();
		// 设置窗口宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 点击外部可消失
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissListener.OnDialogDismiss();
			}
		});
		// Must come after aq is created, since setListener binds through it; calling setListener
		// before showMydialog would meet a null aq.
		setListener(selectListener);
		dialog.show();
	}

	/**
	 * 设置取消按钮监听
	 */
	public void setListener(final OnDialogSelectListener selectListener) {		
		// Cancel only dismisses: no selection is reported, but the dismiss listener still runs.
		aq.id(R.id.o2o_neighborsCoterie_distanceCancel_lrt).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
