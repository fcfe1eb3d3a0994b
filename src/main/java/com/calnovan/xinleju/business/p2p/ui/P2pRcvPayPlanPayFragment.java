/*
 * Lists the repayment-plan entries for one status tab in a pull-to-refresh list, 30 per page. The
 * tab value comes from the fragment arguments. init wires the adapter and listeners, then asks for
 * the first page. Each pull posts a short delayed request. onSuccess appends the returned entries
 * to the adapter and turns pulling off once the server reports no further pages. The adapter's
 * item count is the only paging state: requestNextPage derives the next page number from it, so
 * entries must be added only through onSuccess.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;
import com.calnovan.xinleju.business.p2p.adapter.P2pAdapter2;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.PaymentsResponse;
import com.calnovan.xinleju.business.p2p.bean.header;

/**
 * The constructor takes the status tab, which is kept in the arguments (so a restored fragment
 * lists the same tab) and sent as the status filter on every list request.
 */
@SuppressLint("ValidFragment")
public class P2pRcvPayPlanPayFragment extends BaseFrament {
    /**
     * Injected from the layout returned by getContentId; it must be bound before init uses it.
     */
    @ViewInject(R.id.p2p_rcvpayplan_haspay_listview)
    private PullToRefreshListView mPtrListView;

    /**
     * Holds every entry loaded so far; its count decides which page is requested next.
     */
    private P2pAdapter2 mAdapter;

    /**
     * The status value this tab lists, read from the arguments in init and passed unchanged to the
     * request as setStatus.
     */
    private String TAB;

    /**
     * Leaves the arguments unset, so init would find no "tab" bundle to read from.
     */
    public P2pRcvPayPlanPayFragment() {
    }

    @SuppressLint("ValidFragment")
    public P2pRcvPayPlanPayFragment(String index) {
        // Stored in the arguments under "tab", the same key init reads back.
        Bundle bundle = new Bundle();
        bundle.putString("tab", index);
        setArguments(bundle);
    }

    @Override
    protected int getContentId() {
        return R.layout.p2p_revpayplan_haspay;
    }

    @Override
    protected void onSuccess(String result, int where) {
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {
        // Stops the refresh indicator before the response is handled, whatever the request code.
        mPtrListView.onRefreshComplete();
        switch (where) {
        case LIST:
            PaymentsResponse res = (PaymentsResponse) ret;
            // A page-more flag of "0" means the server has no further pages, so pulling is
            // disabled and requestNextPage is not triggered again.
            if (res != null && "0".equals(res.getPageMore())) {
                mPtrListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // A null response adds nothing and leaves the paging mode as it was.
            if (res != null) {
                mAdapter.addLists(res.getPaymentlist());
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    protected void setData() {
    }

    @Override
    protected void init() {
        // Must run before the first requestNextPage, which sends TAB as the status filter.
        TAB = getArguments().getString("tab");
        mHandler = new Handler();
        mAdapter = new P2pAdapter2(getActivity());
        mPtrListView.setAdapter(mAdapter);
        // Only pulling from the end of the list is enabled at first, so the user loads more by
        // scrolling past the last entry.
        mPtrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPtrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

            }
        });
        mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions wait 200 ms, end the refresh animation and ask for the page
                // after the ones already loaded.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrListView.onRefreshComplete();
                        requestNextPage();
                    }
                }, 200);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrListView.onRefreshComplete();
                        requestNextPage();
                    }
                }, 200);
            }
        });
        // Loads page 1, because the adapter is still empty here.
        requestNextPage();
    }

    private void requestNextPage() {
        header header = new header("repayment.list");
        P2pUserBean u = new P2pUserBean();
        // The page number is the item count divided by the page size, plus one. For example, 0
        // items gives page 1 and 60 items gives page 3.
        u.setPageStart("" + (mAdapter.getCount() / 30 + 1));
        u.setPageSize("30");
        u.setStatus(TAB);
        // The LIST code comes back as "where" in onSuccess, which is how that method recognises
        // this response.
        sendConnectionPOST(P2pRequestBeen.REPAYMENTLIST, u, header, LIST,
                false, PaymentsResponse.class);

    }

    /**
     * Request code that ties requestNextPage to its branch in onSuccess.
     */
    private static final int LIST = 10;

}
