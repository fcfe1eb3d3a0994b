/*
 * Builds in code a modal tip that tells the user WeChat is not installed and offers one confirm
 * button that closes it. A transparent RelativeLayout holds a rounded white vertical card with a
 * title, the message and the button. After setContentView, the window width is set to nine tenths
 * of the screen width. The in and out animation overrides supply 300 ms alpha fades for showing
 * and hiding.
 */
package com.calnovan.xinleju.common.pay.wxpay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class TipWeixinNotInstalledDialog extends CustomDialog {

    public TipWeixinNotInstalledDialog(Activity activity) {
        super(activity);
        RelativeLayout viewRelativeLayout = new RelativeLayout(activity);
        viewRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout contentLinearLayout = new LinearLayout(activity);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayout.setGravity(Gravity.CENTER);
        // The eight values are an x/y radius pair for each corner, giving all four corners a 10 px
        // radius (pixels, not dp); null inset and inner radii make a solid filled shape.
        float r = 10F;
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape roundRect = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        contentLinearLayout.setBackgroundDrawable(shapeDrawable);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 60 dp on the top and right only, none on the left, place the card inside the
        // transparent container.
        layoutParams.topMargin = UIUtil.dip2px(activity, 60);
        layoutParams.rightMargin = UIUtil.dip2px(activity, 60);
        viewRelativeLayout.addView(contentLinearLayout, layoutParams);
        // This single 10 dp value serves as the title's vertical padding and as every margin in
        // lp.
        int margin = UIUtil.dip2px(activity, 10);
        TextView txtTitle = new TextView(activity);
        txtTitle.setText("提示");
        txtTitle.setTextSize(18);
        txtTitle.setTextColor(Color.parseColor("#888888"));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setPadding(0, margin, 0, margin);
        // lp is shared by the title, the message and the button, so editing it changes the spacing
        // of all three.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        contentLinearLayout.addView(txtTitle, lp);

        TextView txtMessage = new TextView(activity);
        txtMessage.setText("抱歉，您尚未安装微信。");
        txtMessage.setTextSize(18);
        txtMessage.setTextColor(Color.parseColor("#222222"));
        txtMessage.setGravity(Gravity.CENTER);
        contentLinearLayout.addView(txtMessage, lp);

        Button mBtnCancel = new Button(activity);
        mBtnCancel.setText("确定");
        mBtnCancel.setTextSize(18);
        mBtnCancel.setTextColor(Color.WHITE);
        mBtnCancel.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_yellow);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button only dismisses; no result is reported to the caller.
                dismiss();
            }
        });
        contentLinearLayout.addView(mBtnCancel, lp);
        setContentView(viewRelativeLayout);
        // Multiplying before dividing keeps integer arithmetic from truncating, e.g. 1080 * 9 / 10
        // = 972 px, whereas 9 / 10 alone would be 0.
        setWindowWidth(Environment.getInstance().getScreenWidth() * 9 / 10);
    }

    @Override
    protected Animation getDefaultInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        // Fill-after keeps the dialog fully opaque once the fade-in ends; the fade-out does not
        // set it.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    protected Animation getDefaultOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

}
