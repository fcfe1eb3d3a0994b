/*
 * Builds, without sending, the request objects for the merchant and related endpoints. Each static
 * method starts an XyreO2oApi typed with the response class to parse into, sets the HTTP method
 * and relative url, adds query params or a JSON body, and returns the object. Callers such as the
 * category fragment attach an AjaxCallback and execute it themselves. Most methods read the shared
 * GlobalConstants.token only to log when it is empty, and return the request either way.
 * updateCallNum, getShopBalance and getHouseOwnerPhone skip that check.
 */
package com.calnovan.xinleju.business.around.merchant;

import android.text.TextUtils;

import com.androidquery.AQuery;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.around.merchant.entity.Merchant;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategoryListResponse;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantResponse;
import com.calnovan.xinleju.common.bean.o2o.AgreeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oShopBalanceResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oWuyePhoneInfo;
import com.calnovan.xinleju.common.bean.o2o.PostCreateMerchant;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class MerchantRequest {
    private static final String TAG = MerchantRequest.class.getSimpleName();

    /**
     * Private constructor: the class only holds static factory methods.
     */
    private MerchantRequest(){ }

    // 获取分类列表
    public static BaseProtocol<MerchantCategoryListResponse> getMerchantCategoryList(){
        // The category list takes no parameters, and the GET result is parsed as
        // MerchantCategoryListResponse.
        BaseProtocol<MerchantCategoryListResponse> request = new XyreO2oApi<MerchantCategoryListResponse>(MerchantCategoryListResponse.class).method(AQuery.METHOD_GET).url("merchant/merchantCategories");
        // An empty token is only logged; the request is still returned and can be executed.
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantCategoryList parm error");
        }
        return request;
    }
    
    // 根据分类获取商家
    public static BaseProtocol<MerchantListResponse> getMerchantList(long id){
        // The category id goes out as the category_uuid parameter.
        BaseProtocol<MerchantListResponse> request = new XyreO2oApi<MerchantListResponse>(MerchantListResponse.class).method(AQuery.METHOD_GET).url("merchant/merchants").params("category_uuid", id);
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantList parm error");
        }
        return request;
    }
    
    // 根据商户类别获取商家（根据是否上架，返回不同状态的商家信息）
    public static BaseProtocol<MerchantListResponse> getMerchantListByStatus(long id , boolean bSale){
        // bSale picks the status value: true sends MerchantStatus.ENABLE and false sends DISABLE,
        // alongside category_uuid. The url itself already carries the bystatus marker.
        BaseProtocol<MerchantListResponse> request = new XyreO2oApi<MerchantListResponse>(MerchantListResponse.class).method(AQuery.METHOD_GET).url("merchant/merchants?bystatus").params("status", bSale?Merchant.MerchantStatus.ENABLE:Merchant.MerchantStatus.DISABLE).params("category_uuid", id);
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantListByStatus parm error");
        }
        return request;
    }
    
    public static BaseProtocol<O2oResponse> createMerchant(long community_id , MerchantCategory merchant_category,String merchant_name,
            String merchant_description,String service_time,String phone,String address,String distance,String images){
        // Creating uses POST on the same path that getMerchantList reads with GET.
        BaseProtocol<O2oResponse> request = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("merchant/merchants");
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getCampaignList parm error");
        }
        // All arguments are packed, in their given order, into one PostCreateMerchant JSON body.
        request.postJson(new PostCreateMerchant(community_id, merchant_category, merchant_name, merchant_description, service_time, phone, address, distance, images));
        return request;
    }
    
    // 获取商户详情
    public static BaseProtocol<MerchantResponse> getMerchantDetail(long id){
        // The id is part of the path, e.g. id 42 gives merchant/merchants/42.
        BaseProtocol<MerchantResponse> request = new XyreO2oApi<MerchantResponse>(MerchantResponse.class).method(AQuery.METHOD_GET).url("merchant/merchants/" + id);
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantList parm error");
        }
        return request;
    }
    
    // 搜索商户
    public static BaseProtocol<MerchantListResponse> searchMerchant(String KeyWords) {
        // Search is a POST that sends the keyword as a parameter, not as a JSON body.
        BaseProtocol<MerchantListResponse> request = new XyreO2oApi<MerchantListResponse>(MerchantListResponse.class).method(AQuery.METHOD_POST).url("merchant/merchants?search").params("keyword", KeyWords);
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "searchMerchant parm error");
        }
        return request;
    }
    
    // 审核商户
    public static BaseProtocol<O2oResponse> auditMerchant(String id , boolean bEnable) {
        // The target merchant goes in the path as merchant/merchants/{id}?audit, sent with PUT.
        BaseProtocol<O2oResponse> request = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_PUT).url("merchant/merchants/" + id + "?audit");
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantList parm error");
        }
        // The body is a one-entry JSON map whose strings match the names of
        // Merchant.MerchantStatus, e.g. bEnable false sends merchant_status DISABLE.
        request.postJsonMap("merchant_status" , bEnable ? "ENABLE" : "DISABLE");
        return request;
    }

    // 赞商户
    public static BaseProtocol<AgreeResultResponse> agreeMerchant(String uuid) {
        // A like is a POST with no body on the merchant's favour action. The returned
        // AgreeResultResponse carries the like_count that the fragment shows afterwards.
        BaseProtocol<AgreeResultResponse> request = new XyreO2oApi<AgreeResultResponse>(AgreeResultResponse.class).method(AQuery.METHOD_POST).url("merchant/merchants/" + uuid + "?favour");
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantList parm error");
        }
        return request;
    }

    // 踩商户
    public static BaseProtocol<AgreeResultResponse> disagreeMerchant(String uuid) {
        // Mirrors agreeMerchant with the trample action; the fragment reads dislike_count from its
        // result.
        BaseProtocol<AgreeResultResponse> request = new XyreO2oApi<AgreeResultResponse>(AgreeResultResponse.class).method(AQuery.METHOD_POST).url("merchant/merchants/" + uuid + "?trample");
        if(TextUtils.isEmpty(GlobalConstants.token)) {
            DebugLog.e(TAG, "getMerchantList parm error");
        }
        return request;
    }
    
    // 拨打电话
    public static BaseProtocol<O2oResponse> updateCallNum(String uuid) {
        // Call counting sends the merchant uuid under the merchantCategories path with the call
        // action, and has no token check.
        BaseProtocol<O2oResponse> request = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_GET).url("merchant/merchantCategories/"+uuid+"?call");
        return request;
    }
    
    //余额查询
    public static BaseProtocol<O2oShopBalanceResponse> getShopBalance() {
        // The balance lookup has no parameters; unlike the merchant urls, this one starts with a
        // slash.
        BaseProtocol<O2oShopBalanceResponse> request = new XyreO2oApi<O2oShopBalanceResponse>(O2oShopBalanceResponse.class).method(AQuery.METHOD_GET).url("/shopping/shoppings?balance");
        return request;
    }
    //获取住户联系方式
    public static BaseProtocol<O2oWuyePhoneInfo> getHouseOwnerPhone(int comm_id , int room_id) {
        BaseProtocol<O2oWuyePhoneInfo> request = new XyreO2oApi<O2oWuyePhoneInfo>(O2oWuyePhoneInfo.class).method(AQuery.METHOD_GET).url("/property/owner/phone");
        // Both ids go into one params call as alternating name and value pairs.
        request.params( "comm_id", comm_id , "room_id", room_id);
        return request;
    }
    
}
