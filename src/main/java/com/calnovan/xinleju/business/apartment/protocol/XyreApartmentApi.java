/*
 * Builds HTTP request objects for the housing service's esf API and logs and parses their replies.
 * Each static factory creates a XyreApartmentApi for one response bean class, sets POST and a
 * relative path, and usually adds a JSON body before returning it to the caller. Every instance
 * takes its host from the house server setting in the application config and prefixes paths with
 * the esf API root. It also adds the sso-token header if a token exists when it is constructed.
 * Replies pass through transform, which logs them and delegates parsing to BaseProtocol; if a
 * still-reachable callback was registered, that callback also gets the parsed object.
 */
package com.calnovan.xinleju.business.apartment.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.GreatProperties;
import com.calnovan.xinleju.business.apartment.bean.MyFriendDetail;
import com.calnovan.xinleju.business.apartment.bean.MyProperties;
import com.calnovan.xinleju.business.apartment.bean.MyRecommendProperties;
import com.calnovan.xinleju.business.apartment.bean.MyReserve;
import com.calnovan.xinleju.business.apartment.bean.PropertyAuditList;
import com.calnovan.xinleju.business.apartment.bean.PropertyManage;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.business.apartment.bean.PublishSale;
import com.calnovan.xinleju.business.apartment.bean.RecommendCreate;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.ReserveCreate;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouseList;
import com.calnovan.xinleju.business.apartment.bean.UpdateLease;
import com.calnovan.xinleju.business.apartment.bean.UpdateSale;
import com.calnovan.xinleju.business.apartment.bean.UserManagerList;

import java.lang.ref.WeakReference;

/**
 * @description 联络公寓网络请求
 */
public class XyreApartmentApi<T> extends BaseProtocol<T> {

	/**保存合作商详情地址*/
	public static final String serviceUrl = "http://www.house.example/new/html/2015/Relatedprotocol_0722/154.html" ;
	/**我要推荐地址*/
	public static final String recommendUrl = "http://www.house.example/new/html/2015/Relatedprotocol_0716/135.html" ;
	/**我要物业托管地址*/
	public static final String wuyetuoguanUrl = "http://www.house.example/new/html/2015/Relatedprotocol_0716/136.html" ;

	/**
	 * Hook that lets a caller see each parsed response of this request as a plain Object, in
	 * addition to the normal result.
	 */
	public interface TransformCallback {
		void transformCallBack(Object response);
	}

	private final static String TAG = "XyreApartmentApi";
	/**
	 * Held weakly so that registering a callback does not keep it alive; once it is collected,
	 * get() returns null and transform behaves as if none was set. Stays null until
	 * setTransformCallback is called.
	 */
	private WeakReference<TransformCallback> transformCallback;

	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The token is read once here, so a token set or changed after construction does not reach
	 * this request's headers; a null or empty token means no sso-token header at all.
	 */
	public XyreApartmentApi(Class<T> cls, int... types) {
		// types is passed through unchanged to BaseProtocol; the factories in this class pass
		// none.
		super(cls, types);
		if (!TextUtils.isEmpty(GlobalConstants.token)) {
			headers("sso-token", GlobalConstants.token);
		}
	}

	@Override
	protected String getRootUrl() {
		// Resolved from the application config each time it is called, rather than being fixed
		// when the object is built.
		return MainApplication.getInstance().getConfig().getServerURLHouse();
	}

	@Override
	public BaseProtocol<T> url(String id) {
		// Every relative path gets this prefix, e.g. url("index.tjson") hands
		// "/xinleju-web/api/esf/index.tjson" to BaseProtocol, so a path starting with a slash
		// would produce a double slash.
		return super.url("/xinleju-web/api/esf/" + id);
	}

	public void setTransformCallback(TransformCallback transformCallback) {
		// Only one callback is kept, and a later call replaces it; passing null stores a reference
		// whose get() returns null, which clears the hook.
		this.transformCallback = new WeakReference<TransformCallback>(transformCallback);
	}

	/**
	 * The method's own type parameter T hides the class's T, so the result type follows the type
	 * argument, not the class parameter.
	 */
	@Override
	public <T> T transform(String url, Class<T> type, String status, byte[] data, AjaxStatus as) {

		// _cb is read once per reply, so a callback collected before this point is skipped for
		// this reply.
		TransformCallback _cb = null;
		if (transformCallback != null) {
			_cb = transformCallback.get();
		}

		Log.d(TAG, "url=" + url);
		// new String(data) decodes with the platform default charset only for the log; it needs a
		// non-null body and logs the whole reply at info level.
		Log.i(TAG, "[prot " + type + "] return: " + new String(data));
		// Both branches parse exactly once through super.transform; the only difference is that
		// the callback sees the result before it is returned.
		if (_cb != null) {

			T rsp = super.transform(url, type, status, data, as);
			// The callback runs on whatever thread called transform; if it throws, rsp is not
			// returned.
			_cb.transformCallBack(rsp);
			return rsp;
		}
		return super.transform(url, type, status, data, as);

	}

	/**
	 * 用户编号
	 * 
	 * @param type
	 *            业务员:ywy / 中介：zj
	 * @param reserveId
	 *            预约编号
	 * @return
	 */
	public static BaseProtocol<BaseResponse> userManager(String type, String reserveId, String status) {
		// 单身用户预约管理审核审批通过
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("reserve/customerAudit.tjson")
				.postJsonMap("type", type, "reserveId", reserveId, "status", status);
		// The caller receives the request with POST, the customer audit path and a JSON map of
		// type, reserveId and status, in that key order.
		return p;
	}

	/**
	 * 单身用户预约管理审核审批列表数据获取
	 * 
	 * @param type
	 *            业务员:ywy / 中介：zj
	 * @return
	 */
	public static BaseProtocol<UserManagerList> getUserManagerList(String type, String status, String pageNum) {
		// 单身用户预约管理审核审批列表数据获取
		BaseProtocol<UserManagerList> p = new XyreApartmentApi<UserManagerList>(UserManagerList.class).method(AQuery.METHOD_POST).url("reserve/customerAuditList.tjson")
				.postJsonMap("type", type, "status", status, "pageNum", pageNum);
		// pageNum travels as a string, as in every paged call in this class.
		return p;
	}

	/**
	 * 房源信息
	 * 
	 * @param type
	 *            c : 公寓 b: 别墅
	 * @param priceMin
	 *            月租金 起始
	 * @param priceMax
	 *            月租金 结束
	 * @param apartmentOne
	 *            卧室数量
	 * @param meterSquareType
	 *            平米范围
	 * @param cityCode
	 *            城市代码
	 * @param regionId
	 *            区域编号
	 * @param sectionId
	 *            板块编号
	 * @param excludePropertyId
	 *            排除二手房，出租房 物业编号
	 * @param priceOrder
	 *            价格 排序，高：H 低：L
	 * @param pageNum
	 *            分页码
	 * @return
	 */
	public static BaseProtocol<SecondhandOrRentHouseList> getHouseList(String type, String priceMin, String priceMax, String apartmentOne, String meterSquareType, String cityCode,
			String regionId, String sectionId, String excludePropertyId, String priceOrder, String pageNum) {
		// The eleven filters go in one map of alternating key and value arguments, so adding a
		// filter means adding both strings in the right order; values are passed as given.
		BaseProtocol<SecondhandOrRentHouseList> p = new XyreApartmentApi<SecondhandOrRentHouseList>(SecondhandOrRentHouseList.class).method(AQuery.METHOD_POST).url("index.tjson")
				.postJsonMap("type", type, "priceMin", priceMin, "priceMax", priceMax, "apartmentOne", apartmentOne, "meterSquareType", meterSquareType, "cityCode", cityCode,
						"regionId", regionId, "sectionId", sectionId, "excludePropertyId", excludePropertyId, "priceOrder", priceOrder, "pageNum", pageNum);
		return p;
	}

	/**
	 * 出租房详情
	 * 
	 * @param propertyId
	 * @return
	 */
	public static BaseProtocol<RentHouseDetail> getRentHouseDetail(String propertyId) {
		// Unlike most paths here, this one ends in .json rather than .tjson; the detail is keyed
		// only by propertyId.
		BaseProtocol<RentHouseDetail> p = new XyreApartmentApi<RentHouseDetail>(RentHouseDetail.class).method(AQuery.METHOD_POST).url("infoLease.json").postJsonMap("propertyId", propertyId);
		return p;
	}

	/**
	 * 二手房详情
	 * 
	 * @param propertyId
	 * @return
	 */
	public static BaseProtocol<SecondhandHouseDetail> getSecondhandHouseDetail(String propertyId) {
		// Sale counterpart of getRentHouseDetail: the same single propertyId key, sent to
		// infoSale.json.
		BaseProtocol<SecondhandHouseDetail> p = new XyreApartmentApi<SecondhandHouseDetail>(SecondhandHouseDetail.class).method(AQuery.METHOD_POST).url("infoSale.json")
				.postJsonMap("propertyId", propertyId);
		return p;
	}

	/**
	 * 我的出售/出租房源列表
	 * 
	 * @param type
	 *            c:公寓；b:别墅
	 * @param pageNum
	 * @return
	 */
	public static BaseProtocol<MyProperties> getMyPropertiesList(String type, String pageNum) {
		// Sends the same two keys as getMyRecommendPropertiesList and getpropertyManageList; only
		// the path and the response bean differ.
		BaseProtocol<MyProperties> p = new XyreApartmentApi<MyProperties>(MyProperties.class).method(AQuery.METHOD_POST).url("myProperties.tjson")
				.postJsonMap("type", type, "pageNum", pageNum);
		return p;
	}

	/**
	 * 我的推荐房源列表数据
	 * 
	 * @param type
	 *            c:公寓；b:别墅
	 * @param pageNum
	 * @return
	 */
	public static BaseProtocol<MyRecommendProperties> getMyRecommendPropertiesList(String type, String pageNum) {
		BaseProtocol<MyRecommendProperties> p = new XyreApartmentApi<MyRecommendProperties>(MyRecommendProperties.class).method(AQuery.METHOD_POST).url("myRecommendProperties.tjson")
				.postJsonMap("type", type, "pageNum", pageNum);
		return p;
	}

	/**
	 * 我的预约房源列表数据
	 * 
	 * @param type
	 *            租房 公寓：c_lease，出售 公寓：c_sale 租房 别墅：b_lease，出售 别墅：b_sale
	 * @param reserveStatus
	 *            预约状态 未确定：N，已确认：Y，已取消：X
	 * @param pageNum
	 *            页码 从1开始
	 * @return
	 */
	public static BaseProtocol<MyReserve> getMyReserveList(String type, String reserveStatus, String pageNum) {
		// The type key takes the combined kind-and-deal values from the javadoc, such as c_lease;
		// reserveStatus filters the page.
		BaseProtocol<MyReserve> p = new XyreApartmentApi<MyReserve>(MyReserve.class).method(AQuery.METHOD_POST).url("reserve/myReserve.tjson")
				.postJsonMap("type", type, "reserveStatus", reserveStatus, "pageNum", pageNum);
		return p;
	}

	/**
	 * 业务经理对房源的审核
	 * 
	 * @param type
	 *            租房 公寓：c_lease，出售 公寓：c_sale 租房 别墅：b_lease，出售 别墅：b_sale
	 * @param recommendId
	 *            我的推荐编号
	 * @param auditStatus
	 *            审批状态(Y-审核通过，N-审核未通过)
	 * @param dismissedReasons
	 *            审批不通过原因
	 * @return
	 */
	public static BaseProtocol<BaseResponse> propertyAudit(String type, String recommendId, String auditStatus, String dismissedReasons) {
		// dismissedReasons is always put in the map, even when auditStatus is Y.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("recommend/propertyAudit.tjson")
				.postJsonMap("type", type, "recommendId", recommendId, "auditStatus", auditStatus, "dismissedReasons", dismissedReasons);
		return p;
	}

	/**
	 * 业务经理端审批列表数据获取
	 * 
	 * @param type
	 *            租房 公寓：c_lease，出售 公寓：c_sale 租房 别墅：b_lease，出售 别墅：b_sale
	 * @param auditStatus
	 *            审批状态 未审核：N，已通过：Y，已拒绝：X
	 * @param pageNum
	 *            页码 从1开始
	 * @return
	 */
	public static BaseProtocol<PropertyAuditList> getPropertyAuditList(String type, String auditStatus, String pageNum) {
		// Here auditStatus also accepts X, while the javadoc of propertyAudit lists only Y and N.
		BaseProtocol<PropertyAuditList> p = new XyreApartmentApi<PropertyAuditList>(PropertyAuditList.class).method(AQuery.METHOD_POST).url("recommend/propertyAuditList.tjson")
				.postJsonMap("type", type, "auditStatus", auditStatus, "pageNum", pageNum);
		return p;
	}

	/**
	 * 管理房源列表数据获取
	 * 
	 * @param type
	 *            c:公寓；b:别墅
	 * @param pageNum
	 *            页码 从1开始
	 * @return
	 */
	public static BaseProtocol<PropertyManage> getpropertyManageList(String type, String pageNum) {
		// Paged list with the same type and pageNum keys as the other list calls.
		BaseProtocol<PropertyManage> p = new XyreApartmentApi<PropertyManage>(PropertyManage.class).method(AQuery.METHOD_POST).url("propertyManage.tjson")
				.postJsonMap("type", type, "pageNum", pageNum);
		return p;
	}

	/**
	 * 发布出售公寓/别墅
	 * 
	 * @param publishSale
	 * @return
	 */
	public static BaseProtocol<BaseResponse> publishSale(PublishSale publishSale) {
		// 发布出售公寓
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("publishSale.tjson").postJson(publishSale);
		// The whole PublishSale object is handed to postJson instead of a key and value map, so
		// the body's keys are not listed in this class.
		return p;
	}

	/**
	 * 发布出租公寓/别墅
	 * 
	 * @param publishLease
	 * @return
	 */
	public static BaseProtocol<BaseResponse> publishLease(PublishLease publishLease) {
		// 发布出租公寓
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("publishLease.tjson").postJson(publishLease);
		// Same bean-based body as publishSale, sent to the lease path.
		return p;
	}

	/**
	 * 创建我的推荐
	 * 
	 * @param recommendCreate
	 * @return
	 */
	public static BaseProtocol<BaseResponse> recommendCreate(RecommendCreate recommendCreate) {
		// 创建推荐
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("recommend/create.tjson").postJson(recommendCreate);
		// Bean form; the overload below posts to the same path using eleven separate strings.
		return p;
	}

	/**
	 * Field-by-field form of recommendCreate that posts the same endpoint with an eleven-key JSON
	 * map, so callers do not need a RecommendCreate object.
	 */
	public static BaseProtocol<BaseResponse> recommendCreate(String type, String regionId, String apartmentOne, String apartmentTwo, String apartmentThree, String ownerName,
			String ownerTel, String buildingNo, String unitNo, String room, String leaseType) {
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("recommend/create.tjson")
				.postJsonMap("type", type, "regionId", regionId, "apartmentOne", apartmentOne, "apartmentTwo", apartmentTwo, "apartmentThree", apartmentThree, "ownerName", ownerName,
						"ownerTel", ownerTel, "buildingNo", buildingNo, "unitNo", unitNo, "room", room, "leaseType", leaseType);
		return p;
	}

	/**
	 * 创建房源预约
	 * 
	 * @param reserveCreate
	 * @return
	 */
	public static BaseProtocol<BaseResponse> reserveCreate(ReserveCreate reserveCreate) {
		// Bean form; the overload below sends the same path with five named keys.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("reserve/create.tjson").postJson(reserveCreate);
		return p;
	}

	/**
	 * Five-string form of reserveCreate that targets the same reserve/create.tjson path.
	 */
	public static BaseProtocol<BaseResponse> reserveCreate(String type, String propertyId, String customerName, String customerTel, String visitTime) {
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("reserve/create.tjson")
				.postJsonMap("type", type, "propertyId", propertyId, "customerName", customerName, "customerTel", customerTel, "visitTime", visitTime);
		return p;
	}

	/**
	 * 管理房源修改出租租房源
	 * 
	 * @param updateLease
	 * @return
	 */
	public static BaseProtocol<BaseResponse> updateLease(UpdateLease updateLease) {
		// Whole UpdateLease object goes to postJson; the response is only a BaseResponse.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("updateLease.tjson").postJson(updateLease);
		return p;
	}

	/**
	 * 修改出售二手房别墅房源
	 * 
	 * @param updateSale
	 * @return
	 */
	public static BaseProtocol<BaseResponse> updateSale(UpdateSale updateSale) {
		// Sale counterpart of updateLease, with the same bean-based body.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("updateSale.tjson").postJson(updateSale);
		return p;
	}

	/**
	 * 修改房源状态
	 * 
	 * @param type
	 *            租房 公寓：c_lease，出售 公寓：c_sale 租房 别墅：b_lease，出售 别墅：b_sale (推荐：c_recommend；推荐别墅：b_recommend)
	 * @param propertyId
	 *            房源编号
	 * @param status
	 *            房源状态 (正常：C,暂停：S，租用：L，失效：N)
	 * @param stopReason
	 *            暂停原因[1:资料有误,2:暂时租用,3:出售,4:租用,5:其他]
	 * @param auditStatus
	 *            房源审批状态
	 * @return
	 */
	public static BaseProtocol<BaseResponse> updateStatus(String type, String propertyId, String status, String stopReason, String auditStatus) {
		// All five keys are sent on every call, so stopReason and auditStatus go out even when
		// status is not S; this path also ends in .json.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("updateStatus.json")
				.postJsonMap("type", type, "propertyId", propertyId, "status", status, "stopReason", stopReason, "auditStatus", auditStatus);
		return p;
	}

	/**
	 * 置顶好房列表数据获取
	 * 
	 * @return
	 */
	public static BaseProtocol<GreatProperties> getGreatProperties( ) {
		// POST with no JSON body; only the method and the path are set.
		BaseProtocol<GreatProperties> p = new XyreApartmentApi<GreatProperties>(GreatProperties.class).method(AQuery.METHOD_POST).url("greatProperties.tjson" );
		return p;
	}
	/**
	 * 推送房源
	 * @param type	租房 公寓：c_lease，出售 公寓：c_sale 租房 别墅：b_lease，出售 别墅：b_sale
	 * @param propertyId  房源编号
	 * @return
	 */
	public static BaseProtocol<BaseResponse> pushProperty(String type , String propertyId ) {
		// Two-key map under the push/ path, with the same type values as the other combined-type
		// calls.
		BaseProtocol<BaseResponse> p = new XyreApartmentApi<BaseResponse>(BaseResponse.class).method(AQuery.METHOD_POST).url("push/pushProperty.tjson" )
				.postJsonMap("type", type , "propertyId", propertyId);
		return p;
	}
	
	/**
	 * 查看经纪人的推荐客户详情
	 * @param recommendid 	我的推荐编号Id
	 * @return
	 */
	public static BaseProtocol<MyFriendDetail> myRecommendUsrDetail(String recommendid) {
		// The key is spelled recommendid, all lowercase, and is sent exactly as written.
		BaseProtocol<MyFriendDetail> p = new XyreApartmentApi<MyFriendDetail>(MyFriendDetail.class).method(AQuery.METHOD_POST).url("broker/myRecommendUsrDetail.tjson" )
				.postJsonMap("recommendid", recommendid  );
		return p;
	}

}
