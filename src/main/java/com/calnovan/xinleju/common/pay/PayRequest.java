/*
 * Static helpers for the shop server's payment calls: creating a pay record for an order,
 * cancelling an order's payment and reporting a client-side payment result. Each posts
 * asynchronously to BASE_URL plus a mall path with the global token, wraps the caller's callback
 * through attachCommonHeader and returns nothing, so results only reach the callback.
 */
package com.calnovan.xinleju.common.pay;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.common.O2ORequest;
import com.calnovan.xinleju.common.pay.wxpay.CreateOrderPayResponse;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * o2o支付服务
 */
public final class PayRequest extends O2ORequest {
    private static final String TAG = PayRequest.class.getSimpleName();

    /**
     * Resolved once when the class is first loaded, so the application config must be ready by
     * then and later config changes are not picked up.
     */
    private static final String BASE_URL = MainApplication.getInstance().getConfig().getURLShopBase();

    /**
     * Private so the class is used only through its static methods.
     */
    private PayRequest() {
    }

    /**
     * 根据订单号生成支付 交易号
     *
     * @param type     支付类型
     * @param payNo    支付交易号
     * @param orderNum 订单号
     */
    public static void createOrderPayByType(Context context, String type, String payNo, String orderNum,
                                            AjaxCallback<CreateOrderPayResponse> callback) {
        // Any exception from building the JSON or starting the request is logged and swallowed;
        // the caller gets no error signal here.
        try {
            JSONObject params = new JSONObject();
            params.put("pay_type", type);
            params.put("order_pay_no", payNo);
            params.put("order_num", orderNum);

            AndroidQueryRequest.asyncPostJson(context,
                    BASE_URL + "mall/createOrderPayByType.do",
                    GlobalConstants.token,
                    params.toString(),
                    CreateOrderPayResponse.class,
                    attachCommonHeader(callback));

        } catch (Exception e) {
            DebugLog.e(TAG, "createOrderPayByType()", e);
        }
    }

    /**
     * 取消订单的支付
     * @param orderNum 订单号
     */
    public static void cancelPay(Context context, String orderNum, AjaxCallback<String> callback){
        // A null or empty order number sends nothing and never calls the callback.
        if(TextUtils.isEmpty(orderNum)){
            DebugLog.e(TAG, "order_num == null , don`t cancel Pay");
        }else {

            // Sent as a form field, unlike the other two calls, which post JSON.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("order_num", orderNum));

            AndroidQueryRequest.asyncPostForm(context,
                    BASE_URL + "mall/cancelPay.do", GlobalConstants.token,
                    params, String.class, attachCommonHeader(callback));
        }
    }


    /**
     * 上报第三方支付的结果
     * @param result 第三方支付的结果
     * @param payNo 支付订单交易号
     * @param orderNum 订单号
     */
    public static void payCallBackForClient(Context context, String result, String payNo, String orderNum, AjaxCallback<String> callback){
        try{

            // The outcome string goes under resultCode, while the ids keep the snake_case keys
            // used by createOrderPayByType.
            JSONObject params = new JSONObject();
            params.put("resultCode", result);
            params.put("order_pay_no", payNo);
            params.put("order_num", orderNum);

            AndroidQueryRequest.asyncPostJson(context,
                    BASE_URL + "mall/payCallBackForClient.do",
                    GlobalConstants.token,
                    params.toString(),
                    String.class,
                    attachCommonHeader(callback));

        } catch (Exception e) {
            DebugLog.e(TAG, "payCallBackForClient()", e);
        }
    }
}
