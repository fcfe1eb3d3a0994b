/*
 * Builds the update prompt in code: a hidden spinning progress image, a message text and a row of
 * two equal-width buttons. The first press of the update button hides it, starts the spinner and
 * calls the listener set by setUpdateBtnClickListener with which 0. setProgress and setError only
 * post messages to a main-looper handler, so download callbacks may call them from any thread, and
 * the handler drops them once the dialog is no longer showing. setMessage touches views directly,
 * so it belongs on the UI thread. It stops the spinner and brings the button back, which also lets
 * an error be followed by a retry.
 */
package com.calnovan.xinleju.business.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

/**
 * 用来提示用户是否更新
 */
final class UpdateDialog extends CustomDialog {

    private TextView textView;
    private Button okBtn;
    private ImageView progressView;
    private RotateAnimation rotateAnimation;
    private DialogInterface.OnClickListener listener;

    /**
     * A message with what 0 carries a download percent in arg1. A message with what 1 carries an
     * error text in obj and restores the update label before that text is shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isShowing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    String percent = "\u5df2\u7ecf\u4e0b\u8f7d" + msg.arg1 + "%";
                    textView.setText(percent);
                    break;
                case 1:
                    okBtn.setText("\u66f4\u65b0");
                    setMessage((String) msg.obj);
                    break;
            }
        }
    };

    public UpdateDialog(final Activity context) {
        super(context);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);

        // One full turn around the view centre every 1200 ms, repeated without end. The linear
        // interpolator keeps the speed steady.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        progressView = new ImageView(context);
        progressView.setBackgroundResource(R.drawable.state_view_loading);
        progressView.setVisibility(View.GONE);
        // A 50 dp square, converted to pixels for the screen density.
        int size = UIUtil.dip2px(context, 50);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = UIUtil.dip2px(context, 15);
        // Index 0 puts the spinner above the message text.
        ll.addView(progressView, 0, layoutParams);

        textView = new TextView(context);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        int margin = UIUtil.dip2px(context, 15);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        ll.addView(textView, layoutParams);

        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        okBtn = new Button(context);
        okBtn.setText("\u66f4\u65b0");
        okBtn.setTextSize(18);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
        okBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. With the update label, a click switches to the
                // downloading state and hands off to the listener. Any other label just closes the
                // dialog.
                if (okBtn.getText().toString().equals("\u66f4\u65b0")) {
                    okBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startAnimation(rotateAnimation);
                    textView.setText("\u4e0b\u8f7d\u4e2d");
                    if (listener != null) {
                        listener.onClick(UpdateDialog.this, 0);
                    }
                } else {
                    dismiss();
                }
            }
        });

        Button cancelBtn = new Button(context);
        cancelBtn.setText("\u9000\u51fa");
        cancelBtn.setTextSize(18);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only when the dialog belongs to an IndexActivity does quitting also call
                // InitActivity.exit. Elsewhere the dialog just closes.
                if (context instanceof IndexActivity) {
                    InitActivity.exit(context);
                }
            }
        });

        // One params object serves both buttons, so weight 1 splits the row evenly and both
        // buttons get the same 10 dp margins.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.topMargin = UIUtil.dip2px(context, 10);
        layoutParams.leftMargin = UIUtil.dip2px(context, 10);
        layoutParams.rightMargin = UIUtil.dip2px(context, 10);
        layoutParams.bottomMargin = UIUtil.dip2px(context, 10);
        ll2.addView(okBtn, layoutParams);
        ll2.addView(cancelBtn, layoutParams);
        ll.addView(ll2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setContentView(ll);
        // Nine tenths of the screen width, for example 972 px on a 1080 px screen.
        setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
        setDim(0.8f);
    }

    /**
     * Resets the dialog to its prompt state: the spinner stops and hides, and the update button
     * reappears. It is used before the first show and again after an error.
     */
    void setMessage(String message) {
        rotateAnimation.cancel();
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
        textView.setText(message);
        okBtn.setVisibility(View.VISIBLE);
    }

    void setError(String message) {
        Message.obtain(handler, 1, message).sendToTarget();
    }

    void setUpdateBtnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    void setProgress(int percent) {
        Message.obtain(handler, 0, percent, 0).sendToTarget();
    }
}
