/*
 * Builds and sends the home-screen GET requests (modules, home info, paged ads, community switch
 * and the splash advert) through AndroidQueryRequest.asyncGet, each with the global token, a
 * response class to parse into and the caller's callback. Every URL is BASE_URL plus a path. Four
 * of the five methods first read the shared GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID.
 * When it is non-empty, they put it on the callback as a target_community_id header. That header
 * has to be added before asyncGet is called, because the callback is what carries it into the
 * request. The class has only static methods and a private constructor, so it is never
 * instantiated.
 */
package com.calnovan.xinleju.business.index;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.index.entity.IndexAdsResponse;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse;
import com.calnovan.xinleju.business.index.entity.IndexModulesResponse;
import com.calnovan.xinleju.business.splashadvertise.AdvertiseResponse;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class IndexRequest {

    private IndexRequest() {}

    private static final String TAG = IndexRequest.class.getSimpleName();
    private static final String BASE_URL = new StringBuilder()
            .append(MainApplication.getInstance().getConfig().getServerURLO2O())
            .append(":8080/").toString();

    public static void getIndexModules(Context mContext, AjaxCallback<IndexModulesResponse> callback) {
        // 首页请求可以带这个字段 切换小区使用
        if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
            // The header is stored on the callback object itself, so the same callback reused for
            // another call still carries it.
            callback.header("target_community_id", "" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        }
        // Passes null as the parameter list because this endpoint takes only the header and token.
        AndroidQueryRequest.asyncGet(
                mContext,
                new StringBuilder().append(BASE_URL).append("index/modules").toString(),
                GlobalConstants.token,
                null,
                IndexModulesResponse.class,
                callback);
    }

    public static void getIndexInfo(Context mContext, AjaxCallback<IndexInfoResponse> callback) {
        // 首页请求带这个字段 切换小区使用
        if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
            callback.header("target_community_id", "" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        }
        AndroidQueryRequest.asyncGet(
                mContext,
                new StringBuilder().append(BASE_URL).append("index/index").toString(),
                GlobalConstants.token,
                null,
                IndexInfoResponse.class,
                callback);
    }

    /**
     * The page values are turned into strings for the parameter list, so pagenum 2 and pagesize 10
     * go out as page_num "2" and page_size "10".
     */
    public static void getIndexAds(Context mContext, int pagenum, int pagesize, AjaxCallback<IndexAdsResponse> callback) {
        if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
            callback.header("target_community_id", "" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        }
        List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("page_num", "" + Integer.toString(pagenum)));
        param.add(new BasicNameValuePair("page_size", "" + Integer.toString(pagesize)));
        AndroidQueryRequest.asyncGet(
                mContext,
                new StringBuilder().append(BASE_URL).append("ad/ads").toString(),
                GlobalConstants.token,
                param,
                IndexAdsResponse.class,
                callback);
    }

    // 切换小区
    public static void changeCommunity(Context mContext,int target_community_id, AjaxCallback<IndexInfoResponse> callback) {
        // The header carries the community id currently stored in GlobalConstants, while the
        // parameter below carries the requested target, so both old and new ids reach the server
        // in one request.
        if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
            callback.header("target_community_id", "" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        }
        // The reply is parsed as IndexInfoResponse, the same type as getIndexInfo, so callers can
        // treat a switch result like a fresh home-info load.
        List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("target_community_id", "" + target_community_id));
        AndroidQueryRequest.asyncGet(
                mContext,
                new StringBuilder().append(BASE_URL).append("index/changeCommunity").toString(),
                GlobalConstants.token,
                param,
                IndexInfoResponse.class,
                callback);
    }

    // 广告页
    public static void getAdvertiseInfo(Context mContext, AjaxCallback<AdvertiseResponse> callback) {
        // Unlike the other four requests, this one adds no target_community_id header even when a
        // community id is stored.
        AndroidQueryRequest.asyncGet(
                mContext,
                new StringBuilder().append(BASE_URL).append("index/flash").toString(),
                GlobalConstants.token,
                null,
                AdvertiseResponse.class,
                callback);
    }
}
