/*
 * Builds requests against the payment server, plus a form post for a bank-card binding page, and
 * can report each parsed response to a listener. Each static factory creates a UmpApi for a
 * response class, sets the HTTP method, url and parameters, and returns it to the caller to run.
 * getRootUrl takes the payment server base from the app config. transform handles every parsed
 * result: it logs the url and raw body, then passes the object to the TransformCallback if that
 * listener is still reachable.
 */
package com.calnovan.xinleju.common.pay;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.p2p.bean.BindCardResponse;
import com.calnovan.xinleju.common.bean.o2o.PayResponse;

import java.io.File;
import java.lang.ref.WeakReference;

public class UmpApi<T> extends BaseProtocol<T> {

    private static final String TAG = "UmpApi";

    /**
     * The varargs go to BaseProtocol unchanged.
     */
    public UmpApi(Class<T> classType, int... args) {
        super(classType, args);
    }

    public interface TransformCallback {
        void transformCallBack(Object obj);
    }

    /**
     * Held weakly so this request does not keep the listener alive. Once the listener is
     * collected, callbacks stop without any error.
     */
    private WeakReference<TransformCallback> transformCallback;

    @Override
    protected String getRootUrl() {
        return MainApplication.getInstance().getConfig().getServerURLPayment();
    }

    /**
     * Replaces any earlier listener. Passing null makes get() return null, so no callback fires.
     */
    public void setTransformCallback(TransformCallback callback) {
        transformCallback = new WeakReference<TransformCallback>(callback);
    }

    @Override
    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        TransformCallback callbacks = null;
        if (transformCallback != null) {
            callbacks = transformCallback.get();
        }
        Log.d(TAG, "url=" + url);
        // The raw body is decoded with the platform default charset for this log line only; the
        // encoding argument is not applied to it.
        Log.i(TAG, "[prot " + type + "] return: " + new String(data));
        if (callbacks != null) {
            // The body is parsed once, and the same object goes to the listener and is then
            // returned, so the callback runs before the caller gets the result.
            T obj = super.transform(url, type, encoding, data, status);
            callbacks.transformCallBack(obj);
            return obj;
        } else {
            return super.transform(url, type, encoding, data, status);
        }
    }

    private static int limit = 0;
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A GET with token, tradeNo and userId parameters. It only builds the protocol and returns it.
     */
    public static BaseProtocol<PayResponse> sendSMSForChockCode(String user_id, String trade_no, String mtoken) {
        BaseProtocol<PayResponse> protocol = new UmpApi<PayResponse>(PayResponse.class).method(AQuery.METHOD_GET).url(
                "ump/sendSM");
        protocol.params("token", mtoken);
        protocol.params("tradeNo", trade_no);
        protocol.params("userId", user_id);
        return protocol;
    }

    public static BaseProtocol<PayResponse> okAndPay(String user_id, String trade_no, String mtoken,
            String verify_code) {
        // Takes the same three parameters as sendSMSForChockCode, plus verifyCode.
        BaseProtocol<PayResponse> protocol = new UmpApi<PayResponse>(PayResponse.class).method(AQuery.METHOD_GET).url(
                "ump/confirmPay");
        protocol.params("userId", user_id);
        protocol.params("tradeNo", trade_no);
        protocol.params("token", mtoken);
        protocol.params("verifyCode", verify_code);
        return protocol;
    }

    public static BaseProtocol<File> getBindBankcardHtml5(BindCardResponse result) {
        // The url is result.url and result.path joined with no separator added, so one of them
        // must supply the slash. A null postParams throws at the first field read below.
        BaseProtocol<File> protocol = new UmpApi<File>(File.class).method(AQuery.METHOD_POST).url(
                result.url + result.path);
        setParam(protocol, "sourceV", result.sourceV);
        setParam(protocol, "account_name", result.postParams.account_name);
        setParam(protocol, "card_id", result.postParams.card_id);
        setParam(protocol, "charset", result.postParams.charset);
        setParam(protocol, "identity_code", result.postParams.identity_code);
        setParam(protocol, "identity_type", result.postParams.identity_type);
        setParam(protocol, "is_open_fastPayment", result.postParams.is_open_fastPayment);
        setParam(protocol, "mer_date", result.postParams.mer_date);
        setParam(protocol, "mer_id", result.postParams.mer_id);
        setParam(protocol, "notify_url", result.postParams.notify_url);
        setParam(protocol, "order_id", result.postParams.order_id);
        setParam(protocol, "res_format", result.postParams.res_format);
        setParam(protocol, "ret_url", result.postParams.ret_url);
        setParam(protocol, "service", result.postParams.service);
        setParam(protocol, "sign_type", result.postParams.sign_type);
        setParam(protocol, "user_id", result.postParams.user_id);
        setParam(protocol, "version", result.postParams.version);
        setParam(protocol, "sign", result.postParams.sign);
        return protocol;
    }

    /**
     * Null values are skipped, so absent fields are left out of the form.
     */
    private static BaseProtocol setParam(BaseProtocol<File> protocol, String key, Object value) {
        if (value != null) {
            protocol.params(key, value);
        }
        return protocol;
    }
}
