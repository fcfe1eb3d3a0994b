/*
 * Shows a HouseTypeNumberPicker in a bottom-anchored dialog. Wheel changes rebuild the houseType
 * text and the public counts one, two and three. Sure passes these to the listener and then closes
 * the dialog, while cancel just closes it. Every dismissal calls dismissListener.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;

public class HouseTypePickerDialog {

	private Context context;
	private HouseTypeNumberPicker houseTypeNumberPicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	/**
	 * Text form of the counts, for example wheels 3, 2 and 1 give "3室2厅1卫".
	 */
	private String houseType="0室0厅0卫";
	/**
	 * These fields are reset on each showPicker call, matching each new picker's wheels, which
	 * start at 0.
	 */
	public int one;
	public int two;
	public int three;

	public void showPicker(Context context, final OnDateTimeSetListener listener,final OnDialogDismissListener dismissListener) {
		this.context = context;
		houseType = "0室0厅0卫";
		one = 0;
		two = 0;
		three = 0;
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		houseTypeNumberPicker = new HouseTypeNumberPicker(context);
		houseTypeNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		houseTypeNumberPicker.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				listener.onDateTimeSet(HouseTypePickerDialog.this.houseType,
						one, two, three);
				// The isShowing check means a repeated tap after dismissal does nothing more than
				// call the listener again.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}

		});
		houseTypeNumberPicker.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(houseTypeNumberPicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ApartmentArgumentUtils.screenH(context);
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		houseTypeNumberPicker.setOnDateTimeChangedListener(new HouseTypeNumberPicker.OnDateTimeChangedListener() {
			public void onDateTimeChanged(HouseTypeNumberPicker view, int aone, int atwo, int athree) {

				// Rebuilt from all three values on every change, so the text and the counts never
				// disagree.
				houseType = aone + "室" + atwo + "厅" + athree + "卫";
				one = aone;
				two = atwo;
				three = athree;
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Also runs after sure, after listener.onDateTimeSet, and after cancel or an
				// outside touch. dismissListener must be non-null.
				dismissListener.onDialogDismiss();
				
			}
		});
		dialog.show();
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(String houseType,int one,int two,int three);
	}
	
	public interface OnDialogDismissListener{
		void onDialogDismiss();
	}

}
