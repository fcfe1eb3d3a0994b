/*
 * Shows one investment product, received as a serialized extra, and lets the user read its
 * details, see who invested, ask about it and start investing. setupData fills the header views
 * from that object. It then builds a four-page ViewPager kept in step with a four-button
 * RadioGroup and an animated cursor image, and posts an investors request whose reply reaches
 * onSuccess and fills the last page. The invest button checks login, asks the server for the
 * user's account state and opens the screen that state calls for. The contact button either dials
 * the product's phone or looks up a chat partner before opening a chat. The pager lives in a
 * static field, and setupData copies the description, guarantee and risk texts into static
 * strings.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.framework.util.Logger;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pInvestorsBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.UserInforState;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.common.utils.DialogUtils;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.LauncherManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pItemDTLAct extends NetWorkActivity{
    /**
     * Static, so other classes can reach the pager without a reference to this activity; onDestroy
     * clears it only while it still holds this instance's pager.
     */
    @ViewInject(R.id.p2p_bidreocrd_vPager)
    public static ViewPager mPager;

    @ViewInject(R.id.tabs)
    private RadioGroup group;

    /**
     * Request tag that requestInvestors passes to sendConnectionPOST and that onSuccess matches to
     * recognise the investors reply.
     */
    private static final int List = 0;

    public static int type = 2;
    /**
     * Resource id of the tab last chosen through the RadioGroup listener, starting at the first
     * tab.
     */
    int index = 0;
    @ViewInject(R.id.p2p_bidrecord_viewpage_cursor)
    ImageView cursor;// 滑动的指针
    /**
     * Always holds a whole number, because the expression that sets it in InitImageView is
     * computed in int arithmetic.
     */
    float offset = 0;// 动画图片偏移量
    int currIndex = 0;// 当前页卡编号
    int bmpW;// 动画图片宽度
    ArrayList<Fragment> fragmentList;
    /**
     * The investor-history page, kept as a field so onSuccess can hand it the investors list.
     */
    private P2pItemAccountHistFgmt fgmt;

    /**
     * Set from the product in setupData on each launch, so they hold the texts of the product
     * shown most recently.
     */
    public static String tv_info;
    public static String tv_keep;
    public static String tv_danger;

    @ViewInject(R.id.p2p_main_lv_item_tv_name)
    private TextView p2p_main_lv_item_tv_name;//名字
    @ViewInject(R.id.p2p_main_lv_item_tv_btn)
    private TextView p2p_main_lv_item_tv_btn;
    @ViewInject(R.id.p2p_main_lv_item_tv_code)
    private TextView p2p_main_lv_item_tv_code;
    @ViewInject(R.id.p2p_main_lv_item_tv_point)
    private TextView p2p_main_lv_item_tv_point;
    @ViewInject(R.id.p2p_main_lv_item_tv_time)
    private TextView p2p_main_lv_item_tv_time;
    @ViewInject(R.id.p2p_main_lv_item_tv_t2)
    private TextView p2p_main_lv_item_tv_t2;
    @ViewInject(R.id.p2p_main_lv_item_tv_t3)
    private TextView p2p_main_lv_item_tv_t3;
    @ViewInject(R.id.pb)
    private ProgressBar pb;//进度条
    @ViewInject(R.id.pb_tv_progress)
    private TextView pb_tv_count;
    /**
     * Loading dialog shown while the account-state request runs; the Post callback dismisses it,
     * and bindAgreement's callback dismisses it again if it is set.
     */
    private WeiXinLoadingDialog dialog;

    @Override
    protected int setView() {
        return R.layout.p2p_item_dtl_act;
    }

    /**
     * Product shown on this screen, read from the "data" extra; it is also forwarded to the invest
     * screen and used by both contact actions.
     */
    private investments investments;
    @Override
    protected void setupData(){
        setGLeft(true, R.drawable.back);
        setGCenter(true, "产品详情");
        setGRigth(true, R.drawable.wenhao);
        group = (RadioGroup) findViewById(R.id.tabs);
        // Checking the first tab before the listener is attached does not touch the pager, which
        // InitViewPager later sets to page 0 itself.
        group.check(R.id.p2p_bidrecord_tabs_1);
        index = R.id.p2p_bidrecord_tabs_1;

        // Maps each tab id to its page: tabs 1 to 4 select pages 0 to 3, the same order in which
        // InitViewPager adds the fragments.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.p2p_bidrecord_tabs_1:
                        mPager.setCurrentItem(0);
                        index = R.id.p2p_bidrecord_tabs_1;
                        break;
                    case R.id.p2p_bidrecord_tabs_2:
                        index = R.id.p2p_bidrecord_tabs_2;
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.p2p_bidrecord_tabs_3:
                        mPager.setCurrentItem(2);
                        index = R.id.p2p_bidrecord_tabs_3;
                        break;
                    case R.id.p2p_bidrecord_tabs_4:
                        index = R.id.p2p_bidrecord_tabs_4;
                        mPager.setCurrentItem(3);
                        break;
                }
            }
        });

        // InitImageView must run first, because the page listener created in InitViewPager
        // computes its step width from offset and bmpW when it is constructed and would otherwise
        // get 0.
        InitImageView();
        InitViewPager();

        // Must be read before requestInvestors and every click handler, since all of them dereference
        // investments.
        investments = (investments) getIntent().getSerializableExtra("data");
        tv_info = investments.getDescription();
        tv_keep = investments.getGuaranteeInfo();
        tv_danger = investments.getRiskMeasures();

        p2p_main_lv_item_tv_name.setText(investments.getName());
        p2p_main_lv_item_tv_btn.setText(investments.getUpsetInvestAmount() + "元起投");
        p2p_main_lv_item_tv_code.setText(investments.getProductId());
        p2p_main_lv_item_tv_point.setText(investments.getRate() + "%");
        p2p_main_lv_item_tv_time.setText(investments.getPeriod());
        p2p_main_lv_item_tv_t2.setText(investments.getT2());
        p2p_main_lv_item_tv_t3.setText(investments.getT3());
        Logger.e(TAG, "progress" + investments.getProgress());
        pb.setProgress(investments.getProgress());
        pb_tv_count.setText(investments.getRaisedAmount() + "/" + investments.getAmount());


        requestInvestors();
    }

    /**
     * Posts the product id under the "product.investors" header; the reply is parsed into
     * P2pInvestorsBean and arrives in onSuccess tagged List.
     */
    private void requestInvestors(){
        header header = new header("product.investors");
        P2pUserBean p2pUserBean = new P2pUserBean();
        p2pUserBean.setProductId(investments.getProductId());
        sendConnectionPOST(P2pRequestBeen.PRODUCTINVESTORS, p2pUserBean, header, List, false, P2pInvestorsBean.class);
    }

    /**
     * Builds the four pages in tab order: info, guarantee, risk, then investor history; the
     * history fragment receives this activity and is kept in fgmt for later updates.
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.p2p_bidreocrd_vPager);
        fragmentList = new ArrayList<Fragment>();
        P2pItemInfoFgmt fg1 = new P2pItemInfoFgmt();
        P2pItemKeepFgmt fg2 = new P2pItemKeepFgmt();
        P2pItemDangerFgmt fg3 = new P2pItemDangerFgmt();
        fgmt = new P2pItemAccountHistFgmt(this);
        fragmentList.add(fg1);
        fragmentList.add(fg2);
        fragmentList.add(fg3);
        fragmentList.add(fgmt);

        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
                fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.p2p_bidrecord_viewpage_cursor);
        // The cursor's step is derived from this bitmap's width and one quarter of the screen
        // width, one quarter per tab.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a_tag)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Worked example in integer arithmetic: for a 1080-pixel screen and a 60-pixel bitmap,
        // 1080/4 = 270, 270 - 60 - 4 = 206, and 206/2 = 103.
        offset = (screenW / 4 - bmpW - 4) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Places the cursor 2 pixels left of offset; later moves are made by animations, so this
        // matrix keeps the starting position.
        matrix.postTranslate(offset-2, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    @OnClick(R.id.goback_img_right)
    public void right(View view){
        Intent intent = new Intent(mContext,WebAct.class);
        intent.putExtra("name", "风险提示");
        intent.putExtra("data", P2pRequestBeen.P2P_BASE + "/contract/risk-cue");
        startActivity(intent);
    }
    @OnClick(R.id.p2p_btn_post)
    public void Post(View v) {
        UserInfo userInfo = GlobalConstants.getUserInfo();
        if (TextUtils.isEmpty(GlobalConstants.token) || userInfo == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            dialog = WeiXinLoadingDialog.show(this);
            final AQuery aq = new AQuery(this);
            AjaxCallback<UserInforState> ajaxCallback = new AjaxCallback<UserInforState>() {
                @Override
                public void callback(String url, UserInforState object, AjaxStatus status) {
                    Intent intent =null;
                    // Only an HTTP 200 reply with a parsed body is examined; any other result
                    // shows a connection toast and closes the loading dialog.
                    if (status.getCode() == 200) {
                        if (object != null && object.body != null) {
                            // NEED_REGISTER opens fund-account opening, NEED_BAND_CARD opens
                            // bank-card binding, and SUCCESS opens the invest form carrying the
                            // product. NEED_AUTHORIZATION starts the agreement request and leaves
                            // intent null.
                            if ("NEED_REGISTER".equals(object.body.status)) { //未注册
                                intent = new Intent(mContext, P2pNotOpenFundActivity.class);
                            } else if ("NEED_AUTHORIZATION".equals(object.body.status)) { //未签约
                                bindAgreement();
                            } else if ("NEED_BAND_CARD".equals(object.body.status)) { //未绑卡
                                intent = new Intent(mContext, P2pBindBankcardActivity.class);
                            } else if ("SUCCESS".equals(object.body.status)) {//成功
                                intent = new Intent(mContext, P2pPostInfoAct.class);
                                intent.putExtra("data", investments);
                            }
                            // A null intent, as in the authorization case or for an unrecognised
                            // status, closes the loading dialog without opening anything.
                            if (intent != null) {
                                startActivity(intent);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                            }
                        } else {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
                            dialog.dismiss();
                        }
                    } else {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
                        dialog.dismiss();
                    }
                    // Passes the result on to AQuery's base callback after the handling above.
                    super.callback(url, object, status);
                }
            };
            P2pManagermentRequest.getUserState().callback(ajaxCallback).execute(aq, -1L);

        }
    }

    /**
     * 注册
     */
    private void bindAgreement(){
        // Requests an agreement-signing URL. On success it opens that URL in P2pOpenHtmlActivity
        // and finishes this screen, so this screen is removed from the back stack.
        final AQuery aq = new AQuery(this);
        AjaxCallback<UrlResponse> ajaxCallback = new AjaxCallback<UrlResponse>() {
            @Override
            public void callback(String url, UrlResponse object, AjaxStatus status) {
                // A missing body or url counts as failure, whatever the HTTP status was.
                if (object == null || object.body == null || object.body.url == null) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "注册失败！");
                } else {
                    Intent intent = new Intent(mContext, P2pOpenHtmlActivity.class);
                    intent.putExtra("url", object.body.url);
                    startActivity(intent);
                    finish();
                }
                // Closes the dialog left from Post if one is set, whatever the outcome.
                if (dialog != null) dialog.dismiss();
                super.callback(url, object, status);
            }
        };
        P2pManagermentRequest.bindAgreement().callback(ajaxCallback).execute(aq);
    }

    /**
     * Requires login in the same way as Post. Otherwise it shows a two-item list in which item 0
     * dials the product's telephone and item 1 opens a chat.
     */
    @OnClick(R.id.p2p_platform_call)
    public void Call(View v) {
        UserInfo userInfo = GlobalConstants.getUserInfo();
        if (TextUtils.isEmpty(GlobalConstants.token) || userInfo == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            AlertDialog listDialgo = DialogUtils.listDialgo(mContext, new String[] { "电话", "客服" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    LauncherManager.dial(mContext, investments.getTelephone());
                                    break;

                                case 1:
                                    HttpUtils httpUtils = new HttpUtils();
                                    RequestParams params = new RequestParams();
                                    // Authenticates the lookup by sending the stored token as the
                                    // Authorization header.
                                    params.setHeader("Authorization", GlobalConstants.token);
                                    // Asks the SSO server for the users in the product's IM group.
                                    String url = MainApplication.getInstance().getConfig().getServerURLSSO() + "/v1/user_list?group_id=" + investments.getImnumber();
                                    httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {

                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                        // Uses the id_name of the first listed user as the
                                                        // chat partner's name. An empty or malformed list
                                                        // throws JSONException, which is logged, and no chat
                                                        // opens.
                                                        String name = jsonObject.getJSONArray("user_list").getJSONObject(0).getString("id_name");
                                                        ChatActivity.startOne2OneChat(P2pItemDTLAct.this, investments.getImnumber(), name);
                                                    } catch (JSONException e) {
                                                        DebugLog.e(TAG, "", e);
                                                    }
                                                }
                                            });


                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            listDialgo.show();
        }
    }


    @Override
    protected void onFailure(String result, int where) {

    }

    /**
     * Routes replies by request tag. Only the investors reply (tag List) is handled, and a null
     * result leaves the history page unchanged.
     */
    @Override
    protected <T> void onSuccess(String result, int where, final T ret) {
        switch (where) {
            case List:
                P2pInvestorsBean his = (P2pInvestorsBean) ret;
                if (his != null) fgmt.setList(his.getRecords());

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Compares against this activity's own pager view, so a pager stored since by another
        // instance of this screen is left in place.
        if (mPager == findViewById(R.id.p2p_bidreocrd_vPager)) {
            mPager = null;
        }
        super.onDestroy();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {// 重写viewpage的适配器
        ArrayList<Fragment> mfragmentList;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Serves the given list directly: list order fixes the page positions, and getCount
         * follows its size.
         */
        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            mfragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int location) {
            return mfragmentList.get(location);
        }

        @Override
        public int getCount() {
            return mfragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    /**
     * Whenever a page is selected, by swipe or by setCurrentItem, it slides the cursor with a 300
     * ms translate animation and checks the matching tab.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between two tab positions, fixed when the listener is built; with offset 103
         * and bmpW 60 it is 103*2 + 60 = 266.
         */
        float one = offset * 2 + bmpW;

        @Override
        public void onPageSelected(int position) {
            // Animates from the previous page's position to the new one; for example, going from
            // page 0 to page 2 moves from 0 to 532. currIndex must be read here before it is
            // overwritten below.
            Animation animation = new TranslateAnimation(one * currIndex,
                    one * position, 0, 0);
            currIndex = position;
            // Keeps the cursor at the end position after the animation, since its image matrix
            // still holds the start position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            switch (position) {
                case 0:
                    // Checking the tab makes the RadioGroup listener call setCurrentItem with the
                    // page that is already shown.
                    group.check(R.id.p2p_bidrecord_tabs_1);
                    break;
                case 1:
                    group.check(R.id.p2p_bidrecord_tabs_2);
                    break;
                case 2:
                    group.check(R.id.p2p_bidrecord_tabs_3);
                    break;
                case 3:
                    group.check(R.id.p2p_bidrecord_tabs_4);
                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
