/*
 * Search screen with a pull-to-refresh list of items. setupData attaches the adapter and routes
 * each tapped row to one of seven screens, chosen by the row position modulo 7. The cancel button
 * closes the screen. The network callbacks and testData have empty bodies.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.adapter.P2pMainAdapter;

public class P2pSearchAct extends NetWorkActivity {
    @ViewInject(R.id.p2p_bidrecord_biding_list)
    private PullToRefreshListView lv;
    /**
     * Created in setupData with the activity context and set as the list's adapter.
     */
    private P2pMainAdapter adapter;

    @Override
    protected int setView() {
        return R.layout.p2p_search_act;
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected void setupData() {
        adapter = new P2pMainAdapter(mContext);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The screen depends only on position % 7, so the targets repeat every seven rows.
                // For example, position 9 gives 9 % 7 = 2, which opens the empty-state screen with
                // one message.
                switch (position % 7) {
                case 0:
                    Intent intent0 = new Intent(mContext, P2pItemDTLAct2.class);
                    startActivity(intent0);
                    break;
                case 1:
                    Intent intent = new Intent(mContext, P2pItemDTLAct.class);
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent2 = new Intent(mContext, P2pEmptyAct.class);
                    // Passes the image resource under "i1" and the message under "t1" to the
                    // empty-state screen.
                    intent2.putExtra("i1", R.drawable.p2p_empty_has);
                    intent2.putExtra("t1", "该标已流标");
                    startActivity(intent2);
                    break;
                case 3:
                    // Same screen as case 2, but with a different image and a second line of text
                    // under "t2".
                    Intent intent3 = new Intent(mContext, P2pEmptyAct.class);
                    intent3.putExtra("i1", R.drawable.p2p_empty_hold);
                    intent3.putExtra("t1", "该标已满标");
                    intent3.putExtra("t2", "产品详情仅对改标投资人开放");
                    startActivity(intent3);
                    break;
                case 4:
                    Intent intent4 = new Intent(mContext, P2pBidRecordActivity.class);
                    startActivity(intent4);
                    break;
                case 5:
                    Intent intent5 = new Intent(mContext, p2pFundRecordActivity.class);
                    startActivity(intent5);
                    break;
                case 6:
                    Intent intent6 = new Intent(mContext, P2pRcvPayPlanActivity.class);
                    startActivity(intent6);
                    break;
                default:
                    break;
                }
            }
        });
        // testData has an empty body, so this call changes nothing.
        testData();
    }

    /**
     * Finishes the activity, which returns to the previous screen.
     */
    @OnClick(R.id.p2p_search_cancel)
    public void concel(View v) {
        finish();
    }

    private void testData() {
    }

}
