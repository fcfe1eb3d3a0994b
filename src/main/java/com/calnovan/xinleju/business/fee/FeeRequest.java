/*
 * Sends the property fee web requests. Each static method packs its arguments into name-value
 * pairs and passes them to AndroidQueryRequest, together with the inherited BASE_URL plus a
 * property/ endpoint path, the global token, a response type, and the callback wrapped by
 * attachCommonHeader. The calls are asynchronous, so results arrive only through the callback.
 * Queries use GET, while confirmPay and callBackFromMobile post a form.
 */
package com.calnovan.xinleju.business.fee;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.fee.entity.PayBillFeesResult;
import com.calnovan.xinleju.common.O2ORequest;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class FeeRequest extends O2ORequest {
    /**
     * The private constructor keeps the class static-only.
     */
    private FeeRequest() {
        // do nothing
    }

    /**
     * pageNum and pageSize are sent as decimal strings, so 2 and 20 become "2" and "20". The raw
     * response body reaches the callback as a String for the caller to parse.
     */
    public static void getDebts(Context ctx, String corpName, String roomId, int pageNum, int pageSize, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("corp_name", corpName));
        params.add(new BasicNameValuePair("room_id", roomId));
        params.add(new BasicNameValuePair("page_num", "" + pageNum));
        params.add(new BasicNameValuePair("page_size", "" + pageSize));
        AndroidQueryRequest.asyncGet(ctx, BASE_URL + "property/debts", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    /**
     * Sends the same parameters and paging as getDebts; only the endpoint path differs.
     */
    public static void getFees(Context ctx, String corpName, String roomId, int pageNum, int pageSize, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("corp_name", corpName));
        params.add(new BasicNameValuePair("room_id", roomId));
        params.add(new BasicNameValuePair("page_num", "" + pageNum));
        params.add(new BasicNameValuePair("page_size", "" + pageSize));
        AndroidQueryRequest.asyncGet(ctx, BASE_URL + "property/fees", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    /**
     * Also matches getDebts in its parameters, but targets the paid fees path.
     */
    public static void getFeesPaid(Context ctx, String corpName, String roomId, int pageNum, int pageSize, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("corp_name", corpName));
        params.add(new BasicNameValuePair("room_id", roomId));
        params.add(new BasicNameValuePair("page_num", "" + pageNum));
        params.add(new BasicNameValuePair("page_size", "" + pageSize));
        AndroidQueryRequest.asyncGet(ctx, BASE_URL + "property/feesPaid", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    /**
     * Takes no paging and sends only corp_name and room_id.
     */
    public static void getDebtsTotal(Context ctx, String corpName, String roomId, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("corp_name", corpName));
        params.add(new BasicNameValuePair("room_id", roomId));
        AndroidQueryRequest.asyncGet(ctx, BASE_URL + "property/debtsTotal", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    /**
     * The pay type key is camelCase (payType) while the other keys are snake_case, and each key
     * must match the server's name exactly. The response is parsed into PayBillFeesResult instead
     * of being passed on as a String.
     */
    public static void payBillFees(Context ctx, String payType, String corpName, String feeId, AjaxCallback<PayBillFeesResult> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("payType", payType));
        params.add(new BasicNameValuePair("corp_name", corpName));
        params.add(new BasicNameValuePair("fees_id", feeId));
        AndroidQueryRequest.asyncGet(ctx, BASE_URL + "property/payBillFees", GlobalConstants.token, params, PayBillFeesResult.class, attachCommonHeader(callback));
    }

    /**
     * Sends its values as a form POST rather than a query, passing the three trade numbers and the
     * sign unchanged.
     */
    public static void confirmPay(Context ctx, String outTradeNo, String tradeNo, String thirdTradeNo, String sign, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        params.add(new BasicNameValuePair("tradeNo", tradeNo));
        params.add(new BasicNameValuePair("thirdTradeNo", thirdTradeNo));
        params.add(new BasicNameValuePair("sign", sign));
        AndroidQueryRequest.asyncPostForm(ctx, BASE_URL + "property/confirmPay", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }

    /**
     * This form POST carries only fees_id.
     */
    public static void callBackFromMobile(Context ctx, String feeId, AjaxCallback<String> callback) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("fees_id", feeId));
        AndroidQueryRequest.asyncPostForm(ctx, BASE_URL + "property/callBackFromMobile", GlobalConstants.token, params, String.class, attachCommonHeader(callback));
    }
}
