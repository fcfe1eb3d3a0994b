/*
 * Shows a search panel as a full-width window pinned to the top of the screen; the panel closes
 * when the user touches outside it. Its cancel button and header left button both just finish the
 * activity.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

/***
 * 二手房或出租房搜索页面
 *
 */
public class SecondOrRentHouseSearchActivity extends Activity implements View.OnClickListener {
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.secondhand_or_rent_house_search_layout);
        // Set after setContentView so the window spans the screen width, sits at the top and is
        // only as tall as its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        aq = new AQuery(this);
        initDisplay();
    }

    private void initDisplay() {
        aq.id(R.id.search_cancle).clicked(this);
        aq.id(R.id.apartment_header_left_button).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the panel in the same way.
        switch (v.getId()) {
            case R.id.search_cancle:
                finish();
                break;
            case R.id.apartment_header_left_button:
                finish();
                break;
            default:
                break;
        }
    }
}
