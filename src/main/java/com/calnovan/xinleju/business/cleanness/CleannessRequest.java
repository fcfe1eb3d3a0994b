/*
 * Static builders for the cleaning-service HTTP calls. Each method builds its parameters or JSON
 * body, appends a path to BASE_URL from O2ORequest, and passes the global token. It also names the
 * class the reply is parsed into and wraps the caller's callback with attachCommonHeader before
 * handing off to AndroidQueryRequest. List queries and payOrder use GET, order creation and
 * comments use JSON POST, and the WeiXin payment calls and cancelPay use form POST. State changes
 * use PUT. Results come back only through the callback.
 */
package com.calnovan.xinleju.business.cleanness;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.cleanness.entity.CommentOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.CreateOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.PayOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.PutOrderStateResult;
import com.calnovan.xinleju.business.cleanness.entity.RequestCleanerListResult;
import com.calnovan.xinleju.business.cleanness.entity.RequestCommentListResult;
import com.calnovan.xinleju.business.cleanness.entity.RequestOrderListResult;
import com.calnovan.xinleju.business.cleanness.entity.WeiXinPayOrderResult;
import com.calnovan.xinleju.common.O2ORequest;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class CleannessRequest extends O2ORequest {

    private static final String TAG = CleannessRequest.class.getSimpleName();

    /**
     * Path used by getOrders, postOrder and payOrder, and the prefix for updateOrderState.
     */
    private static final String WEB_CONTEXT_CLEANER_ORDERS = "cleaner/cleanerOrders";

    /**
     * Paging keys shared by the list calls; page numbers and sizes are sent as decimal strings.
     */
    private static final String KEY_PAGE_NUM = "page_num";

    private static final String KEY_PAGE_SIZE = "page_size";

    private CleannessRequest() {}

    public static void cleanerFees(Context context, String communityId,
            AjaxCallback<String> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("community_id", communityId));

        // The reply is handed over as a raw String rather than a parsed entity, so the caller must
        // parse it.
        AndroidQueryRequest.asyncGet(context, BASE_URL + "cleaner/cleanerFees",
                GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    public static void getAvailableCleaners(Context context, String beginTime, int serviceDuration,
            int pageNum, int pageSize, AjaxCallback<RequestCleanerListResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // begin_time is sent exactly as the caller formatted it; the int arguments become decimal
        // strings, e.g. a duration of 2 becomes "2".
        params.add(new BasicNameValuePair("begin_time", beginTime));
        params.add(new BasicNameValuePair("service_duration", Integer.toString(serviceDuration)));
        params.add(new BasicNameValuePair(KEY_PAGE_NUM, Integer.toString(pageNum)));
        params.add(new BasicNameValuePair(KEY_PAGE_SIZE, Integer.toString(pageSize)));

        AndroidQueryRequest
                .asyncGet(context, BASE_URL + "cleaner/cleaners",
                        GlobalConstants.token, params, RequestCleanerListResult.class,
                        attachCommonHeader(callback));
    }

    public static void getMyCleaners(Context context, int pageNum, int pageSize,
            AjaxCallback<RequestCleanerListResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The empty-valued "my" pair is what sets this GET apart from getAvailableCleaners, which
        // uses the same cleaner/cleaners path.
        params.add(new BasicNameValuePair("my", ""));
        params.add(new BasicNameValuePair(KEY_PAGE_NUM, Integer.toString(pageNum)));
        params.add(new BasicNameValuePair(KEY_PAGE_SIZE, Integer.toString(pageSize)));

        AndroidQueryRequest
                .asyncGet(context, BASE_URL + "cleaner/cleaners",
                        GlobalConstants.token, params, RequestCleanerListResult.class,
                        attachCommonHeader(callback));
    }

    public static void getComments(Context context, String cleanerUuid, int pageNum, int pageSize,
            AjaxCallback<RequestCommentListResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("cleaner_uuid", cleanerUuid));
        params.add(new BasicNameValuePair(KEY_PAGE_NUM, Integer.toString(pageNum)));
        params.add(new BasicNameValuePair(KEY_PAGE_SIZE, Integer.toString(pageSize)));

        AndroidQueryRequest.asyncGet(context, BASE_URL + "cleaner/cleanerOrderComments",
                GlobalConstants.token, params, RequestCommentListResult.class,
                attachCommonHeader(callback));
    }

    public static void getOrders(Context context, int pageNum, int pageSize,
            AjaxCallback<RequestOrderListResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Apart from paging, only the token goes with this request.
        params.add(new BasicNameValuePair(KEY_PAGE_NUM, Integer.toString(pageNum)));
        params.add(new BasicNameValuePair(KEY_PAGE_SIZE, Integer.toString(pageSize)));

        AndroidQueryRequest.asyncGet(context, BASE_URL + WEB_CONTEXT_CLEANER_ORDERS,
                GlobalConstants.token, params, RequestOrderListResult.class,
                attachCommonHeader(callback));
    }

    public static void postOrder(Context context, String beginTime, int serviceDuration,
            String cleanerUuid, AjaxCallback<CreateOrderResult> callback) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("begin_time", beginTime);
            // service_duration is placed in the JSON as a string, whereas commentOrder puts
            // star_level in as a number.
            jsonObject.put("service_duration", Integer.toString(serviceDuration));

            JSONObject childJson = new JSONObject();
            // The cleaner is nested as an object holding its uuid, not sent as a flat field.
            childJson.put("uuid", cleanerUuid);
            jsonObject.put("cleaner", childJson);

            AndroidQueryRequest.asyncPostJson(context, BASE_URL + WEB_CONTEXT_CLEANER_ORDERS,
                    GlobalConstants.token, jsonObject.toString(), CreateOrderResult.class,
                    attachCommonHeader(callback));
        } catch (Exception ex) {
            // An exception while building or sending is only logged; this method does not call the
            // callback itself in that case.
            DebugLog.e(TAG, "postOrder()", ex);
        }
    }

    public static void payOrder(Context context, String orderNum,
            AjaxCallback<PayOrderResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Same path and verb as getOrders; the empty "pay" pair and order_num are what set this
        // request apart, and the reply is parsed as PayOrderResult.
        params.add(new BasicNameValuePair("pay", ""));
        params.add(new BasicNameValuePair("order_num", orderNum));

        AndroidQueryRequest.asyncGet(context, BASE_URL + WEB_CONTEXT_CLEANER_ORDERS,
                GlobalConstants.token, params, PayOrderResult.class, attachCommonHeader(callback));
    }

    // 微信支付
    public static void payOrderWithWeiXin(Context context, String orderId,
            AjaxCallback<WeiXinPayOrderResult> callback) {

        List<BasicNameValuePair> params = new ArrayList<>();
        // Form POST carrying only the order id; the reply is parsed as WeiXinPayOrderResult.
        params.add(new BasicNameValuePair("orderId", orderId));

        AndroidQueryRequest.asyncPostForm(context, BASE_URL + "cleaner/cleanerOrders/payOrder",
                GlobalConstants.token, params, WeiXinPayOrderResult.class, attachCommonHeader(callback));
    }

    public static void weiXinPayCallback(Context context, String orderId,
            AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The token is sent twice, as the merPriv field and as the request's token argument;
        // retCode, source and retMsg are fixed values.
        params.add(new BasicNameValuePair("merPriv", GlobalConstants.token));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("retCode", "01"));
        params.add(new BasicNameValuePair("source", "1"));
        params.add(new BasicNameValuePair("retMsg", ""));

        AndroidQueryRequest.asyncPostForm(context, BASE_URL + "cleaner/cleanerOrders/payCallBack",
                GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    public static void updateOrderState(Context context, String orderUuid, String state,
            AjaxCallback<PutOrderStateResult> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The state is sent both as a form field and in the query string after the order's uuid,
        // e.g. cleaner/cleanerOrders/<orderUuid>?cleaner_order_status=<state>.
        params.add(new BasicNameValuePair("cleaner_order_status", state));

        AndroidQueryRequest.asyncPutForm(context, BASE_URL + WEB_CONTEXT_CLEANER_ORDERS + "/"
                        + orderUuid + "?cleaner_order_status=" + state, GlobalConstants.token, params,
                PutOrderStateResult.class, attachCommonHeader(callback));
    }

    public static void commentOrder(Context context, String cleanerOrderUuid, String content,
            int starLevel, AjaxCallback<CommentOrderResult> callback) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cleaner_order_uuid", cleanerOrderUuid);
            jsonObject.put("content", content);
            // star_level goes into the JSON as a number, unchanged from the int argument.
            jsonObject.put("star_level", starLevel);

            AndroidQueryRequest.asyncPostJson(context, BASE_URL + "cleaner/cleanerOrderComments",
                    GlobalConstants.token, jsonObject.toString(), CommentOrderResult.class,
                    attachCommonHeader(callback));
        } catch (Exception ex) {
            DebugLog.e(TAG, "commentOrder()", ex);
        }
    }

    // 取消支付
    public static void cancelPay(Context context, String orderId, AjaxCallback<String> callback) {
        // The form body is empty; the order id travels only in the path, e.g.
        // cleaner/cleanerOrders/<orderId>/cancelPay.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        AndroidQueryRequest.asyncPostForm(context, BASE_URL + "cleaner/cleanerOrders" + "/"
                + orderId + "/cancelPay", GlobalConstants.token, params, String.class,attachCommonHeader(callback));
    }

}
