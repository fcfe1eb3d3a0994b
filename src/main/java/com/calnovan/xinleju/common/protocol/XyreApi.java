/*
 * Request wrapper for the SSO server's versioned API: each instance roots its URL at the
 * configured SSO server, puts /v1/ before every path, and sends the saved token as an
 * Authorization header when one exists. Responses pass through transform, which logs them and
 * broadcasts an auth failure on HTTP 401. It then lets the base class parse the body and hands the
 * result to a callback if one is still alive.
 */
package com.calnovan.xinleju.common.protocol;

import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.common.event.AuthFailEvent;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public final class XyreApi<T> extends BaseProtocol<T> {

    private final static String TAG = "XyreApi";
    /**
     * Held weakly, so a pending request does not keep its callback's owner alive; once that owner
     * is collected, transform skips the callback.
     */
    private WeakReference<TransformCallback> transformCallback;

    public interface TransformCallback {
        public void transformCallBack(Object object);
    }

    public XyreApi(Class<T> type, int... estimatedDuration) {
        super(type, estimatedDuration);
        // The token is read once, at construction, so a request built before login goes out
        // without this header.
        if (!TextUtils.isEmpty(GlobalConstants.token))
            headers("Authorization", GlobalConstants.token);

    }

    @Override
    protected String getRootUrl() {
        return MainApplication.getInstance().getConfig().getServerURLSSO();
    }


    @Override
    public BaseProtocol<T> url(String path) {
        // For example url("user/info") becomes "/v1/user/info" under the SSO root.
        return super.url("/" + "v1" + "/" + path);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T transform(String url, Class<T> type, String encoding,
                           byte[] data, AjaxStatus status) {
        TransformCallback transformCallback;
        if (this.transformCallback != null) {
            transformCallback = this.transformCallback.get();
        } else {
            transformCallback = null;
        }

        DebugLog.d(TAG, "url=" + url + " status=" + status.getCode());
        DebugLog.i(TAG, "[prot " + type + "] return: " + new String(data));
        // Sticky posting keeps the event available to subscribers that register after this
        // response arrives.
        if (status.getCode() == 401) {
            EventBus.getDefault().postSticky(new AuthFailEvent());
        }
        if (transformCallback != null) {
            T t = super.transform(url, type, encoding, data, status);
            transformCallback.transformCallBack(t);
            return t;
        } else {
            return super.transform(url, type, encoding, data, status);
        }

    }

}
