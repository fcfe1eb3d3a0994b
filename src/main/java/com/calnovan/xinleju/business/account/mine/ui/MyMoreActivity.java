/*
 * Shows the "mine" page: a profile header, income totals and a list of entries that each open
 * another screen or action. onCreate registers with the default EventBus, wires every entry to
 * onClick, draws the cached user info and starts the income fetch. getEarn fires two async
 * requests that write into a shared Income object, and refreshEarnView renders that object. A
 * login event refetches the profile and the income, a user-info event refetches only the profile,
 * and a logout event closes the screen.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calnovan.framework.util.FormatUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.auth.AuthActivity;
import com.calnovan.xinleju.business.account.auth.AuthInfoActivity;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.apartment.MyHouseSourceActivity;
import com.calnovan.xinleju.business.apartment.MyOrderLookHouse;
import com.calnovan.xinleju.business.apartment.MyRecommendHouseActivity;
import com.calnovan.xinleju.business.apartment.MyRenmaiActivity;
import com.calnovan.xinleju.business.apartment.bean.ApartmentWalletInfo;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.p2p.XyreP2pApi;
import com.calnovan.xinleju.business.p2p.bean.AssetsInfoResponse;
import com.calnovan.xinleju.business.update.UpdateManager;
import com.calnovan.xinleju.common.event.LoginFinishedEvent;
import com.calnovan.xinleju.common.event.LoginOutEvent;
import com.calnovan.xinleju.common.event.UpdateUserInfoEvent;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.im.IMContactsActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.framework.browser.Browser;
import com.calnovan.xinleju.framework.browser.BrowserView;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import de.greenrobot.event.EventBus;

public final class MyMoreActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyMoreActivity.class.getSimpleName();

    /**
     * Bound to this activity; it is used for every view lookup and also runs the income requests
     * in getEarn.
     */
    private AQuery aq;

    /**
     * The Income currently on screen; getEarn replaces it, and the request callbacks compare
     * against it to drop stale replies.
     */
    private Income income;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; the onEventMainThread handlers below receive
        // events only between these two calls.
        EventBus.getDefault().register(this);
        setTitle("我的");
        getContentView().getRightBtn().setVisibility(View.GONE);
        addContentView(R.layout.my_more);

        // The my_more layout is added above, before any of these ids are looked up.
        aq = new AQuery(this);
        aq.id(R.id.my_more_myinfo_layout).clicked(this);
        aq.id(R.id.my_more_wallet_layout).clicked(this);
        aq.id(R.id.my_more_authinfo_layout).clicked(this);
        aq.id(R.id.my_more_order_layout).clicked(this);
        aq.id(R.id.my_more_campagin_layout).clicked(this);
        aq.id(R.id.my_more_friend_layout).clicked(this);
        aq.id(R.id.my_more_invite_layout).clicked(this);
        aq.id(R.id.my_more_recommend_layout).clicked(this);
        aq.id(R.id.my_more_house_layout).clicked(this);
        aq.id(R.id.my_more_orderhouse_layout).clicked(this);
        aq.id(R.id.my_more_renmai_layout).clicked(this);
        aq.id(R.id.my_more_help_layout).clicked(this);
        aq.id(R.id.my_more_feedback_layout).clicked(this);
        aq.id(R.id.my_more_service_layout).clicked(this);
        aq.id(R.id.my_more_upgrade_layout).clicked(this);
        aq.id(R.id.my_more_welcome_layout).clicked(this);
        aq.id(R.id.my_more_about_layout).clicked(this);

        // A null cached user draws the guest state (see drawMyInfo).
        UserInfo userInfo = GlobalConstants.getUserInfo();
        drawMyInfo(userInfo);
        getEarn();

        // Auto popup is off, so the listener below decides what to show for each status.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 opens the update dialog and 1, 2 and 3 each show a toast; any other
                // value shows nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MyMoreActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        CustomToast.makeText(MyMoreActivity.this, "没有更新", 3500L).show();
                        break;
                    case 2: // none wifi
                        CustomToast.makeText(MyMoreActivity.this, "没有wifi连接， 只在wifi下更新", 3500L).show();
                        break;
                    case 3: // time out
                        CustomToast.makeText(MyMoreActivity.this, "超时", 3500L).show();
                        break;
                }
            }
        });

        // Joins version name and code with a dot; for example, name "2.1" and code 15 show
        // "当前版本:2.1.15".
        aq.id(R.id.versionname_textview).text("当前版本:"+ Environment.getInstance().getMyVersionName() + "." + Environment.getInstance().getMyVersionCode());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no event is delivered while the activity is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Most entries first pass IndexActivity.checkPermission with ID_REGISTER and do nothing if
        // it returns false; order, help, feedback, service call, upgrade, welcome and about skip
        // that check.
        switch (v.getId()) {
            case R.id.my_more_myinfo_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyInfoActivity.class ));
                }
                break;
            case R.id.my_more_wallet_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyWalletActivity.class ));
                }
                break;
            case R.id.my_more_authinfo_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    // idType equal to ID_REGISTER opens the auth flow, and idType at or above
                    // ID_AUTH_OWNER opens the auth info page; any other value opens nothing.
                    if( GlobalConstants.idType == GlobalConstants.ID_REGISTER ) {
                        startActivity( new Intent( this, AuthActivity.class ));
                    } else if( GlobalConstants.idType >= GlobalConstants.ID_AUTH_OWNER ) {
                        startActivity( new Intent( this, AuthInfoActivity.class ));
                    }
                }
                break;
            case R.id.my_more_order_layout:
                BrowserView.bIndex = false;
                SwitchUtils.switchOrder(this);
                break;
            case R.id.my_more_campagin_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyNeighbourCircleActivity.class ));
                }
                break;
            case R.id.my_more_friend_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, IMContactsActivity.class ));
                }
                break;
            case R.id.my_more_invite_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    IndexActivity.postShare(this);
                }
                break;
            case R.id.my_more_recommend_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyRecommendHouseActivity.class ));
                }
                break;
            case R.id.my_more_orderhouse_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyOrderLookHouse.class ));
                }
                break;
            case R.id.my_more_house_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyHouseSourceActivity.class ));
                }
                break;
            case R.id.my_more_renmai_layout:
                if( IndexActivity.checkPermission(this, v, GlobalConstants.ID_REGISTER) ) {
                    startActivity( new Intent( this, MyRenmaiActivity.class ));
                }
                break;
            case R.id.my_more_help_layout:
                Browser.startBrowserActivity(this, "帮助", MainApplication.getInstance().getConfig().getURLCustomerServiceCenter());
                break;
            case R.id.my_more_feedback_layout:
                // Looks up the account for the fixed number given here, then opens a one-to-one
                // chat with that account.
                AccountRequest.getUserInfoByPhoneNumber(this, "14100000000", new AjaxCallback<UserInfoResponse>() {
                    @Override
                    public void callback(String url, UserInfoResponse userInfoResponse, AjaxStatus status) {
                        // No response or no user_info shows a "not found" toast; a user found
                        // without a uuid shows a "busy" toast instead.
                        if (userInfoResponse == null || userInfoResponse.user_info == null) {
                            CustomToast.makeText(MyMoreActivity.this, "未找到客服！", 3500L).show();
                            return;
                        }
                        UserInfo userInfo = userInfoResponse.user_info;
                        if (!TextUtils.isEmpty(userInfo.uuid)) {
                            // The chat title uses the nickname and falls back to the phone number
                            // when the nickname is empty.
                            ChatActivity.startOne2OneChat(MyMoreActivity.this, userInfo.uuid, !TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : userInfo.phone_number);
                        } else {
                            CustomToast.makeText(MyMoreActivity.this, "客服忙！", 3500L).show();
                        }
                    }
                });
                break;
            case R.id.my_more_service_layout:
                // The dialog is given a fixed number and asks for confirmation before calling.
                ConfirmCallDialog callDialog = new ConfirmCallDialog(this, "4000000000");
                callDialog.show();
                break;
            case R.id.my_more_upgrade_layout:
                UpdateManager.checkUpdate(this);
                break;
            case R.id.my_more_welcome_layout:
                startActivity( new Intent( this, WelcomeActivity.class ));
                break;
            case R.id.my_more_about_layout:
                Browser.startBrowserActivity(this, "关于", MainApplication.getInstance().getConfig().getURLAbout());
                break;
        }
    }

    /**
     * With a user, the avatar loads asynchronously as a circle with main_setup_press as the
     * default, and the name shows the nickname or falls back to username. With null, it draws the
     * guest state: name "游客", empty phone text, hidden phone icon and the default avatar.
     */
    private void drawMyInfo(UserInfo userInfo) {
        if( userInfo != null ) {
            DebugLog.d(TAG, "userInfo.image = "+userInfo.image);
            ImageLoadUtil.asyncLoadAsCircle(aq.id(R.id.home_user_image).getImageView(),
                    userInfo.image, R.drawable.main_setup_press);
            aq.id(R.id.home_user_name).text(TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname);
            aq.id(R.id.home_user_tel_text).text(userInfo.phone_number);
            // Made visible again because the guest branch hides it, so redrawing after a guest
            // view restores the icon.
            aq.id(R.id.home_user_tel_image).visible();
        } else {
            aq.id(R.id.home_user_name).text("游客");
            aq.id(R.id.home_user_tel_text).text("");
            // invisible rather than gone, so the icon keeps its space in the layout.
            aq.id(R.id.home_user_tel_image).invisible();
            aq.id(R.id.home_user_image).image(R.drawable.main_setup_press);
        }
    }

    /**
     * Replaces income with zeros on every call, then starts two independent async requests, each
     * filling one part. The callbacks drop their reply once a newer call has replaced income, so a
     * late reply from an earlier call never lands in the newest Income.
     */
    private void getEarn() {
        final Income current = new Income();
        income = current;
        //房司提成
        XyreApartmentWalletApi.getWalletInfo().callback(new AjaxCallback<ApartmentWalletInfo>() {
            @Override
            public void callback(String url, ApartmentWalletInfo info, AjaxStatus status) {
                // Each reply fills one part, and the setter recomputes the total; for example,
                // commission 120.5 followed by finance 30 gives total 150.5 in either arrival
                // order.
                if (info == null || info.data == null || current != income) {
                    return;
                }
                // Writing through income is the same as writing through current here, because the
                // check above has just made sure they match.
                income.setYongjin_total(info.data.profitaccout);
                refreshEarnView();
            }
        }).execute(aq);

        //理财收益
        XyreP2pApi.getAssetsInfo(null).callback(new AjaxCallback<AssetsInfoResponse>() {
            @Override
            public void callback(String url, AssetsInfoResponse assetsInfoResponse, AjaxStatus status) {
                // accumulateIncome arrives as a string and is parsed below; a null value returns
                // early.
                if (assetsInfoResponse == null || assetsInfoResponse.body == null || assetsInfoResponse.body.accumulateIncome == null || current != income) {
                    return;
                }
                try {
                    // A parse failure is logged, and licai_total stays at zero.
                    double money = Double.parseDouble(assetsInfoResponse.body.accumulateIncome);
                    income.setLicai_total(money);
                    refreshEarnView();
                } catch (Exception e) {
                    DebugLog.e(TAG, "", e);
                }

            }
        }).execute(aq);

        // Draws the zeroed figures at once, so totals from an earlier call are cleared while both
        // requests are in flight.
        refreshEarnView();
    }

    private void refreshEarnView() {
        // Each amount is narrowed to float before FormatUtil.formatDecimal and then suffixed with
        // 元.
        aq.id(R.id.home_user_total_income_text).text(FormatUtil.formatDecimal((float) income.total_earn) + "元");
        aq.id(R.id.home_user_licai_income_text).text(FormatUtil.formatDecimal((float) income.licai_total) + "元");
        aq.id(R.id.home_user_yunjin_income_text).text(FormatUtil.formatDecimal((float) income.yongjin_total) + "元");
    }

    /**
     * Holds the figures shown in the income area; setting licai or yongjin recomputes total_earn,
     * while setLeftmoney leaves the total untouched.
     */
    class Income {
        public double total_earn;

        public double licai_total;
        public double yongjin_total;

        public double leftmoney;

        public void setLicai_total(double licai_total) {
            this.licai_total = licai_total;
            sumTotal();
        }

        public void setYongjin_total(double yongjin_total) {
            this.yongjin_total = yongjin_total;
            sumTotal();
        }

        public void setLeftmoney(double leftmoney) {
            this.leftmoney = leftmoney;
        }

        /**
         * The total covers only licai and yongjin; leftmoney is not included.
         */
        private double sumTotal() {
            total_earn = licai_total + yongjin_total;
            return total_earn;
        }
    }

    /**
     * Refetches the profile from the server and redraws the header; an empty reply leaves the
     * current header as it is.
     */
    public void onEventMainThread(UpdateUserInfoEvent event) {
        DebugLog.d(TAG, "onEventMainThread() event = " + event);
        AccountRequest.getMyInfo(MyMoreActivity.this, new AjaxCallback<UserInfoResponse>() {
            @Override
            public void callback(String url, UserInfoResponse userInfoResponse, AjaxStatus status) {
                DebugLog.e(TAG, "getMyInfo callback()  userInfoResponse = " + userInfoResponse);
                if (userInfoResponse == null || userInfoResponse.user_info == null) {
                    return;
                }
                drawMyInfo(userInfoResponse.user_info);
            }
        });
    }

    /**
     * Refetches the profile and restarts the income fetch; getEarn runs at once and does not wait
     * for the profile reply.
     */
    public void onEventMainThread(LoginFinishedEvent event) {
        DebugLog.d(TAG, "onEventMainThread " + event);
        AccountRequest.getMyInfo(this, new AjaxCallback<UserInfoResponse>() {
            @Override
            public void callback(String url, UserInfoResponse userInfoResponse, AjaxStatus status) {
                // A request that was aborted stops here, before status is read or the header is
                // drawn.
                if (getAbort()) {
                    return;
                }
                Log.e(TAG, "getMyInfo status code = " + status.getCode() + " laststatus=" + getLastStatus());
                if (userInfoResponse == null || userInfoResponse.user_info == null) {
                    return;
                }
                drawMyInfo(userInfoResponse.user_info);
            }
        });
        getEarn();
    }

    /**
     * Closes this screen on logout; an exception from finish is logged and not rethrown.
     */
    public void onEventMainThread(LoginOutEvent event) {
        DebugLog.d(TAG, "onEventMainThread event = " + event);
        try {
            finish();
        } catch (Exception e) {
            DebugLog.e(TAG, "onEventMainThread()", e);
        }
    }
}
