/*
 * Protocol subclass for the payment server: requests go to the payment URL from the app config,
 * carry the login token as an Authorization header when one is set, and are parsed by
 * BaseProtocol's transform. createOrder and notifyP2pPayStatu each build a POST request with a
 * JSON body and return it to the caller. transform logs each reply and, if a TransformCallback
 * registered through setTransformCallback is still reachable, also passes it the parsed object.
 */
package com.calnovan.xinleju.common.pay;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.common.bean.o2o.AlipayInfo;
import com.calnovan.xinleju.common.bean.o2o.CreateOrder;
import com.calnovan.xinleju.common.bean.o2o.PayStatu;
import com.calnovan.xinleju.common.bean.o2o.PayStatuResponse;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class AlipayApi<T> extends BaseProtocol<T> {
    private static final String TAG = "AlipayApi";

    @Override
    protected String getRootUrl() {
        // Each call of this method reads the config again rather than caching the URL.
        return MainApplication.getInstance().getConfig().getServerURLPayment();
    }

    public AlipayApi(Class<T> type, int... options) {
        super(type, options);
        // The token is read once, when the request object is built; a null or empty token adds no
        // header.
        if (!TextUtils.isEmpty(GlobalConstants.token)) {
            headers("Authorization", GlobalConstants.token);
        }
    }

    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static int limit = 0;

    /**
     * Kept weakly, so a callback with no other strong reference can be collected and is then
     * silently skipped.
     */
    private WeakReference<TransformCallback> transformCallback;

    @Override
    public <T> T transform(String url, Class<T> type, String encoding,
                           byte[] data, AjaxStatus status) {
        TransformCallback callback = null;
        if (transformCallback != null) {
            callback = transformCallback.get();
        }
        Log.d(TAG, "url=" + url);
        Log.i(TAG, "[prot " + type + "] return: " + new String(data));
        if (callback != null) {
            // Parses once and hands the same object to the callback and to the caller.
            T t = super.transform(url, type, encoding, data, status);
            callback.transformCallBack(t);
            return t;
        }
        return super.transform(url, type, encoding, data, status);
    }

    public void setTransformCallback(TransformCallback transformCallback) {
        this.transformCallback = new WeakReference<TransformCallback>(
                transformCallback);
    }

    public interface TransformCallback {
        public void transformCallBack(Object response);
    }

    private static BaseProtocol setParam(BaseProtocol<File> ajax, String key,
                                         Object value) {
        if (value != null)
            ajax.params(key, value);
        return ajax;
    }

    public static BaseProtocol<AlipayInfo> createOrder(String body, String subject, String totalFee,
                                                        String userId, String orderId, String outNotifyUrl,
                                                        String merPriv) {
        BaseProtocol<AlipayInfo> ajax = new AlipayApi<>(AlipayInfo.class)
                .method(AQuery.METHOD_POST)
                .url("alipay/createOrder");
        // An empty token is only logged; the request is still built and returned, without the
        // Authorization header.
        if (TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getCampaignList parm error");
        }


        CreateOrder createOrder = new CreateOrder(body, subject, totalFee, userId, orderId, outNotifyUrl, merPriv);
        // The seven arguments go into a CreateOrder object that is posted as the JSON body.
        ajax.postJson(createOrder);
        return ajax;
    }


    public static BaseProtocol<PayStatuResponse> notifyP2pPayStatu(String userId, String outOrderId, String resultStatus) {
        BaseProtocol<PayStatuResponse> ajax = new AlipayApi<>(PayStatuResponse.class)
                .method(AQuery.METHOD_POST)
                .url("alipay/confirmPay");
        if (TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getCampaignList parm error");
        }

        // userId, outOrderId and resultStatus travel as a PayStatu JSON body to alipay/confirmPay,
        // parsed as PayStatuResponse.
        PayStatu payStatu = new PayStatu(userId, outOrderId, resultStatus);
        ajax.postJson(payStatu);
        return ajax;
    }
}
