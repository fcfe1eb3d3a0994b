/*
 * Shows a full-window confirmation popup for sending a parcel and reports an OK press through
 * callBackResult. The constructor stores a context and an anchor view. show inflates the dialog
 * layout and displays it, then wires three buttons: cancel and close only dismiss it, and OK calls
 * callBackResult and then dismisses. callBackResult does nothing here, so callers subclass it and
 * override that method, as the delivery fragment does.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;

public class O2oDeliverySendPop {

    private Context context;
    private View view;

    public O2oDeliverySendPop(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void show() {
        RelativeLayout send_dialog_lay = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.o2o_delivery_send_dialog, null);
        Button dialog_btn_cancle = (Button)send_dialog_lay.findViewById(R.id.o2o_delivery_send_dialog_cancle_btn);
        Button dialog_btn_ok = (Button)send_dialog_lay.findViewById(R.id.o2o_delivery_send_dialog_ok_btn);
        Button dialog_btn_close = (Button)send_dialog_lay.findViewById(R.id.o2o_delivery_send_dialog_close_btn);
        // MATCH_PARENT both ways, so the popup covers the whole window.
        final PopupWindow popupWindow = new PopupWindow(send_dialog_lay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The anchor view gives the window to show in, and the popup is placed at the bottom with
        // no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        dialog_btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hook runs before dismiss, so an override runs while the popup is still
                // showing.
                callBackResult();
                popupWindow.dismiss();
            }
        });
        dialog_btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Empty by default, so pressing OK only closes the popup unless a subclass overrides this
     * method.
     */
    public void callBackResult() {

    }
}
