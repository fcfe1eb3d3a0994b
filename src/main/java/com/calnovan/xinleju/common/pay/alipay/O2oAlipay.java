/*
 * Fetches signed order data from the server and drives the Alipay SDK payment with it, then
 * reports the outcome back to the server. Callers fill the public string fields and call
 * getInfoAndAlipay. On an HTTP 200 reply whose code is SUCCESS, it hands payInfo to pay. pay runs
 * PayTask on a background thread and returns the result through mHandler. The handler posts a
 * PayResult to EventBus and shows a toast; on status 9000 it also calls PayStatuNotify, whose
 * callback finishes the hosting Activity. The context wrapped by aq is cast to Activity in several
 * places, so it must be one.
 */
package com.calnovan.xinleju.common.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.common.bean.o2o.AlipayInfo;
import com.calnovan.xinleju.common.bean.o2o.CreateOrder;
import com.calnovan.xinleju.common.bean.o2o.PayStatuResponse;
import com.calnovan.xinleju.common.pay.AlipayApi;
import com.calnovan.xinleju.common.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 支付宝SDK执行
 */
public class O2oAlipay {

    private CreateOrder myOrderInfo = new CreateOrder();
    /**
     * Request parameters for createOrder; userId and orderId are read again by PayStatuNotify, so
     * they must stay unchanged until the payment result returns.
     */
    public String orderId = "";
    public String body = "";
    public String subject = "";
    public String totalFee = "";
    public String userId = "";
    public String outNotifyUrl = "";
    public String merPriv = "";

    /**
     * Source of the context for every toast, and of the Activity used by PayTask and by finish().
     */
    private AQuery aq;
    /**
     * 标志位，支付成功为9000
     */
    static final String PAY_SUCCESS = "9000";

    /**
     * Values for Message.what that let mHandler tell a payment result from an account-check
     * result.
     */
    static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    public O2oAlipay(AQuery aquery) {
        aq = aquery;
    }

    /**
     * 调接口数据接口，得到支付信息并调用支付宝SDK执行支付
     */
    public void getInfoAndAlipay() {
        BaseProtocol<AlipayInfo> paySt = AlipayApi.createOrder(body, subject, totalFee, userId, orderId,
                outNotifyUrl, merPriv);
        paySt.callback(new AjaxCallback<AlipayInfo>() {
            @Override
            public void callback(String url, AlipayInfo Response,
                                 AjaxStatus status) {
                // Payment starts only on HTTP 200 with code SUCCESS and a non-empty payInfo; a
                // SUCCESS reply with empty payInfo ends with no toast and no payment.
                if (status.getCode() == 200) {
                    if (Response.code.equals("SUCCESS")) {
                        final String info = Response.payInfo;
                        if (!TextUtils.isEmpty(info)) pay(info);
                    } else {
                        ToastUtil.show(aq.getContext(), "接受订单信息失败");
                    }
                } else {
                    ToastUtil.show(aq.getContext(), "网络异常，请重试！");
                }
            }
        });

        paySt.execute(aq, -1L);
    }

    /**
     * 支付结果通知购买系统
     */
    public void PayStatuNotify(final boolean payStatu) {
        String result = "";
        // Any outcome other than success is sent as an empty result string; for example, payStatu
        // false sends "" rather than a failure code.
        if (payStatu)
            result = this.PAY_SUCCESS;
        BaseProtocol<PayStatuResponse> paySt = AlipayApi.notifyP2pPayStatu(userId, orderId, result);
        paySt.callback(new AjaxCallback<PayStatuResponse>() {
            @Override
            public void callback(String url, PayStatuResponse Response,
                                 AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (Response.code.equals("SUCCESS")) {
                        ToastUtil.show(aq.getContext(), "支付结果通知完成");
                    } else {
                        ToastUtil.show(aq.getContext(), "支付结果通知未完成");
                    }
                } else {
                    ToastUtil.show(aq.getContext(), "网络异常，请重试！");
                }
                // 页面结束
                Activity activity = (Activity) aq.getContext();
                // Every branch reaches this line, including network failure, so the screen closes
                // once the notification reply arrives.
                activity.finish();
            }
        });
        paySt.execute(aq, -1L);
    }

    /**
     * 调用支付宝SDK为Android的一段代码
     */
    public void pay(final String info) {
        // PayTask.pay returns only when the payment flow ends, so it runs off the calling thread
        // and the result is handed back through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) aq.getContext());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(info);

                // The raw result string travels as msg.obj, and SDK_PAY_FLAG routes it to the
                // PayResult branch.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * check whether the device has authentication alipay account.<br>
     * 查询终端设备是否存在支付宝认证账户
     */
    public void check(View v) {
        // Same threading pattern as pay; the Boolean answer is only shown as a toast by mHandler.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask((Activity) aq.getContext());
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object; toasts, EventBus posts and PayStatuNotify all run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    // Subscribers get the PayResult for every status, before any toast or server
                    // notification.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 通过EventBus接受支付结果
                    EventBus.getDefault().post(payResult);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, PAY_SUCCESS)) {
                        Toast.makeText(aq.getContext(), "支付成功", Toast.LENGTH_SHORT).show();

                        PayStatuNotify(true);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(aq.getContext(), "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(aq.getContext(),
                                    "支付失败", Toast.LENGTH_SHORT)
                                    .show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(aq.getContext(), "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

}
