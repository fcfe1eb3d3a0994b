/*
 * Wraps calls to the second shop backend. Both base URLs are read once from the app config when
 * the class loads. getShopHomeInfo sends the community id and paging values through
 * AndroidQueryRequest.asyncGet with the global token. The parsed Shop2HomeInfoResponse or the
 * failure comes back through the caller's callback.
 */
package com.calnovan.xinleju.business.shop2;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.shop2.entity.Shop2HomeInfoResponse;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class Shop2Request {

	private static final String TAG = Shop2Request.class.getSimpleName();
	/**
	 * Being static final, these are captured when the class first loads, so MainApplication's
	 * config must be ready by then, and later config changes are not seen.
	 */
	private static final String BASE_URL = MainApplication.getInstance().getConfig().getShopSecondBaseUrl();
	private static final String BASEURLH5 = MainApplication.getInstance().getConfig().getShopSecondHTML5Url();

	 /**
     * 获取二次商城首页信息（包括分页信息）
     */
	public static void getShopHomeInfo(Context context,String community_id,
			int page_num,int page_size,AjaxCallback<Shop2HomeInfoResponse> callback) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("community_id",community_id));
		// Paging values go out as decimal strings, for example page_num 2 and page_size 20 become
		// "2" and "20".
		params.add(new BasicNameValuePair("page_num", "" + Integer.toString(page_num)));
		params.add(new BasicNameValuePair("page_size", "" + Integer.toString(page_size)));
		AndroidQueryRequest.asyncGet(context, BASE_URL, GlobalConstants.token, params,Shop2HomeInfoResponse.class, callback);
	}

	 /**
	  * Returns the HTML5 base URL captured at class load.
	  */
	 public static  String  getBaseHtml5URL(){
		 return BASEURLH5;
		}

}
