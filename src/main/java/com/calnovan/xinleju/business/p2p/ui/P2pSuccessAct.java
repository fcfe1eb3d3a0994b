/*
 * Shows the investment-success screen. The header gets a fixed title and a back icon, and the text
 * comes from the "data" intent extra. The left header button sends the user back to the main
 * screen through the application, not just this activity.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

public class P2pSuccessAct extends NetWorkActivity {

    @ViewInject(R.id.p2p_success_tv_id)
    private TextView                                         tv;
    @Override
    protected int setView() {
        return R.layout.p2p_success_act;
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    /**
     * Handled by MainApplication.goToMain instead of finish, so the user does not land on the
     * screens that led here.
     */
    @OnClick(R.id.back_gbtn_left)
    public void fininsh(View v) {
        ((MainApplication) getApplication()).goToMain();
    }

    @Override
    protected void setupData() {
        setGCenter(true, "投资成功");

        // A missing "data" extra gives a null string, which leaves the text view empty.
        tv.setText(getIntent().getStringExtra("data"));
        setGLeft(true, R.drawable.back);
    }
}
