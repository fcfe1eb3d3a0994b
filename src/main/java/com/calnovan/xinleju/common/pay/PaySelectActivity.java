/*
 * Lets the user pay one order through the upay, alipay or weixin channel, then finishes and opens
 * the order list. The order total, order number and pay number come from intent extras or from
 * saved state. A button tap picks a PayType, performPay asks the server for channel data, and the
 * attach string goes to the matching performPayBy method. Results come back as PayResult or
 * WxPayResult events, or through onActivityResult for the upay and O2oMpayActivity paths. Most
 * outcomes end in handlePaySuccess or cancelPay; each of these opens the order list and finishes
 * this activity.
 */
package com.calnovan.xinleju.common.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.business.shop2.Shop2Manager;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.pay.alipay.PayResult;
import com.calnovan.xinleju.common.pay.wxpay.CreateOrderPayResponse;
import com.calnovan.xinleju.common.pay.wxpay.TipWeixinNotInstalledDialog;
import com.calnovan.xinleju.common.pay.wxpay.WPayInfo;
import com.calnovan.xinleju.common.pay.wxpay.WxPay;
import com.calnovan.xinleju.common.pay.wxpay.WxPayResult;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * Registered on the default EventBus from onCreate to onDestroy, so its onEventMainThread methods
 * receive payment results posted elsewhere.
 */
public final class PaySelectActivity extends Activity implements View.OnClickListener {

    /**
     * These keys serve both as the launching intent's extra names and as the saved-state keys, so
     * renaming one changes both launch and restore.
     */
    public static final String KEY_TOTAL_PRICE = "total_price";

    public static final String KEY_ORDER_NUM = "order_num";

    public static final String KEY_ORDER_PAY_NO = "order_pay_no";

    private static final String TAG = PaySelectActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell the quick-pay SDK result (REQUEST_CODE_PAY)
     * from the O2oMpayActivity result (REQUEST_CODE_XY), so the two must differ.
     */
    private static final int REQUEST_CODE_PAY = 230;

    private static final int REQUEST_CODE_XY = 231;

    private static final String MSG_TEXT_CANCELED = "您取消了支付！";

    /**
     * Always shows two decimals: a total of 12.5 is shown as ¥12.50 and 8 as ¥8.00.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    /**
     * Stays 0 when the extra is missing. It is used only for display and for forwarding to
     * O2oMpayActivity.
     */
    private double total_price;

    private String order_num;

    private String order_pay_no;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing all three values lets onCreate restore them from this bundle when the activity
        // is recreated, instead of reading the intent again.
        outState.putDouble(KEY_TOTAL_PRICE, total_price);
        outState.putString(KEY_ORDER_NUM, order_num);
        outState.putString(KEY_ORDER_PAY_NO, order_pay_no);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus holds a reference to each registered subscriber, which is why onDestroy has the
        // matching unregister.
        EventBus.getDefault().register(this);

        // On a first start the values come from the intent; on recreation the saved bundle wins.
        // With a null intent the values keep their defaults: 0 and two nulls.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                total_price = intent.getDoubleExtra(KEY_TOTAL_PRICE, 0);
                order_num = intent.getStringExtra(KEY_ORDER_NUM);
                order_pay_no = intent.getStringExtra(KEY_ORDER_PAY_NO);
            }
        } else {
            total_price = savedInstanceState.getDouble(KEY_TOTAL_PRICE);
            order_num = savedInstanceState.getString(KEY_ORDER_NUM);
            order_pay_no = savedInstanceState.getString(KEY_ORDER_PAY_NO);
        }
        DebugLog.d(TAG, "total_price = " + total_price);
        DebugLog.d(TAG, "order_num = " + order_num);
        DebugLog.d(TAG, "order_pay_no = " + order_pay_no);

        setContentView(R.layout.pay_select_layout);

        // The header's left action cancels the order, the same as the back key.
        new HeaderUtils(new AQuery(this), "在线支付")
                .setLeftText("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelPay();
                    }
                });
        TextView sum_tv = (TextView) findViewById(R.id.sum_id);
        sum_tv.setText("¥" + FORMAT.format(total_price));

        findViewById(R.id.upay_btn_id).setOnClickListener(this);
        findViewById(R.id.wxpay_btn_id).setOnClickListener(this);
        findViewById(R.id.alipay_btn_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An unrecognised view id falls back to alipay.
        PayType payType = PayType.alipay;
        switch (v.getId()) {
            case R.id.upay_btn_id:
                payType = PayType.upay;
                break;
            case R.id.wxpay_btn_id:
                payType = PayType.weixin;
                break;
            case R.id.alipay_btn_id:
                payType = PayType.alipay;
                break;

            default:
                break;
        }
        performPay(payType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void performPay(final PayType payType) {
        // The callback dismisses this dialog first, so every branch below runs with the dialog
        // closed.
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "准备中");
        // PayType does not override toString, so the channel is sent as the constant's name: upay,
        // alipay or weixin.
        PayRequest.createOrderPayByType(this, payType.toString(), order_pay_no, order_num,
                new AjaxCallback<CreateOrderPayResponse>() {
                    @Override
                    public void callback(String url, CreateOrderPayResponse createOrderPayResponse, AjaxStatus status) {
                        super.callback(url, createOrderPayResponse, status);
                        DebugLog.d(TAG, "return cause by createOrderPayResponse =" + createOrderPayResponse);
                        progressDialog.dismiss();
                        // A null response is treated as failure: a generic message, then the order
                        // is cancelled.
                        if (createOrderPayResponse == null) {
                            DebugLog.d(TAG, "return cause by createOrderPayResponse == null");
                            CustomToast.makeText(PaySelectActivity.this, "支付失败", 3500).show();
                            cancelPay();
                        } else {
                            String msg = createOrderPayResponse.getMsg();
                            // Every failure branch below reuses the server's message; when it is
                            // empty, a generic text is shown instead.
                            if (TextUtils.isEmpty(msg)) {
                                msg = "支付失败";
                            }
                            // Here a code of 0 is treated as failure, and any other code goes on
                            // to the payload checks.
                            if (createOrderPayResponse.getCode() == 0) {
                                DebugLog.d(TAG, "return cause by createOrderPayResponse.getCode() == 0");
                                CustomToast.makeText(PaySelectActivity.this, msg, 3500).show();
                                cancelPay();
                            } else {
                                CreateOrderPayResponse.DataEntity dataEntity = createOrderPayResponse.getData();
                                if (dataEntity == null) {
                                    DebugLog.d(TAG, "return cause by dataEntity == null");
                                    CustomToast.makeText(PaySelectActivity.this, msg, 3500).show();
                                    cancelPay();
                                } else {
                                    // The attach field holds the channel payload. It is passed as
                                    // a raw string to alipay and parsed as JSON for weixin and
                                    // upay.
                                    String info = dataEntity.getAttach();
                                    if (TextUtils.isEmpty(info)) {
                                        DebugLog.d(TAG, "return cause by TextUtils.isEmpty(info)");
                                        CustomToast.makeText(PaySelectActivity.this, msg, 3500).show();
                                        cancelPay();
                                    } else {
                                        switch (payType) {
                                            case upay:
                                                performPayByUpay(dataEntity, info);
                                                break;
                                            case alipay:
                                                performPayByAlipay(dataEntity, info);
                                                break;
                                            case weixin:
                                                performPayByWeixin(dataEntity, info);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void performPayByAlipay(CreateOrderPayResponse.DataEntity dataEntity, String info) {
        // Nothing comes back from this call, so the outcome has to reach the activity another way,
        // such as the PayResult handler below.
        Alipay alipay = new Alipay();
        alipay.pay(this, info);
    }

    private void performPayByWeixin(CreateOrderPayResponse.DataEntity dataEntity, String info) {
        try {
            Gson gson = new Gson();
            // Malformed JSON throws and goes to the catch block. A null parse result is handled as
            // failure in the same way.
            WPayInfo wPayInfo = gson.fromJson(info, WPayInfo.class);
            if (wPayInfo == null) {
                CustomToast.makeText(this, "支付失败！", 3500).show();
                cancelPay();
            } else {
                // When the app is missing, a tip dialog is shown, and the order is cancelled only
                // when the dialog is dismissed, so the user reads the tip before the activity
                // finishes.
                if (WxPay.isWXAppInstalled(this)) {
                    // When sending succeeds, nothing more happens here; the WxPayResult handler
                    // below ends the flow.
                    boolean isSuccess = WxPay.sendPayReq(this, wPayInfo);
                    if (!isSuccess) {
                        CustomToast.makeText(this, "支付失败！", 3500).show();
                        cancelPay();
                    }
                } else {
                    TipWeixinNotInstalledDialog dialog = new TipWeixinNotInstalledDialog(this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelPay();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "performPayByUpay()", e);
            CustomToast.makeText(this, "支付失败！", 3500).show();
            cancelPay();
        }
    }

    private void performPayByUpay(CreateOrderPayResponse.DataEntity dataEntity, String info) {
        try {
            Gson gson = new Gson();
            CreatePayOrderResult createPayOrderResult = gson.fromJson(info, CreatePayOrderResult.class);
            // If agreePay is true, the flow goes to O2oMpayActivity; otherwise the quick-pay SDK
            // is launched with the trade number. Both report through onActivityResult under
            // different request codes. A null parse result throws here and the catch turns it into
            // a failure.
            if (createPayOrderResult.agreePay) {
                launchPayOrderActivity(createPayOrderResult);
            } else {
                String uuid = GlobalConstants.getUserUUID();
                // Dashes are removed before the UUID is used as the SDK user id, so ab-12-cd
                // becomes ab12cd. A null UUID throws and is caught below as a failure.
                uuid = uuid.replace("-", "");
                UmpayQuickPay.requestPayWithBind(this, createPayOrderResult.tradeNo, uuid, null, null,
                        new UmpPayInfoBean(), REQUEST_CODE_PAY);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "performPayByUpay()", e);
            CustomToast.makeText(this, "支付失败！", 3500).show();
            cancelPay();
        }
    }

    private void launchPayOrderActivity(CreatePayOrderResult createPayOrderResult) {
        Intent intent = new Intent(this, O2oMpayActivity.class);
        Bundle bundle = new Bundle();
        // These extra names, including the spelling totlePrice, must match the keys the receiving
        // activity reads.
        bundle.putSerializable("mytrade", createPayOrderResult);
        bundle.putDouble("totlePrice", total_price);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_XY);
    }

    /**
     * Status 9000 is a success and 8000 leaves the activity open. Any other status, null included,
     * cancels the order.
     */
    public void onEventMainThread(PayResult payResult) {
        DebugLog.d(TAG, "onEventMainThread() payResult = " + payResult);
        String statusCode = payResult.getResultStatus();

        if (TextUtils.equals(statusCode, "9000")) {
            handlePaySuccess();
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (!TextUtils.equals(statusCode, "8000")) {
                cancelPay();
            }
        }
    }

    /**
     * Any status other than WxPay.STATUS_CODE_SUCCEED cancels the order.
     */
    public void onEventMainThread(WxPayResult wxPayResult) {
        DebugLog.d(TAG, "onEventMainThread() wxPayResult = " + wxPayResult);
        if (wxPayResult.getStatusCode() == WxPay.STATUS_CODE_SUCCEED) {
            handlePaySuccess();
        } else {
            cancelPay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d(TAG, "onActivityResult() data = " + data);
        // A null result intent from the SDK is handled as a user cancel.
        if (requestCode == REQUEST_CODE_PAY) {
            if (data == null) {
                CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000).show();
                cancelPay();
                return;
            }
            String umpResultMessage = data.getStringExtra("umpResultMessage");
            String umpResultCode = data.getStringExtra("umpResultCode");
            String orderId = data.getStringExtra("orderId");
            DebugLog.d(TAG, "umpResultMessage = " + umpResultMessage);
            DebugLog.d(TAG, "umpResultCode = " + umpResultCode);
            DebugLog.d(TAG, "orderId = " + orderId);
            // 0000 is a success. 1001 and 1002 get their own messages, and any other code cancels
            // with no message shown.
            if ("0000".equals(umpResultCode)) {
                handlePaySuccess();
            } else {
                if ("1001".equals(umpResultCode)) {
                    CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000).show();
                } else if ("1002".equals(umpResultCode)) {
                    CustomToast.makeText(this, "您输入的信息有误，请重新操作！", 2000).show();
                }
                cancelPay();
            }
        } else if (requestCode == REQUEST_CODE_XY) {
            if (data == null) {
                CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000).show();
                cancelPay();
            } else {
                Bundle bundle = data.getExtras();
                DebugLog.d(TAG, "onActivityResult() bundle = " + bundle);
                if (bundle != null) {
                    boolean status = bundle.getBoolean("pay_success", false);
                    if (status) {
                        handlePaySuccess();
                    } else {
                        String message = bundle.getString("pay_result");
                        if (!TextUtils.isEmpty(message)) {
                            CustomToast.makeText(this, message, 2000).show();
                        } else {
                            CustomToast.makeText(this, MSG_TEXT_CANCELED, 2000).show();
                        }
                        cancelPay();
                    }
                }
            }
        }
    }

    /**
     * The cancel request's reply is only logged. The activity opens the order list and finishes
     * without waiting for that reply.
     */
    private void cancelPay() {
        PayRequest.cancelPay(this, order_num, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                DebugLog.d(TAG, "json = " + json);
            }
        });
        // Argument 1 here differs from the 2 that handlePaySuccess passes, so each outcome opens
        // the order list differently.
        Shop2Manager.launchShoppingOrderList(this, 1);
        finish();
    }

    private void handlePaySuccess() {
        CustomToast.makeText(this, "支付成功！", 3500).show();
        // Tells the server about the payment with the fixed value "01", the pay number and the
        // order number. The reply is only logged, and the activity finishes without waiting for
        // it.
        PayRequest.payCallBackForClient(this, "01", order_pay_no, order_num, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                DebugLog.d(TAG, "json = " + json);
            }
        });
        Shop2Manager.launchShoppingOrderList(this, 2);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always cancels the order and consumes the event, so leaving this screen by
        // back always sends a cancel. Other keys get the default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            cancelPay();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
