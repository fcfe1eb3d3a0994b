/*
 * Builds the shop module's HTTP requests for item listings, categories, comments, likes, orders
 * and payment. queryPayOrder and createPayOrder pass their parameters straight to
 * AndroidQueryRequest, using the payment server URL from MainApplication's config,
 * GlobalConstants.token and a caller-supplied AjaxCallback. Every other method creates an
 * XyreO2oApi with a relative path and sets the HTTP method and any query, form or JSON body. It
 * then hands the configured BaseProtocol back to the caller, which decides when to run it; the
 * response is read as the class passed to the constructor. The class keeps no state beyond a log
 * tag and cannot be instantiated.
 */
package com.calnovan.xinleju.business.shop;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.shop.entity.ShopingCommentListResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingListResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingPraiseResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingResponse;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategoryResponse;
import com.calnovan.xinleju.business.shop.entity.ShoppingComment;
import com.calnovan.xinleju.business.shop.entity.ShoppingCreate;
import com.calnovan.xinleju.business.shop.entity.WPayCallbackEntity;
import com.calnovan.xinleju.business.shop.entity.WPayInfoResponse;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.OrderCreate;
import com.calnovan.xinleju.common.bean.o2o.OrderCreateResponse;
import com.calnovan.xinleju.common.bean.o2o.OrderDetailResponse;
import com.calnovan.xinleju.common.bean.o2o.OrderListResponse;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 商店请求纯java类
 * 
 */
public final class ShopRequest {
    
    /**
     * Private so the class only holds static request builders.
     */
    private ShopRequest() {
    }
    
    /**
     * Log tag, the simple class name "ShopRequest", used by the argument checks in createShop and
     * getShopDetail.
     */
    private static final String TAG = ShopRequest.class.getSimpleName();
    
    /**
     * 查询订单支付状态
     * 
     * @param context
     * @param order_num
     * @param callback
     */
    public static void queryPayOrder(Context context, String order_num, AjaxCallback<String> callback) {
    	// 查询订单需要的参数
		List<BasicNameValuePair> ClientParam = new ArrayList<BasicNameValuePair>();   
			// sysId is fixed here, while createPayOrder takes it from its caller; orderId carries
			// the order number to look up.
			ClientParam.add(new BasicNameValuePair("sysId", "100001")); 
      		ClientParam.add(new BasicNameValuePair("orderId", order_num)); 
        	StringBuilder sb=new StringBuilder();
     		// The path is appended to the payment base URL with no separator, so the configured
     		// base must end in "/" for "ump/queryOrder" to form a valid path.
     		sb.append(MainApplication.getInstance().getConfig().getServerURLPayment()).append("ump/queryOrder");
     		// GET with the parameters as query values plus the token; the response reaches
     		// callback as a raw String, with no parsing.
     		AndroidQueryRequest.asyncGet(context,sb.toString(), GlobalConstants.token, ClientParam, String.class, callback);
    }
    
    /**
     * 创建支付订单
     */
    public static void createPayOrder(Context context,String userId,String orderId,String orderDesc,String notifyUrl,long amount,long orderDate,String sysId,AjaxCallback<CreatePayOrderResult> callback) {
    	// 请求参数
        List<BasicNameValuePair> ClientParam = new ArrayList<BasicNameValuePair>();   
	        // Eight form fields; six come from the arguments, and expireTime is the only one fixed
	        // in this method.
	        ClientParam.add(new BasicNameValuePair("userId", userId));   
	        ClientParam.add(new BasicNameValuePair("orderId", orderId));   
	        ClientParam.add(new BasicNameValuePair("orderDesc", orderDesc));   
	        ClientParam.add(new BasicNameValuePair("notifyUrl", notifyUrl));   
	        // Numbers become strings by concatenation, so an amount of 1500 is sent as "1500" and
	        // orderDate as its decimal digits.
	        ClientParam.add(new BasicNameValuePair("amount", amount+""));   
	        // expireTime is always "24" and callers have no way to change it.
	        ClientParam.add(new BasicNameValuePair("expireTime", "24"));   
	        ClientParam.add(new BasicNameValuePair("orderDate", orderDate+""));   
	        ClientParam.add(new BasicNameValuePair("sysId", sysId));  
        StringBuilder sb=new StringBuilder();
        // Uses the same payment base URL as queryPayOrder, with the path "ump/createOrder".
        sb.append(MainApplication.getInstance().getConfig().getServerURLPayment()).append("ump/createOrder");
        // Sent as a form POST rather than a query, and the reply is parsed into
        // CreatePayOrderResult before it reaches callback.
        AndroidQueryRequest.asyncPostForm(context,sb.toString(), GlobalConstants.token, ClientParam, CreatePayOrderResult.class, callback);
    }
    
    /**
     * 发布商家闲置
     * @param shoppingCreate
     * @return
     */
    public static BaseProtocol<O2oResponse> createShop(ShoppingCreate shoppingCreate){
    	// METHOD_POST is the same method used by the other create and submit calls in this class.
    	BaseProtocol<O2oResponse> protocol=new XyreO2oApi<O2oResponse>(
                O2oResponse.class)
                .method(AQuery.METHOD_POST)
                .url("shopping/shoppings");
        // An empty token is only logged; the request is still built and returned.
        if(TextUtils.isEmpty(GlobalConstants.token)){
            DebugLog.e(TAG, "getCampaignList parm error");
        }
        // A default Gson writes ShoppingCreate with its field names as keys, such as goods_name
        // and my_price, and leaves out null fields. The dates go out as the strings the
        // ShoppingCreate constructor made.
        Gson gson=new Gson();
        String json=gson.toJson(shoppingCreate);
        protocol.postString(json, "UTF-8", "application/json");
        return protocol;
    }   
    
    /**
     * 获取商家闲置列表
     * @return
     */
    public static BaseProtocol<ShopingListResponse> getShopingList1(){
    	// Same endpoint and method as getShopingList; the only difference is the extra
    	// path_type=merchant parameter.
    	BaseProtocol<ShopingListResponse> protocol=new XyreO2oApi<ShopingListResponse>(
    			ShopingListResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/shoppings");
    	protocol.params("path_type", "merchant");
    	return protocol;
    }
    
    /**
     * 获取商家闲置列表
     * @return
     */
    public static BaseProtocol<ShopingListResponse> getShopingList(){
        // No parameters are set, so the request fetches the endpoint's default listing.
        BaseProtocol<ShopingListResponse> protocol=new XyreO2oApi<ShopingListResponse>(
                ShopingListResponse.class)
                .method(AQuery.METHOD_GET)
                .url("shopping/shoppings");
        return protocol;
    }
    
    /**
     * 获取商家闲置详情
     * @param uuid
     * @return
     */
    public static BaseProtocol<ShopingResponse> getShopDetail(String uuid){
    	BaseProtocol<ShopingResponse> protocol=new XyreO2oApi<ShopingResponse>(
    			ShopingResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/shoppings/"+uuid);
    	// The URL is already built before this check, so an empty uuid is only logged and the path
    	// ends in "shopping/shoppings/". A null uuid would give "shopping/shoppings/null".
    	if(TextUtils.isEmpty(uuid)){
    		DebugLog.e(TAG, "getShopDetail parm error");
    	}
        return protocol;
    }
    
    /**
     * 修改商圈闲置管理状态
     * @param shoppingUuid 商家闲置id
     * @param audit_status	新的状态
     * @return
     */
    public static BaseProtocol<O2oResponse> updateShoppingStatus(long shoppingUuid,String audit_status){
    	// PUT to the item's own path; for example, uuid 12 gives "shopping/shoppings/12".
    	BaseProtocol<O2oResponse> protocol=new XyreO2oApi<O2oResponse>(
    			O2oResponse.class)
    			.method(AQuery.METHOD_PUT)
    			.url("shopping/shoppings/"+shoppingUuid);
    	// Sends audit_status as a one-key JSON body through postJsonMap.
    	protocol.postJsonMap("audit_status", audit_status);
        return protocol;
    }
    /**
     * 获取商家闲置分类
     * @return
     */
    public static BaseProtocol<ShoppingCategoryResponse> getShoppingCategories(){
    	// GET with no parameters; the reply's data is a ShoppingCategoryList holding
    	// category_list.
    	BaseProtocol<ShoppingCategoryResponse> protocol=new XyreO2oApi<ShoppingCategoryResponse>(
    			ShoppingCategoryResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/shoppingCategories");
        return protocol;
    }
    
    /**
     * 获取商家闲置分类列表
     * @return
     */
    public static BaseProtocol<ShopingListResponse> getShoppingCategorieList(int category_uuid){
    	BaseProtocol<ShopingListResponse> protocol;
    	// An id of 0 fetches the plain list. Any other id switches to METHOD_POST with a form body,
    	// so 3 sends "category_uuid=3".
    	if(category_uuid==0){
    		protocol=new XyreO2oApi<ShopingListResponse>(
    				ShopingListResponse.class)
    				.method(AQuery.METHOD_GET)
    				.url("shopping/shoppings");
    	}else{
    		protocol=new XyreO2oApi<ShopingListResponse>(
    				ShopingListResponse.class)
    				.method(AQuery.METHOD_POST)
    				.url("shopping/shoppings");
			protocol.postString("category_uuid="+category_uuid,"UTF-8","application/x-www-form-urlencoded");  
    	}
    	
        return protocol;
    }
    
    /**
     * 新增订单
     * @param ordercreate
     * @return
     */
    public static BaseProtocol<OrderCreateResponse> addShoppingOrder(OrderCreate ordercreate){
    	BaseProtocol<OrderCreateResponse> protocol=new XyreO2oApi<OrderCreateResponse>(
    			OrderCreateResponse.class)
    			.method(AQuery.METHOD_POST)
    			.url("shopping/orders");
    	// A default Gson serializes the OrderCreate into the JSON body, using the object's field
    	// names as keys.
    	Gson gson=new Gson();
    	String json=gson.toJson(ordercreate);
    	protocol.postString(json, "UTF-8", "application/json");  
        return protocol;
    }
    
    
    /**
     * 获取微信预订单信息
     * @param orderId
     * @return
     */
    public static BaseProtocol<WPayInfoResponse> getPayInfo(String orderId,String pay_type) {
    	// Both values go into the query string exactly as given. For example, orderId "A1" and
    	// pay_type "P" give "shopping/orders/getTradeNo?order_num=A1&pay_type=P".
    	BaseProtocol<WPayInfoResponse> protocol=new XyreO2oApi<WPayInfoResponse>(
    			WPayInfoResponse.class)
				.method(AQuery.METHOD_GET)
                .url("shopping/orders/getTradeNo?order_num="+orderId+"&pay_type="+pay_type);
        return protocol;
    }
    
    /**
     * 支付完成通知服务器
     * @param orderId
     * @param retCode
     * @param pay_type 支付类型
     * @return
     */
    public static BaseProtocol<WPayCallbackEntity> payCallBack(String orderId,String retCode ,String pay_type) {
    	BaseProtocol<WPayCallbackEntity> protocol=new XyreO2oApi<WPayCallbackEntity>(
    			WPayCallbackEntity.class)
    			.method(AQuery.METHOD_POST)
    			.url("shopping/orders/payCallBackForWx");
        // params takes names and values in alternating order; four pairs are sent here, and retMsg
        // is always blank.
        protocol.params("orderId",orderId,
        		"retCode", retCode,
        		"pay_type",pay_type,
        		"retMsg", "");
        return protocol;
    }
    
    /**
     * 查看订单详情
     * @param orderId
     * @return
     */
    public static BaseProtocol<OrderDetailResponse> checkOrderDetail(long orderId) {
    	// GET on the order's own path; for example, orderId 42 gives "shopping/orders/42".
    	BaseProtocol<OrderDetailResponse> protocol=new XyreO2oApi<OrderDetailResponse>(
    			OrderDetailResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/orders/"+orderId);
        return protocol;
    }
    
    /**
     * 更改订单状态
     * @param uuid 订单id
     * @param order_status 目标状态
     * @return
     */
    public static BaseProtocol<O2oResponse> updateOrderStatus(long uuid,String order_status) {
    	BaseProtocol<O2oResponse> protocol=new XyreO2oApi<O2oResponse>(O2oResponse.class)
    			.method(AQuery.METHOD_PUT)
                .url("shopping/orders/"+uuid);
    	// The JSON body is built by concatenation, so order_status "DONE" gives
    	// {"order_status":"DONE"}. The value is inserted exactly as passed.
    	protocol.postString("{"+"\"order_status\":"+"\""+order_status+"\""+"}", "utf-8", "application/json");
        return protocol;
    }
    
    /**
     * 商圈闲置订单列表
     */
    public static BaseProtocol<OrderListResponse> getShoppingOrder(){
    	// Lists orders with no filter; getSuccessShoppingOrder differs only by adding payStatus.
    	BaseProtocol<OrderListResponse> protocol=new XyreO2oApi<OrderListResponse>(
    			OrderListResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/orders");
    	return protocol;
    }
    
    /**
     * 支付成功的商圈闲置订单列表
     */
    public static BaseProtocol<OrderListResponse> getSuccessShoppingOrder(){
    	// Same endpoint family as getShoppingOrder, with the path "byPayStatus" and payStatus
    	// fixed to PAY_SUCCESS.
    	BaseProtocol<OrderListResponse> protocol=new XyreO2oApi<OrderListResponse>(
    			OrderListResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/orders/byPayStatus")
    			.params("payStatus", "PAY_SUCCESS");
    	return protocol;
    }
    
    /**
     * 商品点赞和获取是否点赞
     */
    public static BaseProtocol<ShopingPraiseResponse> shoppingPraise(String uuid){
    	// No body is set; "?favour" is appended to the item path, for example
    	// "shopping/shoppings/7?favour". The reply's data is a ShoppingPraise carrying like_count.
    	BaseProtocol<ShopingPraiseResponse> protocol=new XyreO2oApi<ShopingPraiseResponse>(
    			ShopingPraiseResponse.class)
    			.method(AQuery.METHOD_POST)
    			.url("shopping/shoppings/"+uuid+"?favour");
    	return protocol;
    }
    
    /**
     * 提交评论
     */
    public static BaseProtocol<O2oResponse> shoppingComment(ShoppingComment shoppingComment){
    	BaseProtocol<O2oResponse> protocol=new XyreO2oApi<O2oResponse>(
    			O2oResponse.class)
    			.method(AQuery.METHOD_POST)
    			.url("shopping/shoppingComments");
    	// Gson skips static fields by default, so only the comment's instance fields become JSON
    	// keys and serialVersionUID is left out.
    	Gson gson=new Gson();
    	String json=gson.toJson(shoppingComment);
    	protocol.postString(json, "UTF-8", "application/json");
    	return protocol;
    }
    /**
     * 获取商品评论
     */
    public static BaseProtocol<ShopingCommentListResponse> getShoppingComments(int uuid){
    	// GET on the item path with "?comment" appended; for example, uuid 7 gives
    	// "shopping/shoppings/7?comment".
    	BaseProtocol<ShopingCommentListResponse> protocol=new XyreO2oApi<ShopingCommentListResponse>(
    			ShopingCommentListResponse.class)
    			.method(AQuery.METHOD_GET)
    			.url("shopping/shoppings/" + uuid+"?comment");
    	return protocol;
    }
    /**
     * 取消支付的订单
     */
    public static BaseProtocol<O2oResponse> cancleOrder(String uuid){
    	// POST with no body to "shopping/orders/{uuid}/cancelPay"; uuid is a String here, while
    	// the other order methods take a long.
    	BaseProtocol<O2oResponse> protocol=new XyreO2oApi<O2oResponse>(
    			O2oResponse.class)
    			.method(AQuery.METHOD_POST)
    			.url("shopping/orders/" + uuid+"/cancelPay");
    	return protocol;
    }
    /**
     * 查询订单交易信息接口 
     */
    public static BaseProtocol<ShopingCommentListResponse> getTradeStatus(int shopingId){
		// GET with "?tradeQuery" on the order path; the reply is parsed as
		// ShopingCommentListResponse, the same type getShoppingComments uses.
		BaseProtocol<ShopingCommentListResponse> protocol=new XyreO2oApi<ShopingCommentListResponse>(ShopingCommentListResponse.class)
				  .method(AQuery.METHOD_GET)
				  .url("shopping/orders/"+shopingId+"?tradeQuery");
    	return protocol;
    }
}
