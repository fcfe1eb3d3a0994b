/*
 * Account screen for the lending section. setupData fills the nickname and avatar from the global
 * user info, and onResume asks for the asset figures each time the screen comes back. onSuccess
 * writes those figures and keeps the phone number. Buttons open web pages and record screens. The
 * fund button routes by the account status the server reports. Recharge and withdraw run a chain:
 * accountOperation checks the status, then getVocherData loads card data and starts the target
 * screen. One loading dialog field is shared across that chain.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.framework.util.Logger;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.P2pVoucherBeen;
import com.calnovan.xinleju.business.p2p.bean.UserInforState;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.LauncherManager;

public class P2pUserInfoAct extends NetWorkActivity {
    /**
     * Request code sent in onResume and matched in onSuccess.
     */
    private static final int INFO = 10;
    @ViewInject(R.id.p2p_user_tv_uname)
    private TextView tv_uname;
    @ViewInject(R.id.p2p_user_tv_1)
    private TextView tv_1;
    @ViewInject(R.id.p2p_user_tv_2)
    private TextView tv_2;
    @ViewInject(R.id.p2p_user_tv_3)
    private TextView tv_3;
    @ViewInject(R.id.p2p_user_tv_4)
    private TextView tv_4;
    @ViewInject(R.id.p2p_user_tv_5)
    private TextView tv_5;
    @ViewInject(R.id.p2p_user_tv_6)
    private TextView tv_6;
    @ViewInject(R.id.p2p_user_tv_7)
    private TextView tv_7;
    @ViewInject(R.id.p2p_user_iv_pic)
    private ImageView iv_pic;

    /**
     * Round avatar options; RGB_565 uses two bytes per pixel, and the default picture is shown
     * while loading, on failure and for an empty address.
     */
    private DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new RoundedBitmapDisplayer(120))
            .showImageForEmptyUri(R.drawable.default_user_pic)
            .showImageOnFail(R.drawable.default_user_pic)
            .showImageOnLoading(R.drawable.default_user_pic).build();

    /**
     * Set by fund and accountOperation. fund, bindAgreement, accountOperation and getVocherData
     * dismiss it, and every new show replaces the reference.
     */
    private WeiXinLoadingDialog dialog;

    @Override
    protected int setView() {
        return R.layout.p2p_user_act;
    }

    @Override
    protected <T> void onSuccess(String result, int where, T ret) {
        switch (where) {
        case INFO:
            P2pUserBean res = (P2pUserBean) ret;
            if (res != null) {
                // tv_1 to tv_7 take amount, cash, frozen, principal due, total invested, interest
                // due and accumulated income. getVocherData later reads tv_2's text as the cash
                // figure.
                tv_1.setText(res.getAmount());
                tv_2.setText(res.getCash());
                tv_3.setText(res.getFreeze());
                tv_4.setText(res.getToBePrincipal());
                tv_5.setText(res.getTotalInvestment());
                tv_6.setText(res.getToBeInterest());
                tv_7.setText(res.getAccumulateIncome());
                // Kept for CALL; it stays the empty initial value until an assets response
                // arrives.
                phone = res.getTelephone();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 常见问题
     */
    @OnClick(R.id.p2p_user_btn_pro)
    public void pro(View v) {
        // WebAct receives the header title under "name" and the page address under "data", the
        // same keys used by every web button here.
        Intent intent = new Intent(this, WebAct.class);
        intent.putExtra("name", "常见问题");
        intent.putExtra("data", "http://www.p2p-help.example/new/financing/");
        startActivity(intent);
    }

    /**
     * 关于我们
     */
    @OnClick(R.id.p2p_user_btn_about)
    public void about(View v) {
        Intent intent = new Intent(this, WebAct.class);
        intent.putExtra("name", "关于我们");
        intent.putExtra("data", P2pRequestBeen.P2P_BASE + "/contract/contact-us");
        startActivity(intent);
    }

    @OnClick(R.id.p2p_user_btn_2)
    public void fund(View v) {
        // Shown before the status request; every branch of the callback dismisses it.
        dialog = WeiXinLoadingDialog.show(this);
        P2pManagermentRequest.getUserState().callback(new AjaxCallback<UserInforState>() {
            @Override
            public void callback(String url, UserInforState object, AjaxStatus status) {
                Intent intent = null;
                if (status.getCode() == 200) {
                    if (object != null && object.body != null) {
                        // NEED_REGISTER and NEED_BAND_CARD pick a screen, and SUCCESS picks the
                        // opened-account screen with card data. NEED_AUTHORIZATION and any other
                        // status leave intent null, so the dialog is only dismissed here.
                        if ("NEED_REGISTER".equals(object.body.status)) {
                            intent = new Intent(mContext, P2pNotOpenFundActivity.class);
                        } else if ("NEED_AUTHORIZATION".equals(object.body.status)) {
                            // bindAgreement opens the authorization page on its own and may finish
                            // this activity.
                            bindAgreement();
                        } else if ("NEED_BAND_CARD".equals(object.body.status)) {
                            intent = new Intent(mContext, P2pBindBankcardActivity.class);
                        } else if ("SUCCESS".equals(object.body.status)) {
                            intent = new Intent(mContext,
                                    P2pBankFundCollcatiobnOpenUserActivity.class);
                            // The positions are fixed: bank name, card number and card mobile,
                            // then registered name, ID number and registered mobile.
                            String[] arr = new String[] {object.body.bandCardInfo.bankName,
                                    object.body.bandCardInfo.cardNo,
                                    object.body.bandCardInfo.mobile,
                                    object.body.registerInfo.userName,
                                    object.body.registerInfo.identifyNum,
                                    object.body.registerInfo.mobile};
                            intent.putExtra("userInfoMsg", arr);
                        }
                        if (intent != null) {
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
                    dialog.dismiss();
                }
                super.callback(url, object, status);
            }
        }).execute(new AQuery(this), -1L);
    }

    @OnClick(R.id.p2p_user_outside_pact)
    public void outsidePact(View v) {
        Intent intent = new Intent(mContext, WebAct.class);
        intent.putExtra("name", "平台协议");
        intent.putExtra("data", P2pRequestBeen.P2P_BASE + "/contract/term");
        startActivity(intent);
    }

    @OnClick(R.id.p2p_user_btn_his)
    public void openHistoryQuery(View v) {
        // The history address needs the user's uuid, so nothing happens without logged-in user
        // info.
        if (GlobalConstants.userInfoResponse == null) {
            return;
        }
        // The address is the configured house server, plus the history path, plus the user's uuid
        // as a query parameter.
        Intent intent = new Intent(mContext, WebAct.class);
        intent.putExtra("name", "历史数据查询");
        intent.putExtra(
                "data",
                MainApplication.getInstance().getConfig().getServerURLHouse()
                        + "/portal-web/wx/lyf/history" + "?uuid="
                        + GlobalConstants.userInfoResponse.user_info.uuid);
        startActivity(intent);
    }

    @OnClick(R.id.p2p_user_btn_fund_record)
    public void openFundRecord(View v) {
        Intent intent = new Intent(mContext, p2pFundRecordActivity.class);
        startActivity(intent);

    }

    @OnClick(R.id.p2p_user_btn_bid_record)
    public void openBidRecord(View v) {
        Intent intent = new Intent(mContext, P2pBidRecordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.p2p_user_btn_rcvplan)
    public void openRcvPayPlan(View v) {
        Intent intent = new Intent(mContext, P2pRcvPayPlanActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.p2p_rechargeable)
    public void rechargeable(View v) {
        // true selects the recharge data shape in getVocherData; false selects the withdraw shape.
        accountOperation(P2pBankVoucherActivity.class, true);
    }

    @OnClick(R.id.p2p_getdeposit)
    public void getdeposit(View v) {
        accountOperation(P2pBankVoucherDepositActivity.class, false);
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected void setupData() {
        setGLeft(true, R.drawable.back);
        setGCenter(true, "我的账户");
        // Without global user info the name and avatar keep their layout defaults.
        if (GlobalConstants.userInfoResponse != null) {
            tv_uname.setText(GlobalConstants.userInfoResponse.user_info.nickname);
            imageLoader.displayImage(XyreResApi.getImageUrl(10,
                    true, GlobalConstants.userInfoResponse.user_info.image), iv_pic,
                    optionsRound);
        }

    }

    @Override
    protected void onResume() {
        // The assets are requested on every resume, not once in setupData, so the figures update
        // after the user returns from the recharge or withdraw screens.
        super.onResume();
        Logger.d(TAG, "onResume");
        header header = new header("user.assets");
        P2pUserBean u = new P2pUserBean();
        sendConnectionPOST(P2pRequestBeen.USERASSETS, u, header, INFO, false, P2pUserBean.class);
    }

    /**
     * The empty initial value means CALL dials an empty number until onSuccess sets it.
     */
    private String phone = "";

    /**
     * The left header button dials the phone number from the most recent assets response.
     */
    @OnClick(R.id.back_gbtn_left)
    public void CALL(View v) {
        LauncherManager.dial(mContext, phone);
    }

    /**
     * Asks the server for an authorization page address. If one comes back, it opens that address
     * in an HTML screen and finishes this activity; otherwise it shows a toast. The null check
     * covers the case where no dialog was shown.
     */
    private void bindAgreement() {
        P2pManagermentRequest.bindAgreement()
                .callback(new AjaxCallback<UrlResponse>() {
                    @Override
                    public void callback(String url, UrlResponse object, AjaxStatus status) {
                        if (object != null && object.body != null && object.body.url != null) {
                            Intent intent = new Intent(mContext, P2pOpenHtmlActivity.class);
                            intent.putExtra("url", object.body.url);
                            startActivity(intent);
                            P2pUserInfoAct.this.finish();
                        } else {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "注册失败！");
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        super.callback(url, object, status);
                    }
                }).execute(new AQuery(this));
    }

    /**
     * Recharge and withdraw are allowed only when the account status is SUCCESS; any other status
     * shows a toast asking the user to open the custody account first.
     */
    private void accountOperation(final Class clazz, final boolean flag) {
        dialog = WeiXinLoadingDialog.show(this);
        P2pManagermentRequest.getUserState()
                .callback(new AjaxCallback<UserInforState>() {
                    @Override
                    public void callback(String url, UserInforState object, AjaxStatus status) {
                        if (status.getCode() == 200) {
                            if (object != null && object.body != null) {
                                if ("SUCCESS".equals(object.body.status)) {
                                    // Only on SUCCESS does the chain move on to loading the card
                                    // data and the target screen.
                                    getVocherData(clazz, flag);
                                } else {
                                    CommonUtil.toast(Toast.LENGTH_SHORT, "请先开通资金托管账户！");
                                    dialog.dismiss();
                                }
                            }
                        } else {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "无法连接服务器，请重试！");
                        }
                        // Runs on every path, including after a voucher request has been started.
                        dialog.dismiss();
                        super.callback(url, object, status);
                    }
                }).execute(new AQuery(this), -1L);

    }

    /**
     * Loads card data for the current user's uuid and, when the header's errorCode is "200",
     * starts the given screen with a string array under "userInfoMsg".
     */
    public void getVocherData(final Class<?> clazz, final boolean flag) {
        P2pManagermentRequest.getVoucher(GlobalConstants.getUserUUID())
                .callback(new AjaxCallback<P2pVoucherBeen>() {
                    @Override
                    public void callback(String url, P2pVoucherBeen object, AjaxStatus status) {
                        if (status.getCode() == 200) {
                            if (object != null && object.header != null) {
                                // errorCode is compared as the string "200", separately from the
                                // HTTP status checked above.
                                if (object.header.errorCode.equals("200")) {
                                    Intent intent = new Intent(mContext, clazz);
                                    String[] arr;
                                    if (flag) {
                                        // Recharge passes six values: card name, card number, card
                                        // image address, single-payment limit, maximum amount and
                                        // monthly amount.
                                        arr = new String[] {object.body.cardname,
                                                object.body.cardnum, object.body.cardimgurl,
                                                object.body.singelmaxamount, object.body.maxamount,
                                                object.body.monthamount};

                                    } else {
                                        // Withdraw passes five values: the first three card
                                        // fields, the counter fee, and the cash figure currently
                                        // shown in tv_2.
                                        arr = new String[] {object.body.cardname,
                                                object.body.cardnum, object.body.cardimgurl,
                                                object.body.counterFee, tv_2.getText().toString()};
                                    }
                                    if (arr != null) {
                                        intent.putExtra("userInfoMsg", arr);
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                } else {
                                    // The server's own error message is shown to the user.
                                    CommonUtil.toast(Toast.LENGTH_SHORT, object.header.errorMsg);
                                }
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).execute(new AQuery(this), -1L);
    }

}
