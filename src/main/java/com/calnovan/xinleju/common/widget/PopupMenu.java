package com.calnovan.xinleju.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择菜单。
 * Items get ids 0, 1, 2 … in the order they are added. Picking one closes the menu and reports
 * it; a touch outside or the back key closes it without a report.
 */
public class PopupMenu {

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private final Activity activity;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private OnItemSelectedListener listener;
	/** Text size in pixels; 0 keeps the TextView default. */
	private float textSize;
	/** Width in pixels; 0 means as wide as the anchor. */
	private int width;
	private PopupWindow popupWindow;

	public PopupMenu(Activity activity) {
		this.activity = activity;
	}

	public void addItems(String[] titles) {
		for (String title : titles) {
			items.add(new MenuItem(items.size(), title));
		}
	}

	public void setTextSize(float px) {
		this.textSize = px;
	}

	public void setWidth(int px) {
		this.width = px;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens below the anchor, centred on it.
	 */
	public void show(View anchor) {
		PopupWindow popup = create(anchor);
		popup.showAsDropDown(anchor, (anchor.getWidth() - popup.getWidth()) / 2, 0);
	}

	/**
	 * Opens below the anchor, aligned with its left edge.
	 */
	public void showDropdown(View anchor) {
		create(anchor).showAsDropDown(anchor);
	}

	private PopupWindow create(View anchor) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(activity.getResources().getColor(R.color.ui2_sheet_bg));
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		for (final MenuItem item : items) {
			TextView tv = new TextView(activity);
			tv.setText(item.getTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextColor(activity.getResources().getColor(R.color.ui2_sheet_text));
			if (textSize > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (listener != null) {
						listener.onItemSelected(item);
					}
				}
			});
			list.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popupWindow = new PopupWindow(list, width > 0 ? width : anchor.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside and the back key close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
