/*
 * Builds the version-check URL once, when the class loads, and sends the requests UpdateManager
 * uses. requestUpdateInfo issues a GET with the global token and no extra parameters and parses
 * the reply into UpdateInfo. asyncDownload passes a download straight to XUtilsRequest.
 */
package com.calnovan.xinleju.business.update;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;
import com.calnovan.xinleju.framework.net.XUtilsRequest;
import com.calnovan.xinleju.framework.util.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 版本验证
 */
public final class UpdateRequest {

    /**
     * The server O2O URL plus port 8080. It must stay declared above the static block that reads
     * it.
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    private static final String BASE_URL = new StringBuilder().append(MainApplication.getInstance().getConfig()
            .getServerURLO2O()).append(":8080/").toString();
    private static final String URL;

    static {
        StringBuilder urlBuilder = new StringBuilder();
        // The query sends the platform, this app's version name and a fixed pVersion of 1.0.1.
        // Because it is built once, later changes to the config or the version are not picked up.
        urlBuilder.append(BASE_URL).append("index/checkversion?userAgent=Android&version=").append(Environment
                .getInstance()
                .getMyVersionName()).append
                ("&pVersion=" + "1.0" +
                ".1");
        URL = urlBuilder.toString();
    }

    private UpdateRequest() {
    }

    public static void requestUpdateInfo(Context context, AjaxCallback<UpdateInfo> callback) {
        List<BasicNameValuePair> params = new ArrayList<>();
        AndroidQueryRequest.asyncGet(context, URL, GlobalConstants.token, params, UpdateInfo.class, callback);
    }

    public static void asyncDownload(String url, String desFilePath, RequestCallBack<File>
            requestCallBack) {
        XUtilsRequest.asyncDownload(url, desFilePath, requestCallBack);
    }

}
