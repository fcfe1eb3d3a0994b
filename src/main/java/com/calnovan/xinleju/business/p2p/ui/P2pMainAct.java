/*
 * Shows a paged list of investment products that can be filtered by rate, period or type, and
 * opens a product's detail screen. Each server request goes through sendConnectionPOST with a
 * request code, and onSuccess and onFailure switch on that code to fill the list, append a page,
 * show income or open a detail screen. The filter tabs exist twice, in radio groups rg and rg2;
 * ll_bar is shown only once the scroll view is 300 pixels or more down. The filter handlers, the
 * paging touch listener and the result callbacks share the static CURTY, listBean, HASMORE and the
 * index/index2 pair. onResume reloads page 1 each time; later pages are only requested by dragging
 * the scroll view to its bottom.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.Logger;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.adapter.P2pMainAdapter;
import com.calnovan.xinleju.business.p2p.bean.P2pListBean;
import com.calnovan.xinleju.business.p2p.bean.P2pMainInfoBean;
import com.calnovan.xinleju.business.p2p.bean.P2pMainListBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.business.p2p.bean.queryConditions;
import com.calnovan.xinleju.common.event.ScrollViewListener;
import com.calnovan.xinleju.common.utils.POPUtils;
import com.calnovan.xinleju.common.utils.SharedPreferencesUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.common.widget.CustomProgressDialog;
import com.calnovan.xinleju.common.widget.ObservableScrollView;
import com.calnovan.xinleju.framework.util.DebugLog;

public class P2pMainAct extends NetWorkActivity implements ScrollViewListener, AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Request codes passed to sendConnectionPOST; they come back as the where argument of
     * onSuccess and onFailure, which pick the handling by them.
     */
    private static final int LIST = 10;
    private static final int INFO = 11;
    private static final int PINFO = 12;
    private static final int ADDLIST = 13;
    /**
     * queryType values sent with each list request; a filter sets CURTY to its own one just before
     * it requests, so the server is told which dimension the conditions are for.
     */
    private static final String TY1 = "RATE";
    private static final String TY2 = "PERIOD";
    private static final String TY3 = "TYPE";
    /**
     * Default tab captions; choosing one filter puts these back on the other two tabs.
     */
    private static final String TV1 = "年利率";
    private static final String TV2 = "期限";
    private static final String TV3 = "类型";
    /**
     * Static, so the last chosen sort dimension outlives this activity instance. requestList reads it
     * as queryType, so each filter sets it before requesting.
     */
    private static String CURTY = TY1;
    /**
     * Ids of the tab whose popup was opened last, one per radio group; onScrollChanged re-checks
     * them so both rows keep showing that tab.
     */
    private int index = R.id.p2p_main_tv_tab1;
    private int index2 = R.id.p2p_main_tv_tab11;
    /**
     * Agreement dialog, created only when the first-use flag is set; onDestroy dismisses it if it
     * is still showing.
     */
    private CustomProgressDialog dialog;
    @ViewInject(R.id.p2p_main_incloud_bar)
    private LinearLayout ll_bar;
    @ViewInject(R.id.p2p_main_incloud_bar2)
    private LinearLayout ll_bar2;
    @ViewInject(R.id.p2p_main_tv_tab1)
    private TextView tv1;
    @ViewInject(R.id.p2p_main_tv_tab11)
    private TextView tv11;
    @ViewInject(R.id.p2p_main_tv_tab12)
    private TextView tv12;
    @ViewInject(R.id.p2p_main_tv_tab13)
    private TextView tv13;
    @ViewInject(R.id.p2p_main_tv_tab2)
    private TextView tv2;
    @ViewInject(R.id.p2p_main_tv_tab3)
    private TextView tv3;
    @ViewInject(R.id.p2p_main_rg)
    private RadioGroup rg;
    @ViewInject(R.id.p2p_main_rg2)
    private RadioGroup rg2;
    @ViewInject(R.id.p2p_main_sv)
    private ObservableScrollView osv;
    @ViewInject(R.id.p2p_main_lv)
    private ListView lv;
    @ViewInject(R.id.p2p_main_tv_mycount)
    private TextView p2p_main_tv_mycount;
    @ViewInject(R.id.p2p_main_ll_info)
    private LinearLayout myUserButton;
    private P2pMainAdapter adapter;
    /**
     * Holds the last list request sent; the touch listener reads its query conditions so a next
     * page uses the same filter.
     */
    private P2pListBean listBean;
    /**
     * Set from pageMore in LIST and ADDLIST responses, and cleared while a next page is on its
     * way. The touch listener requests the next page only while it is true.
     */
    private boolean HASMORE;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected int setView() {
        return R.layout.p2p_main_act;
    }

    @Override
    protected void setupData() {
        // The agreement dialog appears on each start until the flag is cleared, which happens only
        // when the confirm image is tapped with the checkbox ticked; otherwise a toast asks the
        // user to read and accept.
        if (SharedPreferencesUtil.getFirstListenUnderstand(mContext)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.p2p_dialog_bg, null);
            dialog = new CustomProgressDialog(mContext, view);
            TextView tv = (TextView) view.findViewById(R.id.p2p_dialog_tv);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            ImageView ivView = (ImageView) view.findViewById(R.id.p2p_dialog_iv);
            ImageView ivView2 = (ImageView) view.findViewById(R.id.p2p_dialog_iv_1);
            // This image closes the activity, so the list cannot be used while the agreement is
            // still declined.
            ivView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ivView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb.isChecked()) {
                        dialog.dismiss();
                        SharedPreferencesUtil.setFirstListenUnderstand(mContext, false);
                    } else {
                        ToastUtil.show(mContext, "请认真阅读协议,并同意");
                    }
                }
            });
            // Tapping the text opens the agreement page in WebAct, with the title in "name" and
            // the page address in "data".
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebAct.class);
                    intent.putExtra("name", "平台协议");
                    intent.putExtra("data", P2pRequestBeen.P2P_BASE + "/contract/term");
                    startActivity(intent);
                }
            });
            dialog.show();
        }
        setGLeft(true, R.drawable.back);

        setGCenter(true, "钛理财");

        setGRigth(true, R.drawable.tak);

        adapter = new P2pMainAdapter(mContext);
        lv.setAdapter(adapter);
        osv.setScrollViewListener(this);
        // The touch listener, not the list's own scrolling, is what loads further pages.
        osv.setOnTouchListener(new TouchListenerImpl());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final investments bean = (investments) adapter.getItem(position);
                Logger.i(TAG, !bean.getStatus().equals("OPENED") + "");
                // Three outcomes: a product that is not OPENED shows the empty screen with the
                // product's button text, the user's own product only gets a toast, and any other
                // product starts a PINFO request whose reply picks the detail screen in onSuccess.
                if (!bean.getStatus().equals("OPENED")) {
                    Intent intent = new Intent(mContext, P2pEmptyAct.class);
                    intent.putExtra("i1", R.drawable.p2p_empty_hold);
                    intent.putExtra("t1", bean.getBtn());
                    startActivity(intent);
                } else if (GlobalConstants.userInfoResponse != null
                        && GlobalConstants.userInfoResponse.user_info != null
                        && GlobalConstants.userInfoResponse.user_info.uuid != null
                        && bean.getUserId().equals(GlobalConstants.userInfoResponse.user_info.uuid)) {
                    ToastUtil.show(mContext, "不能投自己发得标的");
                } else {
                    header header = new header("product.allInfo");
                    P2pUserBean body = new P2pUserBean();
                    body.setProductId(bean.getProductId());
                    sendConnectionPOST(P2pRequestBeen.PRODUCTALLINFO, body, header, PINFO, true, investments.class);
                }
            }
        });
        // Both groups start on the rate tab, matching the initial values of index and index2.
        rg.check(R.id.p2p_main_tv_tab1);
        rg2.check(R.id.p2p_main_tv_tab11);
        header header = new header("user.incomeInfo");
        P2pUserBean bean = new P2pUserBean();
        // Income info is requested only with a non-empty token, and the reply fills
        // p2p_main_tv_mycount in onSuccess; without a token the user block is hidden.
        if (GlobalConstants.token != null && !"".equals(GlobalConstants.token)) {
            sendConnectionPOST(P2pRequestBeen.P2P_MAIN_INFO, bean, header, INFO, false, P2pMainInfoBean.class);
        } else {
            myUserButton.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.p2p_main_ll_info})
    public void user(View v) {
        // Uses the same token test as setupData, so the user info screen opens only when logged
        // in.
        if (GlobalConstants.token == null || "".equals(GlobalConstants.token)) {
            ToastUtil.show(mContext, "未登录");
        } else {
            Intent intent = new Intent(mContext, P2pUserInfoAct.class);
            startActivity(intent);
        }
    }

    @OnClick({R.id.index_fl_excl})
    public void talk(View v) {
        IndexActivity.openImExt(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.clear();
        // Each resume reloads page 1 with no filter: rate 0-100, months 0-100, type "0". CURTY
        // keeps whatever a filter last set, since it is static.
        requestList("0", "100", "0", "100", "0");
    }

    private void requestList(String MinR, String MaxR, String MinM, String MaxM, String type) {
        // A new query replaces the list, so it starts again from page 1.
        adapter.clear();
        header header = new header("product.list");
        listBean = new P2pListBean();
        // After the clear getCount() is 0, so pageStart is 1 and pageEnd is 2, with 30 items per
        // page.
        listBean.setPageEnd((adapter.getCount() / 30 + 2) + "");
        listBean.setPageStart((adapter.getCount() / 30 + 1) + "");
        listBean.setPageSize("30");
        listBean.setQueryType(CURTY);
        queryConditions queryConditions = new queryConditions();
        queryConditions.setMinRate(MinR);
        queryConditions.setMaxRate(MaxR);
        queryConditions.setMinMonth(MinM);
        queryConditions.setMaxMonth(MaxM);
        queryConditions.setType(type);
        listBean.setQueryConditions(queryConditions);
        sendConnectionPOST(P2pRequestBeen.P2P_LIST, listBean, header, LIST, true, P2pMainListBean.class);
    }

    /**
     * Same request as requestList except that the list is kept and the code is ADDLIST, so onSuccess
     * appends the page instead of replacing the list.
     */
    private void requestNextPage(String MinR, String MaxR, String MinM, String MaxM, String type) {
        header header = new header("product.list");
        listBean = new P2pListBean();
        // The page comes from the number of items already shown: with 30 items 30/30+1 gives
        // pageStart 2 and pageEnd 3; with 60 items it gives 3 and 4.
        listBean.setPageEnd((adapter.getCount() / 30 + 2) + "");
        listBean.setPageStart((adapter.getCount() / 30 + 1) + "");
        listBean.setPageSize("30");
        listBean.setQueryType(CURTY);
        queryConditions queryConditions = new queryConditions();
        queryConditions.setMinRate(MinR);
        queryConditions.setMaxRate(MaxR);
        queryConditions.setMinMonth(MinM);
        queryConditions.setMaxMonth(MaxM);
        queryConditions.setType(type);
        listBean.setQueryConditions(queryConditions);
        sendConnectionPOST(P2pRequestBeen.P2P_LIST, listBean, header, ADDLIST, true, P2pMainListBean.class);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        DebugLog.e(TAG, "scrollView.getHeight() == y--" + scrollView.getHeight());
        // Below 300 pixels the extra bar is hidden; at 300 or more it is shown, both groups are
        // set to the tab pair last opened, and any open filter popup is closed.
        if (y < 300) {
            ll_bar.setVisibility(View.GONE);
        } else {
            ll_bar.setVisibility(View.VISIBLE);
            rg.check(index);
            rg2.check(index2);
            POPUtils.dissMiss();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {

        // Logs the tag of the tapped view and closes the shared filter popup.
        DebugLog.e(TAG, "onclick--->" + v.getTag().toString());

        POPUtils.dissMiss();
    }

    @OnClick({R.id.p2p_main_tv_tab1})
    public void tab1(View v) {
        // Both copies of the rate tab open the same popup.
        showRateFilter(v);
    }

    @OnClick({R.id.p2p_main_tv_tab11})
    public void tab11(View v) {
        showRateFilter(v);
    }

    private void showRateFilter(View v) {
        // The popup gets its choices and handler first; show(v) below then anchors it at the
        // tapped tab.
        POPUtils.setPopList(mContext, new String[]{"不限", "0-9%", "9-15%", "15%以上"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before requestList so the request carries RATE as its query type.
                CURTY = TY1;
                // "不限" puts the default caption back and requests the full range; any other choice
                // copies its text into both copies of the tab.
                if (v.getTag().toString().equals("不限")) {
                    tv1.setText(TV1);
                    requestList("0", "100", "0", "100", "0");
                    tv11.setText(TV1);
                } else {
                    tv1.setText(v.getTag().toString());
                    tv11.setText(v.getTag().toString());
                }
                // Each choice maps to a rate range, e.g. "9-15%" sends minRate 9 and maxRate 15
                // while months stay 0-100 and type stays "0".
                if ("0-9%".equals(v.getTag().toString()))
                    requestList("0", "9", "0", "100", "0");
                else if ("9-15%".equals(v.getTag().toString()))
                    requestList("9", "15", "0", "100", "0");
                else if ("15%以上".equals(v.getTag().toString()))
                    requestList("15", "100", "0", "100", "0");
                // The other tabs get their default captions back, since each query carries only
                // one filter.
                tv2.setText(TV2);
                tv12.setText(TV2);
                tv3.setText(TV3);
                tv13.setText(TV3);
                POPUtils.dissMiss();
            }
        });

        // Recorded so onScrollChanged re-checks the rate tab in both groups.
        index = R.id.p2p_main_tv_tab1;
        index2 = R.id.p2p_main_tv_tab11;
        POPUtils.show(v);

    }

    @OnClick({R.id.p2p_main_tv_tab2})
    public void tab2(View v) {
        showPeriodFilter(v);
    }

    @OnClick({R.id.p2p_main_tv_tab12})
    public void tab12(View v) {
        showPeriodFilter(v);
    }

    private void showPeriodFilter(View v) {
        POPUtils.setPopList(mContext, new String[]{"不限", "0-3个月", "3-6个月", "6-9个月", "9-12个月", "12以上"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before requestList so the request carries PERIOD as its query type.
                CURTY = TY2;
                if (v.getTag().toString().equals("不限")) {
                    tv2.setText(TV2);
                    tv12.setText(TV2);
                    requestList("0", "100", "0", "100", "0");
                } else {
                    tv2.setText(v.getTag().toString());
                    tv12.setText(v.getTag().toString());
                }
                // Each choice maps to a month range with the rate left at 0-100, e.g. "3-6个月"
                // sends minMonth 3 and maxMonth 6, and "12以上" sends 12 to 100.
                if ("0-3个月".equals(v.getTag().toString()))
                    requestList("0", "100", "0", "3", "0");
                else if ("3-6个月".equals(v.getTag().toString()))
                    requestList("0", "100", "3", "6", "0");
                else if ("6-9个月".equals(v.getTag().toString()))
                    requestList("0", "100", "6", "9", "0");
                else if ("9-12个月".equals(v.getTag().toString()))
                    requestList("0", "100", "9", "12", "0");
                else if ("12以上".equals(v.getTag().toString()))
                    requestList("0", "100", "12", "100", "0");
                tv1.setText(TV1);
                tv11.setText(TV1);
                tv3.setText(TV3);
                tv13.setText(TV3);
                POPUtils.dissMiss();
            }
        });
        // Recorded so onScrollChanged re-checks the period tab in both groups.
        index = R.id.p2p_main_tv_tab2;
        index2 = R.id.p2p_main_tv_tab12;
        POPUtils.show(v);
    }


    @OnClick({R.id.p2p_main_tv_tab3})
    public void tab3(View v) {
        showTypeFilter(v);
    }

    @OnClick({R.id.p2p_main_tv_tab13})
    public void tab13(View v) {
        showTypeFilter(v);
    }

    private void showTypeFilter(View v) {
        POPUtils.setPopList(mContext, new String[]{"不限", "首付贷", "抵押贷"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before requestList so the request carries TYPE as its query type.
                CURTY = TY3;
                if (v.getTag().toString().equals("不限")) {
                    tv3.setText(TV3);
                    tv13.setText(TV3);
                    requestList("0", "100", "0", "100", "0");
                } else {
                    tv3.setText(v.getTag().toString());
                    tv13.setText(v.getTag().toString());
                }
                // Type choices map to the type values INITIAL and MORTGAGE; "不限" sends "0" with
                // full rate and month ranges.
                if ("首付贷".equals(v.getTag().toString()))
                    requestList("0", "100", "0", "100", "INITIAL");
                else if ("抵押贷".equals(v.getTag().toString()))
                    requestList("0", "100", "0", "100", "MORTGAGE");
                tv2.setText(TV2);
                tv12.setText(TV2);
                tv1.setText(TV1);
                tv11.setText(TV1);
                POPUtils.dissMiss();
            }
        });
        // Recorded so onScrollChanged re-checks the type tab in both groups.
        index = R.id.p2p_main_tv_tab3;
        index2 = R.id.p2p_main_tv_tab13;
        POPUtils.show(v);

    }

    @OnClick({R.id.p2p_main_tv_tab4})
    public void Tab4(View v) {
        // The fourth tab opens the search screen instead of a filter popup.
        Intent intent = new Intent(mContext, P2pSearchAct.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left showing once the activity is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart(int where) {
        super.onStart(where);
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {
        DebugLog.i(TAG, "result---->" + result);
        switch (where) {
            case LIST:

                P2pMainListBean p2pMainListBean2 = (P2pMainListBean) ret;
                // HASMORE becomes false only when the reply says pageMore is "0"; a null reply or
                // any other value leaves paging enabled. setList replaces the whole list.
                if (p2pMainListBean2 != null && "0".equals(p2pMainListBean2.getPageMore())) {
                    HASMORE = false;
                } else {
                    HASMORE = true;
                }
                if (p2pMainListBean2 != null) {
                    adapter.setList(p2pMainListBean2.getInvestments());
                }
                break;
            case ADDLIST:

                P2pMainListBean p2pMainListBean3 = (P2pMainListBean) ret;
                // Same pageMore rule as LIST, but addLists appends the page to the items already
                // shown.
                if (p2pMainListBean3 != null && "0".equals(p2pMainListBean3.getPageMore())) {
                    HASMORE = false;
                } else {
                    HASMORE = true;
                }
                if (p2pMainListBean3 != null) {
                    adapter.addLists(p2pMainListBean3.getInvestments());
                }
                break;
            case INFO:
                P2pMainInfoBean bean = (P2pMainInfoBean) ret;
                if (bean != null) {
                    p2p_main_tv_mycount.setText(bean.getAccumulatedIncome());
                    DebugLog.i(TAG, bean.toString());
                }
                break;
            case PINFO:
                investments o = (investments) ret;
                Intent intent = null;
                if (o != null) {
                    // The detail reply chooses the screen: OPENED goes to P2pItemDTLAct, status
                    // "1" to P2pItemDTLAct2, and anything else to the empty screen with a
                    // failed-listing message. The product is passed in the "data" extra.
                    if (o.getStatus().equals("OPENED")) {
                        intent = new Intent(mContext, P2pItemDTLAct.class);
                    } else if (o.getStatus().equals("1")) {
                        intent = new Intent(mContext, P2pItemDTLAct2.class);
                    } else {
                        intent = new Intent(mContext, P2pEmptyAct.class);
                        intent.putExtra("i1", R.drawable.p2p_empty_has);
                        intent.putExtra("t1", "该标已流标");
                    }
                    intent.putExtra("data", o);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        switch (where) {
            case INFO:
                break;
            // Only a failed next page turns HASMORE back on, so the next drag to the bottom tries
            // again; a failed LIST leaves it as it was.
            case ADDLIST:
                HASMORE = true;
                break;
            default:
                break;
        }
    }

    // Loads the next page once the scroll view has been dragged to its bottom
    private class TouchListenerImpl implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    // The measured height of the scroll view's first child is the full content
                    // height, which is compared with the offset plus visible height.
                    int scrollViewMeasuredHeight = osv.getChildAt(0).getMeasuredHeight();
                    // Bottom is detected only on ACTION_MOVE and only when scroll offset plus view
                    // height equals the child's height exactly. HASMORE is cleared until the reply
                    // comes, so one page is asked for at a time.
                    if (scrollY + height == scrollViewMeasuredHeight) {
                        if (HASMORE) {
                            // The next page keeps the conditions of the query on screen.
                            queryConditions q = listBean.getQueryConditions();
                            requestNextPage(q.getMinRate(), q.getMaxRate(), q.getMinMonth(), q.getMaxMonth(), q.getType());
                            HASMORE = false;
                        }
                    }
                }
                break;
            }
            // Returning false lets the scroll view handle the touch too, so it keeps scrolling
            // normally.
            return false;
        }
    }
}
