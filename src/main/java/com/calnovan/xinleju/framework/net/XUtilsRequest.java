/*
 * Wraps asynchronous AndroidQuery (AQuery) requests, plus one xUtils file download, behind static
 * helpers. Each request method builds its query string or body with getUrl, getFormEntity or
 * getStringEntity. It then passes the callback through common, which adds fixed headers, the
 * global timeout, an expiry setting and the shared MyTransformer. The request then goes to AQuery,
 * which delivers the result on that callback. MyTransformer turns the raw response bytes into the
 * requested type with Gson and falls back to an instance made through reflection when parsing
 * throws.
 */
package com.calnovan.xinleju.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * ClassName: XUtilsRequest
 * </p>
 * <p>
 * Description: request函数族。其中有AQuery的GET、POST、PUT、DELETE，以及BasicNameValuePair的Entity的构造函数。
 * </p>
 * 做了Response的转换和请求头设置等操作。
 * 
 */
public final class XUtilsRequest {

	private static final String TAG = XUtilsRequest.class.getSimpleName();

	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_XML = "application/xml";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String HEADER_CONNECTION = "Connection";
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_USER_AGENT = "User-Agent";
	private static final String HEADER_REFERER = "Referer";

	/**
	 * One instance serves every request; it keeps no per-request state.
	 */
	private static final Transformer TRANSFORMER = new MyTransformer();

	private XUtilsRequest() {

	}

	/**
	 * 文件下载
	 */
	public static void asyncDownload(String url, String desFilePath, RequestCallBack<File> requestCallBack) {
		// The download goes through xUtils, not AQuery, so common's headers, timeout and
		// transformer do not apply to it.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, desFilePath, true, false, requestCallBack);
	}

	/**
	 * GET 异步
	 * 
	 * @param authorization
	 *            ：权限字符串
	 */
	public static <K> void asyncGet(Context context, String url, String authorization, List<BasicNameValuePair> params,
			Class<K> type, AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		// common runs before url and type are chained on, because it replaces a null callback with
		// a new one.
		callback = common(context, callback, authorization);
		// GET parameters travel only in the query string built by getUrl.
		callback = callback.url(getUrl(url, params)).type(type);

		aQuery.ajax(callback);
	}

	/**
	 * POST 异步
	 */
	public static <K> void asyncPostForm(Context context, String url, String authorization, Map<String, Object> params,
			Class<K> type, AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		callback = common(context, callback, authorization);
		// This overload lets AQuery encode the map itself, and no Content-Type header is set here,
		// unlike the list and varargs overloads.
		aQuery.ajax(url, params, type, callback);
	}

	/**
	 * POST 异步
	 */
	public static <K> void asyncPostForm(Context context, String url, String authorization, List<BasicNameValuePair> params,
			Class<K> type, AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		UrlEncodedFormEntity formEntity = getFormEntity(params);
		post(aQuery, url, CONTENT_TYPE_FORM, formEntity, type, common(context, callback, authorization));
	}

	/**
	 * POST 异步
	 */
	public static <K> void asyncPostForm(Context context, String url, String authorization, Class<K> type,
			AjaxCallback<K> callback, String... params) {
		AQuery aQuery = new AQuery(context);
		// params is read as alternating key, value strings; see getFormEntity(String...) for how
		// odd counts and empty keys are treated.
		UrlEncodedFormEntity formEntity = getFormEntity(params);
		post(aQuery, url, CONTENT_TYPE_FORM, formEntity, type, common(context, callback, authorization));
	}

	/**
	 * POST 异步
	 */
	public static <K> void asyncPostJson(Context context, String url, String authorization, String json, Class<K> type,
			AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		// The JSON string is sent unchanged as a UTF-8 body labelled application/json.
		post(aQuery, url, CONTENT_TYPE_JSON, getStringEntity(json, CONTENT_TYPE_JSON), type, common(context, callback,
				authorization));
	}

	/**
	 * POST 异步
	 */
	public static <K> void asyncPostXml(Context context, String url, String authorization, String xml, Class<K> type,
			AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		post(aQuery, url, CONTENT_TYPE_XML, getStringEntity(xml, CONTENT_TYPE_XML), type, common(context, callback,
				authorization));
	}

	/**
	 * PUT 异步
	 */
	public static <K> void asyncPutForm(Context context, String url, String authorization, List<BasicNameValuePair> params,
			Class<K> type, AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		UrlEncodedFormEntity formEntity = getFormEntity(params);
		// AQuery's put takes the content type and entity directly, so the local post helper isn't
		// needed for PUT.
		aQuery.put(url, CONTENT_TYPE_FORM, formEntity, type, common(context, callback, authorization));
	}

	/**
	 * PUT 异步
	 */
	public static <K> void asyncPutForm(Context context, String url, String authorization, Class<K> type,
			AjaxCallback<K> callback, String... params) {
		AQuery aQuery = new AQuery(context);
		UrlEncodedFormEntity formEntity = getFormEntity(params);
		aQuery.put(url, CONTENT_TYPE_FORM, formEntity, type, common(context, callback, authorization));
	}

	/**
	 * PUT 异步
	 */
	public static <K> void asyncPutJson(Context context, String url, String authorization, String json, Class<K> type,
			AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		aQuery.put(url, CONTENT_TYPE_JSON, getStringEntity(json, CONTENT_TYPE_JSON), type, common(context, callback,
				authorization));
	}

	/**
	 * put 异步
	 */
	public static <K> void asyncPutXml(Context context, String url, String authorization, String xml, Class<K> type,
			AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		aQuery.put(url, CONTENT_TYPE_XML, getStringEntity(xml, CONTENT_TYPE_XML), type, common(context, callback,
				authorization));
	}

	/**
	 * DELETE
	 */
	public static <K> void asyncDelete(Context context, String url, String authorization, List<BasicNameValuePair> params,
			Class<K> type, AjaxCallback<K> callback) {
		AQuery aQuery = new AQuery(context);
		// DELETE sends no body; any parameters go into the URL.
		aQuery.delete(getUrl(url, params), type, common(context, callback, authorization));
	}

	/**
	 * 获取Url
	 */
	private static String getUrl(String url, List<BasicNameValuePair> params) {
		// For example, url "/items" with params a=1 and b=2 becomes "/items?a=1&b=2". A null or
		// empty list returns url unchanged.
		String parseparams = "";
		if (params != null && !params.isEmpty()) {
			parseparams = URLEncodedUtils.format(params, HTTP.UTF_8);
		}
		// 拼接URL
		if (!TextUtils.isEmpty(parseparams)) {
			url += "?" + parseparams;
		}
		return url;
	}

	/**
	 * 将参数列表转换为form方式使用的Entity。
	 * 
	 * @param kvs
	 *            key-value结构的参数
	 * @return 成功则返回UrlEncodedFormEntity对象，否则返回null;
	 */
	public static UrlEncodedFormEntity getFormEntity(String... kvs) {
		if (kvs != null) {
			// size only sizes the list and decides whether to build anything. For
			// ("name","Tom","age") it is 1, and only name=Tom is added.
			int size = kvs.length / 2;
			if (size > 0) {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(size);
				// The i + 1 < len bound stops before a trailing key that has no value, so that key
				// is dropped.
				for (int i = 0, len = kvs.length; i + 1 < len; i += 2) {
					String key = kvs[i];
					// A pair whose key is null or empty is skipped, and the value is not checked.
					// If every pair is skipped, null is returned.
					if (!TextUtils.isEmpty(key)) {
						String value = kvs[i + 1];
						BasicNameValuePair param = new BasicNameValuePair(key, value);
						params.add(param);
					}
				}
				if (!params.isEmpty()) {
					return getFormEntity(params);
				}
			}
		}
		return null;
	}

	/**
	 * 将pair列表转换为UrlEncodedFormEntity
	 */
	public static UrlEncodedFormEntity getFormEntity(List<BasicNameValuePair> params) {
		UrlEncodedFormEntity formEntity = null;
		try {
			// Non-ASCII values are percent-encoded as UTF-8 bytes. On an encoding failure the
			// exception is logged and null is returned.
			formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			DebugLog.e(TAG, "getFormEntity()", e);
		}
		return formEntity;
	}

	/**
	 * 将字符串转换为StringEntity。
	 */
	private static StringEntity getStringEntity(String str, String contentType) {
		StringEntity stringEntity = null;
		try {
			// Any exception here, including one for a null str, is logged and null is returned.
			stringEntity = new StringEntity(str, HTTP.UTF_8);
			stringEntity.setContentType(contentType);
		} catch (Exception e) {
			DebugLog.e(TAG, "getStringEntity()", e);
		}
		return stringEntity;
	}

	/**
	 * POST request
	 */
	private static <K> AQuery post(AQuery aQuery, String url, String contentType, HttpEntity entity, Class<K> type,
			AjaxCallback<K> callback) {
		// The entity rides in AQuery's POST_ENTITY param, and the content type is set as a request
		// header on the callback.
		callback = callback.url(url).type(type).method(AQuery.METHOD_POST).header(HEADER_CONTENT_TYPE, contentType)
				.param(AQuery.POST_ENTITY, entity);
		return aQuery.ajax(callback);
	}

	/**
	 * 公共部分
	 */
	private static <K> AjaxCallback<K> common(Context context, AjaxCallback<K> callback, String authorization) {
		// A null callback is replaced, so the request is still sent even when no listener is
		// given.
		if (callback == null) {
			callback = new AjaxCallback<K>();
		}
		// setTimeout is static on AjaxCallback, so this 5000 ms value applies to every AQuery
		// request started after it, not only this one.
		AjaxCallback.setTimeout(5 * 1000);
		callback = callback.header(HEADER_ACCEPT, "*/*");
		callback = callback.header(HEADER_CONNECTION, "Keep-Alive");
		callback = callback.header(HEADER_AUTHORIZATION, authorization);
		callback = callback.header(HEADER_USER_AGENT, "Android");
		callback = callback.header(HEADER_REFERER, "http://www.app.example");
		// With this transformer set, MyTransformer.transform produces the result object for the
		// requested type.
		callback = callback.transformer(TRANSFORMER);
		callback = callback.expire(-1);
		return callback;
	}

	/**
	 * 内部类，用于处理返回数据的转换
	 * 
	 */
	private static final class MyTransformer implements Transformer {
		private static final String TAG = MyTransformer.class.getSimpleName();

		@Override
		public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
			Gson gson = new Gson();
			T result = null;
			try {
				// Decodes with the platform default charset, which is UTF-8 on Android, and the
				// encoding argument is not used.
				String json = new String(data);
				DebugLog.d(TAG, "result = " + json);
				result = gson.fromJson(json, type);
			} catch (Exception e) {
				DebugLog.e(TAG, "transform()", e);
				// 得到具体实例
				result = newInstance(type);
			}
			return result;
		}

		/**
		 * 反射实例化具体的对象
		 */
		private static <R> R newInstance(Class<R> clazz) {
			R data = null;
			try {
				Constructor<R> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				data = constructor.newInstance();
			} catch (Exception e) {
				DebugLog.e(TAG, "newInstance()", e);
			}
			return data;
		}
	}
}
