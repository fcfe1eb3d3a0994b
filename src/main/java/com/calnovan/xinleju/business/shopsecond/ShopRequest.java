/*
 * Reads three base addresses from the application config and builds the shop-data request.
 * getShopData sends one asynchronous GET carrying a community_id parameter and the global token,
 * and has AndroidQueryRequest turn the reply into a MyShopResponse for the given callback; the
 * getters return the stored addresses.
 */
package com.calnovan.xinleju.business.shopsecond;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shop 网络请求类
 */
public final class ShopRequest {

    /**
     * These static finals are set when the class is initialized, so the MainApplication instance
     * and its config must already exist before any member here is first used.
     */
    private static final String BASEURLH5 = MainApplication.getInstance().getConfig().getShopSecondHTML5Url();

    private static final String BASE_URL = MainApplication.getInstance().getConfig().getAppSecondIndexBaseUrl();

    private static final String GOOD_LIST_BASE_URL = MainApplication.getInstance().getConfig().getShopSecondGoodsListHTML5Url();

    private ShopRequest() {
    }

    public static void getShopData(Context context, String community_id, AjaxCallback<MyShopResponse> mAjaxCallBack) {
        // 设置请求参数
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("community_id", community_id));
        // 调用 GET 方法
        AndroidQueryRequest.asyncGet(context, BASE_URL, GlobalConstants.token, params, MyShopResponse.class,
                mAjaxCallBack);
    }

    public static String getBaseHtml5URL() {
        return BASEURLH5;
    }

    public static String getBaseURL() {
        return BASE_URL;
    }

    public static String getGoodListBaseURL() {
        return GOOD_LIST_BASE_URL;
    }

}
