/*
 * Declares a request class for the SSO server's /v1/ API, plus two factories for city and
 * community lookups. Instances take their host from the SSO server setting and prefix paths with
 * /v1/. They add sso-token when a token exists, then log full replies in transform before parsing
 * and notify a weakly held callback if it is still reachable. The two static factories build
 * XyreApi objects rather than instances of this class, so host, prefix and reply handling for
 * those calls come from XyreApi. They send GET query parameters and leave out optional ones that
 * are null or empty.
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
import com.calnovan.xinleju.business.apartment.bean.CityList;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.common.protocol.XyreApi;

import java.lang.ref.WeakReference;

public class XyreApartment_V2Api<T> extends BaseProtocol<T> {
	
	public interface TransformCallback {
		void transformCallBack(Object response);
	}

	/**
	 * Its log lines share the tag used by XyreApartmentApi.
	 */
	private final static String TAG = "XyreApartmentApi";
	private WeakReference<TransformCallback> transformCallback;
	
	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

	public XyreApartment_V2Api(Class<T> cls, int... types) {
		super(cls, types);
		if (!TextUtils.isEmpty(GlobalConstants.token)) {
			headers("sso-token", GlobalConstants.token);
		}
	}

	@Override
	protected String getRootUrl() {
		// The host comes from the SSO server setting, not the house server used by the other two
		// classes.
		return MainApplication.getInstance().getConfig().getServerURLSSO();
	}

	@Override
	public BaseProtocol<T> url(String id) {
		return super.url("/v1/" + id);
	}

	public void setTransformCallback(TransformCallback transformCallback) {
		this.transformCallback = new WeakReference<XyreApartment_V2Api.TransformCallback>(transformCallback);
	}

	@Override
	public <T> T transform(String url, Class<T> type, String status, byte[] data, AjaxStatus as) {
		TransformCallback _cb = null;
		if (transformCallback != null) {
			_cb = transformCallback.get();
		}
		
		Log.d(TAG, "url=" + url);
		Log.i(TAG, "[prot " + type + "] return: " + new String(data));
		T rsp = null;
		if(_cb != null ) {
			
			rsp = super.transform(url, type, status, data, as);
			_cb.transformCallBack(rsp);
			
		} else {
			rsp = super.transform(url, type, status, data, as);
		}
		return rsp;
	}
	

	public static BaseProtocol<CityList> cityList(String city_id ){
		BaseProtocol<CityList> p = new XyreApi<CityList>(CityList.class).method(AQuery.METHOD_GET).url("city_list" );
		// city_id is added only when it is neither null nor empty; otherwise the request carries
		// no parameters.
		if(!TextUtils.isEmpty(city_id)){
			p.params("city_id", city_id + "" );
		}
		return p;
	}

	public static BaseProtocol<CommunityList> communityList(String city_id , String county_id , String since_id , String count){
		// city_id is always added, even when empty; the other three are added only when non-empty,
		// e.g. communityList("1", null, "", "20") sends city_id and count only.
		BaseProtocol<CommunityList> p = new XyreApi<CommunityList>(CommunityList.class).method(AQuery.METHOD_GET).url("community_list" )
				.params("city_id", city_id );
		if(!TextUtils.isEmpty(county_id)){
			p.params("county_id", county_id );
		}
		if(!TextUtils.isEmpty(since_id)){
			p.params("since_id", since_id );
		}
		if(!TextUtils.isEmpty(count)){
			p.params("count", count );
		}
		return p;
	}

}
