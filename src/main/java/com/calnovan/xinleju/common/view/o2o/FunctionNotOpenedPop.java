/*
 * Shows a full-screen popup built from the function-not-opened layout, anchored at the bottom of
 * the given view, and both of its buttons dismiss it. Each show call inflates a fresh layout and
 * creates a new window, so repeated calls show separate popups and nothing is kept between calls.
 */
package com.calnovan.xinleju.common.view.o2o;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;

public class FunctionNotOpenedPop {

    private Context context;
    private View view;

    public FunctionNotOpenedPop(Context context, View view) {
        this.context=context;
        this.view=view;
    }
    public void show() {
        RelativeLayout layout;
        layout = (RelativeLayout)LayoutInflater.from(context)
                .inflate(R.layout.o2o_function_not_opened_dialog, null);

        Button dialog_btn_cancle = (Button) layout.findViewById(R.id.o2o_uncomfirm_dialog_cancal_btn);
        Button dialog_btn_close = (Button) layout.findViewById(R.id.o2o_uncomfirm_dialog_close_btn);

        
        // The three-argument constructor leaves the window non-focusable, unlike the popups in
        // ChoosePosition that pass true.
        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        dialog_btn_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        dialog_btn_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


}
