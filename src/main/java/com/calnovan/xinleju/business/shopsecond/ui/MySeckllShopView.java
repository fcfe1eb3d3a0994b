/*
 * Builds a compound view for one timed-sale item by inflating a layout into itself. It keeps
 * references to the picture, title, description, split current price, old price and the hour,
 * minute and second fields. Only the two-argument constructor reads XML attributes, taking a clock
 * drawable that setLayoutValues then applies; the other two constructors only inflate. After
 * construction, callers fill the view through the setters, each writing straight into its child
 * views.
 */
package com.calnovan.xinleju.business.shopsecond.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;

public class MySeckllShopView extends RelativeLayout {


    private ImageView shopPic;
    private TextView shop,second,hours,minu, shopMoneY, shopMoneyZ, shopMoneyx, shopDESC;
    private ImageView clocks;
    /**
     * Stays null unless the attribute set supplies it, in which case setLayoutValues applies it.
     */
    private Drawable shopClock;


    public MySeckllShopView(Context context) {
        super(context);
        initView(context);
    }


    public MySeckllShopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.MySeckllShopView);
        int num = typed.getIndexCount();
        for (int x = 0; x < num; x++) {
            int index = typed.getIndex(x);
            // getIndex returns a position within the styleable array, so case 0 is the first
            // attribute declared for this view.
            switch (index) {


                case 0:
                    shopClock = typed.getDrawable(index);
                    break;

                default:
                    break;
            }
        }
        // The drawable is already held in a field, so the array can be recycled before any child
        // view exists.
        typed.recycle();
        // Inflation must come before setLayoutValues, which writes to the clock view found here.
        initView(context);
        setLayoutValues();
    }

    public MySeckllShopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = View.inflate(context, R.layout.seckill_layout, this);
        shopPic = (ImageView) view.findViewById(R.id.iv_shop);
        shop = (TextView) view.findViewById(R.id.tv_kill_title);
        shopDESC = (TextView) view.findViewById(R.id.tv_desc);
        shopMoneyZ = (TextView) view.findViewById(R.id.tv_integer_money);
        shopMoneyx = (TextView) view.findViewById(R.id.tv_nointeger_money);
        shopMoneY = (TextView) view.findViewById(R.id.tv_last_money_right);
        clocks = (ImageView) view.findViewById(R.id.iv_clock);
        hours = (TextView) view.findViewById(R.id.tv_hour);
        minu = (TextView) view.findViewById(R.id.tv_minu);
        second =  (TextView) view.findViewById(R.id.tv_second);
    }

    private void setLayoutValues() {

        if (shopClock != null) {
            // The drawable is set as the background of the clock view, not as its image content.
            clocks.setBackgroundDrawable(shopClock);
        }

    }

    public void setShopPic(Bitmap bitmap){
        shopPic.setImageBitmap(bitmap);
    }

    /**
     * Expects a decimal string, so "12.50" shows "12" and ".50". split takes a regex, hence the
     * escaped dot. "12" or "12." leaves one element, and the fractional part is then shown
     * empty.
     */
    public void setShopMoneyNow(String money){
        String[] str = money.split("\\.");
        shopMoneyZ.setText(str[0]);
        shopMoneyx.setText(str.length > 1 ? "." + str[1] : "");
    }

    public void setShopMoneyLast (String money) {
        shopMoneY.setText("¥" + money);
    }

    public void setShopTitle(String title) {
        shop.setText(title);
    }

    public void setShopdesc(String desc) {
        shopDESC.setText(desc);
    }

    /**
     * Expects three colon-separated parts, so "01:20:05" gives hour "01", minute "20" and second
     * "05". Fewer than three parts makes the array access throw.
     */
    public void setShopTime (String time) {
        String[] str = time.split(":");
        hours.setText(str[0]);
        minu.setText(str[1]);
        second.setText(str[2]);
    }



}
