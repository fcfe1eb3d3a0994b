/*
 * Confirmation and payment screen for a cleaning order: it loads the order details from the
 * launching Intent or from saved state, shows them, and opens a payment chooser when the pay
 * button is tapped. The UMP choice asks the server for a trade and then goes either to
 * O2oMpayActivity or to the UmpayQuickPay SDK, and the result comes back through onActivityResult.
 * The WeChat choice asks the server for signed parameters and hands them to WxPay, and the result
 * arrives later as a WxPayResult event. PayResult events are handled the same way. Every success
 * route clears back to CleannessActivity. Failure routes that reach cancelPay cancel the fee on
 * the server and then close the screen. The EventBus registration in onCreate and its removal in
 * onDestroy limit the event handlers to this activity's lifetime.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.PayOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.WeiXinPayOrderResult;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.pay.alipay.PayResult;
import com.calnovan.xinleju.common.pay.wxpay.WPayInfo;
import com.calnovan.xinleju.common.pay.wxpay.WxPay;
import com.calnovan.xinleju.common.pay.wxpay.WxPayResult;
import com.calnovan.xinleju.common.widget.PayChooseDialog;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.CommonActivity;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class PayOrderActivity extends CommonActivity {
    private static final String TAG = PayOrderActivity.class.getSimpleName();
    /**
     * Toast text for a cancelled payment, shown by several onActivityResult branches.
     */
    private static final String MSG_TEXT_CANCELED = "您取消了支付！";
    /**
     * Request code for the UmpayQuickPay SDK. It must differ from REQUEST_CODE_XY so
     * onActivityResult can tell the two result formats apart.
     */
    private static final int REQUEST_CODE_PAY = 0xe6;
    /**
     * Request code for O2oMpayActivity, whose result arrives as a Bundle with pay_success and
     * pay_result.
     */
    private static final int REQUEST_CODE_XY = 0xe7;

    /**
     * Used only for the total, so 12.5 is shown as "12.50". The hourly price is not run through
     * it.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    /**
     * These defaults are replaced in onCreate. getStringExtra returns null for a missing extra, so
     * after that these fields can be null.
     */
    private String startTime = "";
    private String orderNum = "";
    private String feesId = "";
    private String userId = "";
    private String callbackUrl = "";

    /**
     * Booked hours, shown with the 小时 suffix.
     */
    private int remainTime;
    private Cleaner cleaner;
    /**
     * Hourly rate, used for display only. The amount actually charged is totalPrice.
     */
    private float price;
    private double totalPrice;

    /**
     * Saves every order field under the same keys the Intent uses, so onCreate can rebuild the
     * screen after the process is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("callbackUrl", callbackUrl);
        outState.putString("userId", userId);
        outState.putString("feeId", feesId);
        outState.putString("order_num", orderNum);
        outState.putString("startTime", startTime);
        outState.putInt("remainTime", remainTime);
        outState.putFloat("price_per_hour", price);
        outState.putDouble("total_price", totalPrice);
        outState.putParcelable("cleaner", cleaner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // On a fresh launch the fields come from the Intent. On recreation they come from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            callbackUrl = intent.getStringExtra("callbackUrl");
            userId = intent.getStringExtra("userId");
            feesId = intent.getStringExtra("feeId");
            orderNum = intent.getStringExtra("order_num");
            startTime = intent.getStringExtra("startTime");
            remainTime = intent.getIntExtra("remainTime", 0);
            price = intent.getFloatExtra("price_per_hour", 0.0f);
            totalPrice = intent.getDoubleExtra("total_price", 0.00);
            cleaner = intent.getParcelableExtra("cleaner");
        } else {
            callbackUrl = savedInstanceState.getString("callbackUrl");
            userId = savedInstanceState.getString("userId");
            feesId = savedInstanceState.getString("feeId");
            orderNum = savedInstanceState.getString("order_num");
            startTime = savedInstanceState.getString("startTime");
            remainTime = savedInstanceState.getInt("remainTime");
            price = savedInstanceState.getFloat("price_per_hour", 0.0f);
            totalPrice = savedInstanceState.getDouble("total_price", 0.00);
            cleaner = savedInstanceState.getParcelable("cleaner");
        }

        setTitle("确认订单");
        addContentView(R.layout.cleanness_pay_order);

        TextView nameTv = (TextView) findViewById(R.id.cleanness_pay_order_cleaner_name);
        // cleaner is dereferenced with no null check, so the caller must always supply the
        // "cleaner" extra.
        nameTv.setText(cleaner.getName());

        TextView priceTv = (TextView) findViewById(R.id.cleanness_pay_order_cleaner_price);
        // The float is concatenated as it is, so 35 is shown as "¥35.0/小时", not with two decimals.
        priceTv.setText("¥" + price + "/小时");

        // Starts as the raw string, so the unformatted value is shown if parsing fails.
        String displayStartTime = startTime;
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        // The input carries seconds. The display form drops them and adds the weekday name from
        // the Chinese locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINESE);
        // A malformed or null startTime throws here. The exception is only logged and the fallback
        // text stays.
        try {
            displayStartTime = dateFormat.format(originFormat.parse(startTime));
        } catch (Exception e) {
            DebugLog.e(TAG, "onCreate()", e);
        }
        TextView startTimeTv = (TextView) findViewById(R.id.cleanness_pay_order_start_time);
        startTimeTv.setText(displayStartTime);

        TextView remainTimeTv = (TextView) findViewById(R.id.cleanness_pay_order_remain_time);
        remainTimeTv.setText(remainTime + "小时");

        TextView totalPriceTv = (TextView) findViewById(R.id.cleanness_pay_order_total_price);
        totalPriceTv.setText(FORMAT.format(totalPrice));

        ImageView imageView = (ImageView) findViewById(R.id.cleanness_pay_order_cleaner_icon);
        CleannessManager.asyncLoad(imageView, cleaner.getImage());

        Button payBtn = (Button) findViewById(R.id.cleanness_pay_order_pay_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayChooseDialog payChoose = new PayChooseDialog();
                // Passes the order number, total, the same label as subject and body, userId and
                // callbackUrl to the chooser. Only the UMP and WeChat choices are routed to this
                // activity's own request methods.
                payChoose.showPayDialog(PayOrderActivity.this, orderNum, totalPrice, "保洁订单", "保洁订单", userId, callbackUrl, "",
                        new PayChooseDialog.OnResult() {
                            @Override
                            public void onUmpClicked() {
                                performUMP();
                            }

                            @Override
                            public boolean onAliPayHandled() {
                                return false;
                            }

                            @Override
                            public void onWxClicked() {
                                performWeiXinPay();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Without it the bus would keep this destroyed
        // activity as a subscriber.
        EventBus.getDefault().unregister(this);
    }

    private void performUMP() {
        // The progress dialog opens before the request. Every branch of the callback must dismiss
        // it.
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "支付中");
        CleannessRequest.payOrder(this, orderNum, new AjaxCallback<PayOrderResult>() {
            @Override
            public void callback(String url, PayOrderResult payOrderResult, AjaxStatus status) {
                payOrderCallback(url, payOrderResult, status, progressDialog);
            }
        });
    }

    /**
     * Success needs code 1, non-null data and a non-empty trade_no. If agree_pay is true, the
     * screen opens O2oMpayActivity. Otherwise it opens the UMP SDK with binding. Both return
     * early, before the failure tail runs. A null result, other codes or a missing trade_no fall
     * through: the screen shows the server msg, or 支付失败 if that is empty, and finishes without
     * calling cancelPay.
     */
    private void payOrderCallback(String url, PayOrderResult payOrderResult, AjaxStatus status,
                                  ProgressDialog progressDialog) {
        DebugLog.d(TAG, "payOrder callback() payOrderResult = " + payOrderResult);
        String msg = "支付失败";
        if (payOrderResult != null) {
            if (payOrderResult.code == 1 && payOrderResult.data != null &&
                    !TextUtils.isEmpty(payOrderResult.data.trade_no)) {
                if (payOrderResult.data.agree_pay) {
                    launchPayOrderActivity(payOrderResult);
                    progressDialog.dismiss();
                    return;
                } else {
                    String uuid = GlobalConstants.getUserUUID();
                    // Hyphens are stripped from the user UUID before it is passed to the SDK, so
                    // "ab-cd" becomes "abcd".
                    uuid = uuid.replace("-", "");
                    // The SDK result is delivered to onActivityResult under REQUEST_CODE_PAY.
                    UmpayQuickPay.requestPayWithBind(PayOrderActivity.this, payOrderResult.data.trade_no,
                            uuid, null, null, new UmpPayInfoBean(), REQUEST_CODE_PAY);
                    progressDialog.dismiss();
                    return;
                }
            } else {
                msg = payOrderResult.msg;
                if (TextUtils.isEmpty(msg)) {
                    msg = "支付失败";
                }
            }
        }

        CustomToast.makeText(this, msg, 2000L).show();
        progressDialog.dismiss();
        finish();
    }

    private void performWeiXinPay() {
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "支付中");
        CleannessRequest.payOrderWithWeiXin(this, orderNum, new AjaxCallback<WeiXinPayOrderResult>() {
            @Override
            public void callback(String url, WeiXinPayOrderResult weiXinPayOrderResult, AjaxStatus status) {
                weiXinPayOrderCallback(url, weiXinPayOrderResult, status, progressDialog);
            }
        });
    }

    /**
     * A code of 1 with data builds the WeChat request from the server fields. A code other than 1
     * shows the server message, or the default text, and closes the screen. Unlike the UMP failure
     * path, neither route calls cancelPay.
     */
    private void weiXinPayOrderCallback(String url, WeiXinPayOrderResult weiXinPayOrderResult,
                                        AjaxStatus status, ProgressDialog progressDialog) {
        DebugLog.d(TAG, "weiXinPayOrderCallback() weiXinPayOrderResult = " + weiXinPayOrderResult);
        String msg = "支付失败";

        if (weiXinPayOrderResult != null) {
            if (weiXinPayOrderResult.getCode() == 1) { // 成功
                WeiXinPayOrderResult.DataEntity dataEntity =  weiXinPayOrderResult.getData();
                if ( dataEntity != null) {
                    WPayInfo wPayInfo = new WPayInfo();
                    wPayInfo.appId = dataEntity.getAppId();
                    wPayInfo.partnerId = dataEntity.getPartnerId();
                    wPayInfo.prepayId = dataEntity.getPrepayId();
                    wPayInfo.exPackage = dataEntity.getExPackage();
                    wPayInfo.nonceStr = dataEntity.getNonceStr();
                    // The numeric timestamp is turned into a string by concatenation, so 123
                    // becomes "123".
                    wPayInfo.timestamp = dataEntity.getTimestamp()+"";
                    wPayInfo.sign = dataEntity.getSign();
                    // The dialog is dismissed before sendPayReq. The final outcome comes later
                    // through onEventMainThread(WxPayResult), not from this return value.
                    progressDialog.dismiss();
                    boolean isSuccess = WxPay.sendPayReq(this, wPayInfo);
                    // If the request could not be sent, only a toast is shown. The screen stays
                    // open so the user can choose again.
                    if (!isSuccess) {//微信支付失败
                        CustomToast.makeText(this, "微信支付失败！", 3500L).show();
                    }
                } else {
                    CustomToast.makeText(this, msg, 2000L).show();
                    progressDialog.dismiss();
                    finish();
                }
                // With code 1 and data present the screen stays open. If data is null, the
                // failure toast is shown and the screen closes.
                return;
            } else {
                msg = weiXinPayOrderResult.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "支付失败";
                }
            }
        }

        CustomToast.makeText(this, msg, 2000L).show();
        progressDialog.dismiss();
        finish();
    }

    /**
     * Builds a trade result marked retCode "0000" and agreePay true, copying the card tail,
     * gateway and trade fields from the server data. The target reads the total under the key
     * "totlePrice", spelled as it stands here. Its answer returns under REQUEST_CODE_XY.
     */
    private void launchPayOrderActivity(PayOrderResult payOrderResult) {
        CreatePayOrderResult createPayOrderResult = new CreatePayOrderResult();
        createPayOrderResult.retCode = "0000";
        createPayOrderResult.retMsg = "";
        createPayOrderResult.agreePay = true;
        createPayOrderResult.lastFourCardid = payOrderResult.data.last_four_cardid;
        createPayOrderResult.gateId = payOrderResult.data.gate_id;
        createPayOrderResult.gateName = payOrderResult.data.gate_name;
        createPayOrderResult.tradeNo = payOrderResult.data.trade_no;
        createPayOrderResult.tradeState = payOrderResult.data.trade_state;

        Intent intent = new Intent(this, O2oMpayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mytrade", createPayOrderResult);
        bundle.putDouble("totlePrice", totalPrice);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_XY);
    }

    public void onEventMainThread(PayResult payResult) {
        DebugLog.d(TAG, "onEventMainThread() payResult = " + payResult);
        // TextUtils.equals treats null safely, so a null status matches neither constant and takes
        // the failure branch.
        String statusCode = payResult.getResultStatus();
        // resultStatus 为“9000”代表支付成功，“8000”时不做处理
        if (TextUtils.equals(statusCode, "9000")) {
            // 支付成功
            jumpToOrderList(this);
        } else if (!TextUtils.equals(statusCode, "8000")) {
            // 支付失败
            cancelPay();
            // cancelPay only starts a background request. The screen closes without waiting for
            // its answer.
            finish();
        }
    }

    public void onEventMainThread(WxPayResult wxPayResult) {
        DebugLog.d(TAG, "onEventMainThread() wxPayResult = " + wxPayResult);
        // On success the server is notified with orderNum, and its reply is only logged. The jump
        // to the order list happens at once, without waiting for that reply. Any other status
        // cancels the fee and closes the screen.
        if (wxPayResult.getStatusCode() == WxPay.STATUS_CODE_SUCCEED) {
            CleannessRequest.weiXinPayCallback(this, orderNum, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    super.callback(url, json, status);
                    DebugLog.d(TAG, "json = " + json);
                }
            });
            jumpToOrderList(this);
        } else {
            cancelPay();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d(TAG, "onActivityResult() data = " + data);

        // A UMP result of "0000" is a success. "1001" shows the cancel text and "1002" shows an
        // input-error text. Any other code shows no toast, but still cancels the fee and closes
        // the screen.
        if (requestCode == REQUEST_CODE_PAY) {
            // The SDK returning no Intent is treated as a user cancel.
            if (data == null) {
                CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000L).show();
                cancelPay();
                finish();
                return;
            }
            String umpResultMessage = data.getStringExtra("umpResultMessage");

            String umpResultCode = data.getStringExtra("umpResultCode");

            String orderId = data.getStringExtra("orderId");
            DebugLog.d(TAG, "umpResultMessage = " + umpResultMessage);
            DebugLog.d(TAG, "umpResultCode = " + umpResultCode);
            DebugLog.d(TAG, "orderId = " + orderId);

            if ("0000".equals(umpResultCode)) {
                CustomToast.makeText(this, "支付成功！", 2000L).show();

                jumpToOrderList(this);
            } else {
                if ("1001".equals(umpResultCode)) {
                    CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000L).show();
                } else if ("1002".equals(umpResultCode)) {
                    CustomToast.makeText(this, "您输入的信息有误，请重新操作！", 2000L).show();
                }

                cancelPay();
                finish();
            }
        } else if (requestCode == REQUEST_CODE_XY) {
            // Here a non-null Intent whose extras Bundle is null matches neither branch below, so
            // the screen stays open and the fee is not cancelled.
            if (data == null) { // 当返回的数据为空时,表示用户取消了支付
                CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000L).show();

                cancelPay();
                finish();

            } else {
                Bundle bundle = data.getExtras();
                DebugLog.d(TAG, "onActivityResult() bundle = " + bundle);
                if (bundle != null) {
                    boolean isSuccessful = bundle.getBoolean("pay_success", false);
                    // 当isSuccessful为false代表支付失败
                    if (isSuccessful) {
                        CustomToast.makeText(this, "支付成功！", 2000L).show();

                        jumpToOrderList(this);
                    } else {
                        // If O2oMpayActivity gives a failure message, it is shown. Otherwise the
                        // generic cancel text is used.
                        String message = bundle.getString("pay_result");
                        if (!TextUtils.isEmpty(message)) {
                            CustomToast.makeText(this, message, 2000L).show();

                        } else {
                            CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000L).show();
                        }

                        cancelPay();

                        finish();
                    }
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing CleannessActivity in the task and
     * removes the activities above it. The explicit finish also closes this screen when no such
     * instance exists.
     */
    private static void jumpToOrderList(Activity hostActivity) {
        Intent intent = new Intent(hostActivity, CleannessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        hostActivity.startActivity(intent);

        hostActivity.finish();
    }

    /**
     * Cancels by feesId, not orderNum. The reply is only logged, so a failed cancel is neither
     * retried nor shown to the user.
     */
    private void cancelPay() {
        CleannessRequest.cancelPay(this, feesId, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                DebugLog.d(TAG, "json = " + json);
            }
        });
    }
}
