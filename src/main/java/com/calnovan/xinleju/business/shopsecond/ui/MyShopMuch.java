/*
 * Lays out four shop tiles in two rows, inflated from one layout, and gives callers a setter for
 * each piece of each tile. The first-row left tile has only a picture, a background and a click
 * listener. Each of the other three tiles has a title, a current price, a struck-through old price
 * and a picture. Text setters also set their views visible, and the second row becomes visible
 * only through setVisibleSecond, so a caller shows just the parts it fills. Several methods return
 * the live ImageView, so a caller can set images on it directly.
 */
package com.calnovan.xinleju.business.shopsecond.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;

/**
 * Desc: 商店四个iconview整合
 */

public class MyShopMuch extends LinearLayout {

    /**
     * secondK is the second-row container that setVisibleSecond shows.
     */
    private LinearLayout firstLeftButton,secondK;
    /**
     * The ...MoneyYY containers wrap the old-price texts. Their setters show the container, not
     * just the text.
     */
    private RelativeLayout firstRightButton, secondLeftButton, secondRightButton, firstRightMoneyYY,
    secondLeftMoneyYY, secondRightMoneyYY;
    private ImageView firstLeftPIC, firstRightPIC,secondLeftPIC, secondRightPIC;
    private TextView firstRightTile, firstRightMoneyNow, firstRightMoneyY,
            secondLeftTile, secondLeftMoneyNow, secondLeftMoneyY,
            secondRightTile, secondRightMoneyNow, secondRightMoneyY;
    public MyShopMuch(Context context) {
        super(context);
        initView(context);
    }


    public MyShopMuch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyShopMuch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Every constructor calls this and none reads attributes, so all fields below are set in
        // the same way however the view is created.
        View view = View.inflate(context, R.layout.shop_four_layout,this);
        firstLeftButton = (LinearLayout) view.findViewById(R.id.ll_firstLeftButton);
        firstRightButton = (RelativeLayout) view.findViewById(R.id.rl_firstRightButton);
        secondLeftButton = (RelativeLayout) view.findViewById(R.id.rl_secondLeftButton);
        secondRightButton = (RelativeLayout) view.findViewById(R.id.rl_secondRightButton);

        firstLeftPIC = (ImageView) view.findViewById(R.id.iv_firstLeftpic);
        firstRightTile = (TextView) view.findViewById(R.id.tv_firstRightTitle);
        firstRightMoneyNow = (TextView) view.findViewById(R.id.tv_firstRightMoney);
        firstRightMoneyY = (TextView) view.findViewById(R.id.tv_firstRightMoneyLast);
        firstRightPIC = (ImageView) view.findViewById(R.id.iv_right_firstLine);

        firstRightMoneyYY = (RelativeLayout) view.findViewById(R.id.firstRightMoneyYY);

        secondLeftTile = (TextView) view.findViewById(R.id.tv_secondLeftTitle);
        secondLeftMoneyNow = (TextView) view.findViewById(R.id.tv_secondLeftMoney);
        secondLeftMoneyY = (TextView) view.findViewById(R.id.tv_secondLeftMoneyLast);
        secondLeftPIC = (ImageView) view.findViewById(R.id.iv_left_secondLine);

        secondLeftMoneyYY = (RelativeLayout) view.findViewById(R.id.secondLeftMoneyYY);

        secondRightTile = (TextView) view.findViewById(R.id.tv_secondRightTitle);
        secondRightMoneyNow = (TextView) view.findViewById(R.id.tv_secondRightMoney);
        secondRightMoneyY = (TextView) view.findViewById(R.id.tv_secondRightMoneyLast);
        secondRightPIC = (ImageView) view.findViewById(R.id.iv_right_secondLine);

        secondRightMoneyYY = (RelativeLayout) view.findViewById(R.id.secondRightMoneyYY);

        secondK = (LinearLayout) view.findViewById(R.id.ll_second);
    }

    /**
     * No method here hides the row again; its visibility only ever moves to VISIBLE.
     */
    public void setVisibleSecond () {
        secondK.setVisibility(LinearLayout.VISIBLE);
    }

    public void setFirstLeftPIC (Bitmap bit) {
        firstLeftPIC.setImageBitmap(bit);
    }

    /**
     * Returns the same view as getFirstLeftIv, so changes made through either one reach the
     * displayed picture.
     */
    public ImageView returnFirstLeftPIC() {
        return firstLeftPIC;
    }

    public void setFirstLeftOnClickListener(OnClickListener listener) {
        firstLeftButton.setOnClickListener(listener);
    }

    public void setFirstRightOnClickListener(OnClickListener listener) {
        firstRightButton.setOnClickListener(listener);
    }

    /**
     * Shows the title as well as setting it, so a title hidden in the layout appears once it is
     * set.
     */
    public void setFirstRightTile (String name) {
        firstRightTile.setText(name);
        firstRightTile.setVisibility(TextView.VISIBLE);
    }

    public void setFirstLeftBackGroud(int resid) {
        firstLeftButton.setBackgroundResource(resid);
    }

    public ImageView getFirstLeftIv() {
        return firstLeftPIC;
    }

    public void setFirstRightMoneyNow (String money) {
        // The currency sign is prepended, so "9.90" displays as "¥9.90". The string is not parsed
        // or formatted.
        firstRightMoneyNow.setText("¥" + money);
        firstRightMoneyNow.setVisibility(TextView.VISIBLE);
    }

    /**
     * Only the colour changes; unlike the price setter, this does not make the text visible.
     */
    public void setFirstRightMoneyNowColour(int colour) {
        firstRightMoneyNow.setTextColor(colour);
    }

    public void setFirstRightMoneyY(String moneyY) {
        firstRightMoneyY.setText("¥" + moneyY);

        // The strike-through flag is added to the paint's existing flags, rather than replacing
        // the whole flag set.
        firstRightMoneyY.setPaintFlags(firstRightMoneyY.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Makes the whole old-price group visible, not just its text view.
        firstRightMoneyYY.setVisibility(RelativeLayout.VISIBLE);
    }

    public void setFirstRightPIC(Bitmap bit) {
        firstRightPIC.setImageBitmap(bit);
    }

    /**
     * Returns the live image view, so a caller can set or replace the picture without going
     * through setFirstRightPIC.
     */
    public ImageView returnFirstRightPIC() {
        return firstRightPIC;
    }

    public void setSecondleftOnClickListener(OnClickListener listener) {
        secondLeftButton.setOnClickListener(listener);
    }

    public void setSecondleftTile(String name) {
        secondLeftTile.setText(name);
        secondLeftTile.setVisibility(TextView.VISIBLE);
    }

    public void setSecondLeftMoneyNow(String money) {
        secondLeftMoneyNow.setText("¥" + money);
        secondLeftMoneyNow.setVisibility(TextView.VISIBLE);
    }

    public void setSecondLeftMoneyNowColour(int colour) {
        secondLeftMoneyNow.setTextColor(colour);
    }

    /**
     * Follows the same pattern as the first-row right tile: prefix the currency sign, add
     * strike-through to the existing paint flags, then show the enclosing container.
     */
    public void setSecondLeftMoneyY(String moneyY) {
        secondLeftMoneyY.setText("¥" + moneyY);

        secondLeftMoneyY.setPaintFlags(secondLeftMoneyY.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        secondLeftMoneyYY.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Sets the second-row left picture, the same view returnSecondLeftPIC gives back.
     */
    public void setSecondLeftPIC(Bitmap bit) {
        secondLeftPIC.setImageBitmap(bit);
    }

    public ImageView returnSecondLeftPIC() {
        return secondLeftPIC;
    }

    public void setSecondRightOnClickListener(OnClickListener listener) {
        secondRightButton.setOnClickListener(listener);
    }

    public void setSecondRightTile(String name) {
        secondRightTile.setText(name);
        secondRightTile.setVisibility(TextView.VISIBLE);
    }

    /**
     * Prefixes the currency sign and makes the text visible, like the other current-price setters.
     */
    public void setSecondRightMoneyNow(String money) {
        secondRightMoneyNow.setText("¥" + money);
        secondRightMoneyNow.setVisibility(TextView.VISIBLE);
    }

    public void setSecondRightMoneyNowColour(int colour) {
        secondRightMoneyNow.setTextColor(colour);
    }

    public void setSecondRightMoneyY(String moneyY) {
        secondRightMoneyY.setText("¥" + moneyY);

        secondRightMoneyY.setPaintFlags(secondRightMoneyY.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        secondRightMoneyYY.setVisibility(RelativeLayout.VISIBLE);
    }

    public void setSecondRightPIC(Bitmap bitmap) {
        secondRightPIC.setImageBitmap(bitmap);
    }

    /**
     * Returns the live view, so its picture can also be set directly.
     */
    public ImageView returnSecondRightPIC() {
        return secondRightPIC;
    }
}
