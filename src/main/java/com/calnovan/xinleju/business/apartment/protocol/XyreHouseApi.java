/*
 * Builds ready-to-send POST requests to the house service. Each static factory creates an
 * XyreHouseApi typed to its result bean, sets the method, prefixes the path through url(), and
 * attaches form params or a JSON body. The constructor adds the sso-token header when a token is
 * present, and getRootUrl supplies the host from the app config. transform logs each raw response,
 * lets BaseProtocol parse it, and then passes the parsed object to an optional TransformCallback
 * that is held only weakly.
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
import com.calnovan.xinleju.business.apartment.bean.GetNewHouse;
import com.calnovan.xinleju.business.apartment.bean.GetNewHouseRecommend;
import com.calnovan.xinleju.business.apartment.bean.GetNewHouseType;
import com.calnovan.xinleju.business.apartment.bean.HouseTypePicBean;
import com.calnovan.xinleju.business.apartment.bean.MyRecommentNewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.MyRenmaiBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseContacts;
import com.calnovan.xinleju.business.apartment.bean.NewHouseDetaiBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseInfoBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseRecommentBean;
import com.calnovan.xinleju.business.apartment.bean.ShareSDKBean;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XyreHouseApi<T> extends BaseProtocol<T>{
	
	private static final String TAG = "XyreHouseApi";
	
	/**
	 * Shared builder that reads and writes dates in the yyyy-MM-dd HH:mm:ss pattern.
	 */
	private static GsonBuilder gsonBuilder =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
	
    @Override
    protected String getRootUrl() {
        return MainApplication.getInstance().getConfig().getServerURLHouse();
    }
    
    /**
     * The token is read when the request is built, so a request created before
     * GlobalConstants.token is set carries no sso-token header. The type varargs go unchanged to
     * BaseProtocol.
     */
    public XyreHouseApi(Class<T> retClass, int... type) {
        super(retClass, type);
        if (!TextUtils.isEmpty(GlobalConstants.token)) {
            headers("sso-token", GlobalConstants.token);
        }
    }
    
    @Override
    public BaseProtocol<T> url(String url) {
        // Every relative path gets the service prefix, so "listings/listingsList.tjson" becomes
        // "/xinleju-web/api/listings/listingsList.tjson". A path that already has the prefix would
        // get it twice.
        return super.url("/xinleju-web/api/" +url);
    }
    
    /**
     * Held weakly so this request does not keep the callback's owner alive. Once it is collected,
     * transform acts as if no callback was ever set.
     */
    private WeakReference<TransformCallback> transformCallback;

	public void setTransformCallback(TransformCallback callback) {
		transformCallback = new WeakReference<TransformCallback> (callback);
	}
	
	@Override
	public  <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		TransformCallback callbacks = null;
		if (null != transformCallback) {
			callbacks = transformCallback.get();
		}
		
		Log.d(TAG, "url=" + url);
		// data must be non-null here, because it is turned into a String for logging with the
		// platform charset, not with encoding.
		Log.i(TAG, "[prot " + type + "] return: " + new String(data));
		Object ret = null;
		// Parsing is the same in both branches. The callback only sees the same object, possibly
		// null, that transform returns.
		if (null != callbacks) {
			ret = super.transform(url, type, encoding, data, status);
			callbacks.transformCallBack(ret);
		} else  {
			ret = super.transform(url, type, encoding, data, status);
		}
		return (T) ret;
		
	}
    
    /****************新房参数获取********************/
	
	/**
	 * 获取新房列表
	 * @param cityId
	 * @return
	 */
    public static BaseProtocol<NewHouseBean> getNewHouseList(String cityId) {
    	return new XyreHouseApi<NewHouseBean>(NewHouseBean.class)
				.method(AQuery.METHOD_POST).url("listings/firstListingsPage.tjson").params("cityId", cityId);
    }
    
    /**
     * 新房类型列表
     */
    public static BaseProtocol<NewHouseBean> getNewHouseTypeList(String typeId,String pageNum){
    	// Page requests send typeId and pageNum, with the remaining three GetNewHouseType fields
    	// as empty strings.
    	return new XyreHouseApi<NewHouseBean>(NewHouseBean.class).method(AQuery.METHOD_POST)
    			.url("listings/listingsList.tjson").postJson(new GetNewHouseType(typeId, pageNum,"","",""));
    }
    
    /**
     * 新房详情
     * @param houseid
     * @return
     */
    public static BaseProtocol<NewHouseDetaiBean> getNewHouseDetail(String houseid){
    	return new XyreHouseApi<NewHouseDetaiBean>(NewHouseDetaiBean.class).method(AQuery.METHOD_POST)
    			.url("listings/listingsDetails.tjson").postJson(new GetNewHouse(houseid));
    }
    
    /**
     * 新房基本信息
     * @param houseid
     * @return
     */
    public static BaseProtocol<NewHouseInfoBean> getNewHouseInfo(String houseid){
    	return new XyreHouseApi<NewHouseInfoBean>(NewHouseInfoBean.class).method(AQuery.METHOD_POST)
    			.url("listings/listingsInfo.tjson").postJson(new GetNewHouse(houseid));
    }
    
    /***
     * 新房户型图
     */
    public static BaseProtocol<HouseTypePicBean> getNewHouseTypePic(String houseid) {
    	return new XyreHouseApi<HouseTypePicBean>(HouseTypePicBean.class).method(AQuery.METHOD_POST)
    			.url("listings/getListingsTypePic.tjson").postJson(new GetNewHouse(houseid));
    }
    
    /*****
     * 推荐
     * @param selectedContat
     * @param uid
     * @param listingsId
     * @return
     */
    public static BaseProtocol<NewHouseRecommentBean> postRecommend(List<NewHouseContacts> selectedContat, String uid,String listingsId) {
    	// The body wraps only the selected contacts and listingsId.
    	return new XyreHouseApi<NewHouseRecommentBean>(NewHouseRecommentBean.class).method(AQuery.METHOD_POST)
    			.url("recommended/recommendedListings.tjson").postJson(new GetNewHouseRecommend(selectedContat,listingsId));
    }
    
    /**
     * A null or empty list yields "[]". One contact with name "A" and number " 138 " yields
     * [{"customerName":"A","customerTel":"138"}]. Only JSONException is caught, so a contact with
     * a null number stops the loop with an exception.
     */
    public String jsonJoinArr(ArrayList<NewHouseContacts> selectedContat) {
		JSONArray jsonarray = new JSONArray();

		try {
			if (selectedContat != null) {
				if (selectedContat.size()>0) {
					for (NewHouseContacts contact : selectedContat) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("customerName", contact.getName());
						jsonObj.put("customerTel", contact.getNumber().trim());
						jsonarray.put(jsonObj);
					}

				}
			}
		} catch (JSONException e) {
			// On a JSONException the entries added before the failure are still returned.
			DebugLog.e(TAG, "", e);
		}

		return jsonarray.toString();

	}
    
	/**
	 * 获取新房推荐列表信息
	 * @return
	 */
	public static BaseProtocol<NewHouseBean> getAmusementList() {
		// No parameters; only the endpoint and method are set.
		return new XyreHouseApi<NewHouseBean>(NewHouseBean.class)
				.method(AQuery.METHOD_POST).url("active/activeFirstPage.tjson");
	}
	
	/**
	 * 新房智联分享回调接口
	 */
	public static BaseProtocol<ShareSDKBean> amusementShareCallback(String newHouseId,String shareWay) {
 		return new XyreHouseApi<ShareSDKBean>(ShareSDKBean.class)
 				.method(AQuery.METHOD_POST).url("share/shareListings.tjson").postJsonMap("listingsId",newHouseId,"shareWay",shareWay);
 	}
	
	/**
	 * 分页获取用户所有被推荐的新房佣金信息
	 */
	public static BaseProtocol<MyRecommentNewHouseBean> getMyRecommendNewHouse(String status,String currentPageNum) {
 		// The status argument is sent under the key "recommentdType".
 		return new XyreHouseApi<MyRecommentNewHouseBean>(MyRecommentNewHouseBean.class)
 				.method(AQuery.METHOD_POST).postJsonMap("recommentdType",status,"currentPageNum",currentPageNum)
 				.url("broker/myRecommendPage.tjson");
 	}
	
	/**
	 * 分页显示用户的人脉数量
	 */
	public static BaseProtocol<MyRenmaiBean> getMyRenmai(String currentPageNum) {
		return new XyreHouseApi<MyRenmaiBean>(MyRenmaiBean.class)
 				.method(AQuery.METHOD_POST).postJsonMap("currentPageNum",currentPageNum)
 				.url("broker/friendsRelationPage.tjson");
	}
	
	/**
	 * Called once per transform, with the parsed response, while a callback is still reachable.
	 */
	public interface TransformCallback {
		public void  transformCallBack(Object ret);
	}

}
