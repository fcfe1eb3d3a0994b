/*
 * Shows a titled text page. The header title comes from the "name" intent extra, the body from the
 * "data" extra, and a back icon is placed on the left.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

public class P2pTextAct extends NetWorkActivity {
    @ViewInject(R.id.tv)
    private TextView tv;

    @Override
    protected int setView() {
        return R.layout.p2p_text_act;
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected void setupData() {
        setGCenter(true, getIntent().getStringExtra("name"));
        tv.setText(getIntent().getStringExtra("data"));
        setGLeft(true, R.drawable.back);
    }
}
