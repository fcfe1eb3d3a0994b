/*
 * Shows the fixed About Rewards page, using the apartment base header with its left text visible
 * and a centered title.
 */
package com.calnovan.xinleju.business.apartment;

import android.os.Bundle;

import com.calnovan.xinleju.R;

/**
 * 关于奖励
 */
public class AboutAwardActivity extends ApartmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_award_layout);
        initDispaly();
    }

    private void initDispaly() {
        setLeftText(true);
        setCenter(true, "关于奖励");
    }
}
