/*
 * Builds a two-panel view, where the left and right panels each have a title, a description and a
 * picture, by inflating a layout into itself. The two-argument constructor reads up to ten XML
 * attributes into fields, recycles the array and inflates. Then setLayoutValues copies each value
 * that was set onto the matching child view. The other constructors only inflate, so the layout's
 * own texts, colours and pictures stay. Clicks are handled per panel through the two listener
 * setters.
 */
package com.calnovan.xinleju.business.shopsecond.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;

public class MySendView extends LinearLayout {

    private RelativeLayout leftButton,rightButton;
    private TextView leftTile, leftDESC, rightTile, rightDESC;
    /**
     * Zero means no colour was given, and setLayoutValues skips zero. A colour whose value is 0
     * (fully transparent) is therefore treated as unset too.
     */
    private int leftTileColor, leftDESCColor, rightTileColor, rigtDESCColor;
    private Drawable leftPICs, rightPICs;
    private String leftTiles, rightTiles, leftDESCs, rightDESCs;
    private ImageView leftPIC, rightPIC;

    public MySendView(Context context) {
        super(context);
        initView(context);
    }


    public MySendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.MySendView);
        int num = typed.getIndexCount();
        for (int x = 0; x < num; x++) {
            int index = typed.getIndex(x);
            // Each case number is a position in the styleable array: 0 to 3 are the texts, 4 and 5
            // the pictures, and 6 to 9 the colours, with left before right within each pair.
            switch (index) {


                case 0:
                    leftTiles = typed.getString(index);
                    break;

                case 1:
                    rightTiles = typed.getString(index);
                    break;

                case 2:
                    leftDESCs = typed.getString(index);
                    break;

                case 3:
                    rightDESCs = typed.getString(index);
                    break;

                case 4:
                    leftPICs = typed.getDrawable(index);
                    break;

                case 5:
                    rightPICs = typed.getDrawable(index);
                    break;

                case 6:
                    // An attribute left out of the XML never reaches this loop, so its field keeps
                    // 0 rather than this red default.
                    leftTileColor = typed.getColor(index, Color.RED);
                    break;

                case 7:
                    rightTileColor = typed.getColor(index, Color.RED);
                    break;

                case 8:
                    leftDESCColor = typed.getColor(index, Color.DKGRAY);
                    break;

                case 9:
                    rigtDESCColor = typed.getColor(index, Color.DKGRAY);
                    break;

                default:
                    break;
            }
        }
        typed.recycle();
        // The child views must exist before setLayoutValues writes to them.
        initView(context);
        setLayoutValues();
    }

    public MySendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.send_layout, this);
        leftButton = (RelativeLayout) view.findViewById(R.id.rl_left);
        rightButton = (RelativeLayout) view.findViewById(R.id.rl_right);
        leftTile = (TextView) view.findViewById(R.id.tv_tile_left);
        leftDESC = (TextView) view.findViewById(R.id.tv_desc_left);
        rightTile = (TextView) view.findViewById(R.id.tv_title_right);
        rightDESC = (TextView) view.findViewById(R.id.tv_desc_right);
        leftPIC = (ImageView) view.findViewById(R.id.send_pic_left);
        rightPIC = (ImageView) view.findViewById(R.id.send_pic_right);
    }

    private void setLayoutValues() {
        if (leftTileColor != 0) {
            leftTile.setTextColor(leftTileColor);
        }
        if (rightTileColor != 0) {
            rightTile.setTextColor(rightTileColor);
        }
        if (leftDESCColor != 0) {
            leftDESC.setTextColor(leftDESCColor);
        }
        if (rigtDESCColor != 0) {
            rightDESC.setTextColor(rigtDESCColor);
        }
        // TextUtils.isEmpty treats null and "" alike, so an absent or empty string leaves the
        // layout's own text in place.
        if (!TextUtils.isEmpty(leftTiles)) {
            leftTile.setText(leftTiles);
        }
        if (!TextUtils.isEmpty(rightTiles)) {
            rightTile.setText(rightTiles);
        }
        if (!TextUtils.isEmpty(leftDESCs)) {
            leftDESC.setText(leftDESCs);
        }
        if (!TextUtils.isEmpty(rightDESCs)) {
            rightDESC.setText(rightDESCs);
        }
        if (leftPICs != null) {
            // The drawable becomes the background of the image view, not its image content.
            leftPIC.setBackgroundDrawable(leftPICs);
        }
        if (rightPICs != null) {
            rightPIC.setBackgroundDrawable(rightPICs);
        }

    }

    /**
     * The listener is attached to the whole left container, so a tap anywhere on that panel fires
     * it. Passing null clears it, as for any View.
     */
    public void setLeftOnClickListener (OnClickListener listtener) {
        leftButton.setOnClickListener(listtener);
    }

    public void setRightOnClickListener (OnClickListener listtener) {
        rightButton.setOnClickListener(listtener);
    }
}
