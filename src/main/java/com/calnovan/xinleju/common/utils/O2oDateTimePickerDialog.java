/*
 * showPicker builds a full-width dialog around an O2oDateTimePicker and keeps mDate in step with
 * each picker change. When the dialog closes, whether by an outside touch or through
 * dialogDissMiss, it reports the chosen time in milliseconds to the dismiss listener. The instance
 * holds only the latest dialog, so dialogDissMiss has nothing to close until showPicker has run.
 */
package com.calnovan.xinleju.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnovan.xinleju.R;

import java.util.Calendar;

/**
 * Date-time picker dialog anchored at the bottom. mDate starts at the time passed to showPicker and
 * follows the picker's changes.
 */
public class O2oDateTimePickerDialog {
    private Dialog dialog;
    private Calendar mDate = Calendar.getInstance();
    private O2oDateTimePicker mDateTimePicker;

    public void showPicker(Context context, long time, final OnDateTimeSetListener listener, final OnDialogDismissListener dismissListener) {
        mDate.setTimeInMillis(time);
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDateTimePicker = new O2oDateTimePicker(context);
        // Blocks the picker's child views from taking focus.
        mDateTimePicker
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDateTimePicker.findViewById(R.id.tv_o2o_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        listener.OnDateTimeSet(mDate.getTimeInMillis());
                    }
                });
        dialog.setContentView(mDateTimePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // y is the screen height in pixels from ApartmentArgumentUtils.screenH; width is full and
        // height wraps the content.
        wl.y = ApartmentArgumentUtils.screenH(context);
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Applies the edited layout parameters to the window.
        dialog.onWindowAttributesChanged(wl);

        dialog.setCanceledOnTouchOutside(true);
        mDateTimePicker
                .setOnDateTimeChangedListener(new O2oDateTimePicker.OnDateTimeChangedListener() {

                    @Override
                    public void onDateTimeChanged(O2oDateTimePicker view,
                                                  int year, int month, int day, int hour, int minute) {
                        // Each change copies year, month, day, hour and minute from the picker
                        // into mDate and sets seconds to 0.
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, month);
                        mDate.set(Calendar.DAY_OF_MONTH, day);
                        mDate.set(Calendar.HOUR_OF_DAY, hour);
                        mDate.set(Calendar.MINUTE, minute);
                        mDate.set(Calendar.SECOND, 0);
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Both listeners are dereferenced without checks, so a null dismissListener throws
                // when the dialog closes.
                dismissListener.OnDialogDismiss(mDate.getTimeInMillis());
            }
        });
        dialog.show();
    }


    /**
     * Returns true whenever showPicker has run at least once, even if that dialog is already
     * closed, and false before then.
     */
    public boolean dialogDissMiss() {
        if (dialog != null) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
    public interface OnDateTimeSetListener {
        void OnDateTimeSet(long date);
    }
    public interface OnDialogDismissListener {
        void OnDialogDismiss(long date);
    }
}
