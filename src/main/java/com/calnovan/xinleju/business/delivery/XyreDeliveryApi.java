/*
 * Builds request protocols for the parcel-collection service, covering item origins, item
 * categories and collection items. Each static factory creates a new instance typed to its
 * response class, sets the HTTP method and a path under getRootUrl, attaches a JSON body or query
 * parameter, and returns it to the caller. The constructor reads GlobalConstants.token once, so
 * the token must be set before a factory runs. transform logs each raw response, lets the
 * superclass parse it, and hands the parsed value to an optional callback held through a weak
 * reference.
 */
package com.calnovan.xinleju.business.delivery;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.delivery.entity.CollectionCreate;
import com.calnovan.xinleju.business.delivery.entity.CollectionItem;
import com.calnovan.xinleju.business.delivery.entity.CollectionListResponse;
import com.calnovan.xinleju.business.delivery.entity.CollectionObtion;
import com.calnovan.xinleju.business.delivery.entity.CollectionRequest;
import com.calnovan.xinleju.business.delivery.entity.CollectionResponse;
import com.calnovan.xinleju.business.delivery.entity.DeliveryTimeResponse;
import com.calnovan.xinleju.business.delivery.entity.ItemOrigin;
import com.calnovan.xinleju.business.delivery.entity.OriginCategoryListResponse;
import com.calnovan.xinleju.business.delivery.entity.OriginListResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;

import java.lang.ref.WeakReference;

public class XyreDeliveryApi<T> extends XyreO2oApi<T> {

	private static final String TAG = "XyreDeliveryApi";
	
	/**
	 * Weakly held, so this protocol does not keep the listener alive; once it is collected,
	 * transform skips the callback.
	 */
	private WeakReference<TransformCallback> transformCallback;
	
	private static int limit = 0;
	
	private static final int page_size = 10;

    private static final String userKnowPath = "http://www.portal.example/new/html/2015/Relatedprotocol_0716/138.html";

    /**
     * Date pattern is year-month-day then 24-hour time with seconds.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * flag goes unchanged to the superclass; with an empty token the request carries no
	 * Authorization header at all.
	 */
	public XyreDeliveryApi(Class<T> clazz, int... flag) {
		super(clazz, flag);

		if(!TextUtils.isEmpty(GlobalConstants.token))		
			headers("Authorization",GlobalConstants.token);

	}
	
	/**
	 * Appends ":8080/" to the configured O2O server address, so that address must not carry a port
	 * of its own.
	 */
	@Override
	protected String getRootUrl() {
		return MainApplication.getInstance().getConfig().getServerURLO2O() + ":8080/";
	}
	
	/**
	 * Maps range[0] to page_num and range[1] to page_size and ignores any further values; a null
	 * or empty range adds nothing. For example, addRange(p, 2, 20) sends page_num=2 and
	 * page_size=20, while addRange(p, 2) sends only page_num.
	 */
	public static void addRange(BaseProtocol protocol, int... range){
		
		if(range != null && range.length > 0){
			protocol.params("page_num", range[0]);
			if(range.length > 1){
				protocol.params("page_size", range[1]);
			}
		}
	}
	
	/**
	 * Replaces any earlier callback; the caller must keep its own strong reference or the callback
	 * may never fire.
	 */
	public void setTransformCallback(TransformCallback transformCallback) {
		this.transformCallback = new WeakReference<XyreDeliveryApi.TransformCallback>(transformCallback);
	}
	
	/**
	 * Both branches parse through the superclass, so the returned value and the one given to the
	 * callback are the same object; the body is logged using the platform charset, not encoding.
	 */
	@Override
		public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
			
		// Resolving the reference once keeps the listener from being cleared between the null
		// check and the call.
		TransformCallback listener = null;
			if(transformCallback != null){
				listener = transformCallback.get();
			}
			
			Log.d(TAG, "url=" + url);
			
			Log.i(TAG, String.format("[prot %s] return: %s", type, new String(data)));
			
	        T value  = null;
	        if(listener != null){
	        	value = super.transform(url, type, encoding, data, status);
	        	listener.transformCallBack(value);
	        }else{
	        	value = super.transform(url, type, encoding, data, status);
	        }	  
	        
	        return value;
		}
	
	
	  public static BaseProtocol<O2oResponse> addGoodsOrigins(ItemOrigin itemOrigin)
      {
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("/collection/itemOrigins");
          // Gson writes ItemOrigin's fields under their own names: uuid, name and express.
          api.postString(new Gson().toJson(itemOrigin), "UTF-8", "application/json");
          return api;
      }
	  
	  public static BaseProtocol<OriginListResponse> getGoodsOriginsList()
      {
          BaseProtocol<OriginListResponse> api = new XyreDeliveryApi<OriginListResponse>(OriginListResponse.class).method(AQuery.METHOD_GET).url("/collection/itemOrigins");
          return api;
      }

	  public static BaseProtocol<O2oResponse> addGoodsCategories(String name)
      {
		  BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("/collection/itemCategories");
          // Sends a JSON object holding the single key name.
          api.postJsonMap("name",name);
          return api;
      }
	  
	  public static BaseProtocol<OriginCategoryListResponse> getItemCategories()
      {
          BaseProtocol<OriginCategoryListResponse> api = new XyreDeliveryApi<OriginCategoryListResponse>(OriginCategoryListResponse.class).method(AQuery.METHOD_GET).url("/collection/itemCategories");
          return api;
      }
	  
	  /**
	   * Posts to the same path as addCollection2; only the body class differs.
	   */
	  public static BaseProtocol<O2oResponse> addCollection1(CollectionRequest collectionItem)
      {
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("/collection/collectionItems");
          api.postString(new Gson().toJson(collectionItem), "UTF-8", "application/json");
          return api;
      }
	  
	  public static BaseProtocol<O2oResponse> addCollection2(CollectionCreate collectionItem)
	  {
          // Unlike CollectionRequest, this body also carries uuid, waybill_num and image.
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("/collection/collectionItems");
          api.postString(new Gson().toJson(collectionItem), "UTF-8", "application/json");
          return api;
	  }
	  
	  public static BaseProtocol<DeliveryTimeResponse> getCollectionItems(String uuid)
      {
          // Parsed as DeliveryTimeResponse, so only delivery_schedule_time is read from the
          // record.
          BaseProtocol<DeliveryTimeResponse> api = new XyreDeliveryApi<DeliveryTimeResponse>(DeliveryTimeResponse.class).method(AQuery.METHOD_GET).url("/collection/collectionItems/"+uuid);
          return api;
      }
	  
	  public static BaseProtocol<O2oResponse> updateCollection1(int uuid,String delivery_schedule_time)
      {
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_PUT).url("/collection/collectionItems/"+uuid);
          // Moves the item to REQUIRE_TO_HOME and sets the schedule time in one PUT.
          api.postJsonMap("collection_status",CollectionItem.CollectiongStatus.REQUIRE_TO_HOME,"delivery_schedule_time",delivery_schedule_time);
          return api;
      }
	  
	  public static BaseProtocol<O2oResponse> updateCollection2(int uuid,CollectionObtion obtion)
      {
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_PUT).url("/collection/collectionItems/"+uuid);
          // CollectionObtion presets collection_status to OWNER_SIGNED; its itemOrigin field is
          // written under that camel-case name.
          api.postString(new Gson().toJson(obtion), "utf-8", "application/json");
          return api;
      }
	  
	  public static BaseProtocol<CollectionResponse> wuyeCollection(int uuid)
      {
          // Same path as getCollectionItems, but the id is an int and the full record is parsed
          // into CollectionResponse.
          BaseProtocol<CollectionResponse> api = new XyreDeliveryApi<CollectionResponse>(CollectionResponse.class).method(AQuery.METHOD_GET).url("/collection/collectionItems/"+uuid);
          return api;
      }
	  
	  public static BaseProtocol<CollectionListResponse> getCollections(int requestType)
      {
          BaseProtocol<CollectionListResponse> api = new XyreDeliveryApi<CollectionListResponse>(CollectionListResponse.class).method(AQuery.METHOD_GET).url("/collection/collectionItems");
          api.params("request_type",requestType);
          return api;
      }
	  
	  public static BaseProtocol<O2oResponse> sendCollect(int uuid)
      {
          BaseProtocol<O2oResponse> api = new XyreDeliveryApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_PUT).url("/collection/collectionItems/"+uuid);
          // DELIVERING appears only in CollectionItem's status enum, not in the request-side
          // enums.
          api.postJsonMap("collection_status","DELIVERING");
          return api;
      }

    public static String getUserKnowUrl() {
        return userKnowPath;
    }
    
	/**
	 * The parsed value arrives as Object; the receiver must cast it to the response type it
	 * expects.
	 */
	public interface TransformCallback{
		public void transformCallBack(Object obj);
	}
	
}
