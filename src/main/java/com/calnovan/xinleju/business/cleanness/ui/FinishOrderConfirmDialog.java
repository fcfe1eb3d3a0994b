/*
 * Builds a fixed-layout confirmation dialog, entirely in code, that asks whether an order is
 * finished. On "yes" it sends the order's uuid with the state JOB_COMPLETED through
 * CleannessRequest.updateOrderState. Every server reply ends in at most one onResult(success,
 * message) call, followed by dismiss(), so the caller hears the outcome just as the dialog closes.
 * "No" only dismisses, with no callback, and setCancelable(false) is called, so the buttons are
 * meant to be the way out.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Order;
import com.calnovan.xinleju.business.cleanness.entity.PutOrderStateResult;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class FinishOrderConfirmDialog extends CustomDialog {

    private static final String TAG = FinishOrderConfirmDialog.class.getSimpleName();

    /**
     * Gets the outcome of a sent request: success is true only when the reply code is 1, otherwise
     * false with the server's message or a generic failure text.
     */
    public interface OnResult {

        public void onResult(boolean success, String message);

    }

    /**
     * The order is read only when "yes" is clicked, so it must be non-null by then; onResult may
     * be null, and every call site checks it.
     */
    public FinishOrderConfirmDialog(final Activity activity, final Order order, final OnResult onResult) {
        super(activity);
        LinearLayout contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setBackgroundColor(Color.parseColor("#868686"));
        // 10dp converted to pixels, used only as the top and bottom padding of the question text.
        final int padding = UIUtil.dip2px(activity, 10.0);
        // One LayoutParams instance is shared by the question, the button column and both buttons,
        // all full width and wrap height.
        final LayoutParams lpmw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView msgTextView = new TextView(activity);
        msgTextView.setText("是否完成订单？");
        msgTextView.setTextSize(16f);
        msgTextView.setTextColor(Color.parseColor("#888888"));
        msgTextView.setBackgroundColor(Color.parseColor("#dbdbdb"));
        msgTextView.setGravity(Gravity.CENTER);
        msgTextView.setPadding(0, padding, 0, padding);
        contentView.addView(msgTextView, lpmw);

        // The two buttons are stacked vertically, with a one-pixel divider between them.
        LinearLayout btnLayout = new LinearLayout(getActivity());
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(btnLayout, lpmw);

        Button btn1 = new Button(getActivity());
        btn1.setText("是");
        btn1.setTextSize(18f);
        btn1.setTextColor(Color.parseColor("#ff8b02"));
        btn1.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a two-second toast is shown, no request is sent, onResult is not
                // called and the dialog stays open.
                if (Environment.getInstance().isNetworkAvailable()) {
                    // progress(activity) lets AQuery show a progress indicator on the activity
                    // while the request runs.
                    CleannessRequest.updateOrderState(activity, order.getUuid(), "JOB_COMPLETED", new AjaxCallback<PutOrderStateResult>() {
                        @Override
                        public void callback(String url, PutOrderStateResult putOrderStateResult, AjaxStatus status) {
                            DebugLog.d(TAG, "updateOrderState callback() putOrderStateResult = " + putOrderStateResult + " , code = " + status.getCode());
                            // Code 1 means success. Another code with a non-empty msg fails with
                            // that msg. A null reply, or a non-1 code with an empty msg, falls
                            // through to the generic failure below; for example, code 0 with msg
                            // "" reports false with "完成订单失败".
                            if (putOrderStateResult != null) {
                                if (putOrderStateResult.getCode() == 1) {
                                    if (onResult != null) {
                                        onResult.onResult(true, "完成订单成功");
                                    }
                                    // Each handled branch returns after dismissing, so the
                                    // fallback below runs only for the unhandled cases.
                                    dismiss();
                                    return;
                                } else {
                                    String message = putOrderStateResult.getMsg();
                                    if (!TextUtils.isEmpty(message)) {
                                        if (onResult != null) {
                                            onResult.onResult(false, message);
                                        }
                                        dismiss();
                                        return;
                                    }
                                }
                            }
                            if (onResult != null) {
                                onResult.onResult(false, "完成订单失败");
                            }
                            dismiss();
                        }
                    }.progress(activity));
                } else {
                    CustomToast.makeText(activity, "网络未连接", 2000L).show();
                }
            }
        });
        btnLayout.addView(btn1, lpmw);

        ImageView line = new ImageView(getActivity());
        line.setBackgroundColor(Color.parseColor("#dbdbdb"));
        // A one-pixel-high ImageView with a grey background serves as the divider line.
        btnLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

        Button btn2 = new Button(getActivity());
        btn2.setText("否");
        btn2.setTextSize(18f);
        btn2.setTextColor(Color.parseColor("#75b9e6"));
        btn2.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the dialog without calling onResult.
                dismiss();
            }
        });
        btnLayout.addView(btn2, lpmw);

        setContentView(contentView);
        setCancelable(false);
        // Stretches the dialog to the full screen width reported by Environment.
        setWindowWidth(Environment.getInstance().getScreenWidth());
    }

}
