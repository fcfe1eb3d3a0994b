/*
 * Sends GET, form POST, form PUT and JSON POST requests through AQuery. Every public method first
 * runs common, which sets the shared headers, the Gson transformer, the cache setting and
 * HTTPUtil's error-body handle. GET then puts its parameters into the URL, while the body methods
 * build an entity and go through send. Responses, including non-2xx ones, are decoded by
 * GsonTransformer. That is why callbacks get an object of the requested type rather than null
 * whenever the type can be built.
 */
package com.calnovan.xinleju.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * ClassName: AndroidQueryRequest
 * </p>
 * <p>
 * Description: 用AQuery发出GET、POST、PUT请求（与XUtilsRequest同样的参数），设置请求头，并把应答用Gson转换为type。
 * </p>
 * 出错应答（非2xx）的正文也照样转换，回调里status.getCode()是服务器的状态码，对象里是服务器的出错信息。
 */
public final class AndroidQueryRequest {

	private static final String TAG = AndroidQueryRequest.class.getSimpleName();

	private static final String CONTENT_TYPE_JSON = "application/json";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String HEADER_CONNECTION = "Connection";
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_USER_AGENT = "User-Agent";
	private static final String HEADER_REFERER = "Referer";

	/**
	 * One transformer is shared by all requests. It keeps no state between calls.
	 */
	private static final Transformer TRANSFORMER = new GsonTransformer();

	private AndroidQueryRequest() {
	}

	/**
	 * GET 异步
	 * 
	 * @param authorization
	 *            ：权限字符串
	 * @param params
	 *            ：查询参数，可以为null
	 */
	public static <K> void asyncGet(Context context, String url, String authorization, List<BasicNameValuePair> params,
			Class<K> type, AjaxCallback<K> callback) {
		// Runs before the URL and method are set. Both act on the same callback object, so their
		// order does not change the result.
		callback = common(callback, authorization);
		// GET has no body, so the parameters are encoded into the query string.
		callback.url(getUrl(url, params)).type(type).method(AQuery.METHOD_GET);
		new AQuery(context).ajax(callback);
	}

	/**
	 * POST JSON 异步
	 */
	public static <K> void asyncPostJson(Context context, String url, String authorization, String json, Class<K> type,
			AjaxCallback<K> callback) {
		// If building the entity throws, the error is logged and null goes out as the entity.
		send(context, AQuery.METHOD_POST, url, CONTENT_TYPE_JSON, getStringEntity(json, CONTENT_TYPE_JSON), type,
				common(callback, authorization));
	}

	/**
	 * POST 表单 异步
	 */
	public static <K> void asyncPostForm(Context context, String url, String authorization,
			List<BasicNameValuePair> params, Class<K> type, AjaxCallback<K> callback) {
		send(context, AQuery.METHOD_POST, url, CONTENT_TYPE_FORM, getFormEntity(params), type,
				common(callback, authorization));
	}

	/**
	 * PUT 表单 异步
	 */
	public static <K> void asyncPutForm(Context context, String url, String authorization,
			List<BasicNameValuePair> params, Class<K> type, AjaxCallback<K> callback) {
		send(context, AQuery.METHOD_PUT, url, CONTENT_TYPE_FORM, getFormEntity(params), type,
				common(callback, authorization));
	}

	/**
	 * 参数拼接到URL，如 url?a=1&b=2；没有参数时URL不变
	 */
	private static String getUrl(String url, List<BasicNameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8);
	}

	/**
	 * Any exception while encoding the parameters is logged and null is returned in place of a
	 * body.
	 */
	private static UrlEncodedFormEntity getFormEntity(List<BasicNameValuePair> params) {
		try {
			return new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (Exception e) {
			DebugLog.e(TAG, "getFormEntity()", e);
			return null;
		}
	}

	private static StringEntity getStringEntity(String str, String contentType) {
		try {
			StringEntity stringEntity = new StringEntity(str, HTTP.UTF_8);
			stringEntity.setContentType(contentType);
			return stringEntity;
		} catch (Exception e) {
			DebugLog.e(TAG, "getStringEntity()", e);
			return null;
		}
	}

	/**
	 * 带正文的请求；Content-Type放在请求头里，否则AQuery会当作表单
	 */
	private static <K> void send(Context context, int method, String url, String contentType, HttpEntity entity,
			Class<K> type, AjaxCallback<K> callback) {
		callback.url(url).type(type).method(method).header(HEADER_CONTENT_TYPE, contentType)
				.param(AQuery.POST_ENTITY, entity);
		new AQuery(context).ajax(callback);
	}

	/**
	 * 公共部分：请求头（保留callback上已有的头）、转换器、不用文件缓存，出错应答的正文也转换
	 */
	private static <K> AjaxCallback<K> common(AjaxCallback<K> callback, String authorization) {
		// A null callback is replaced by a new one so the header and transformer calls below have
		// a target.
		if (callback == null) {
			callback = new AjaxCallback<K>();
		}
		// 与XUtilsRequest相同：这是AjaxCallback的静态设置，对之后的所有请求有效
		AjaxCallback.setTimeout(5 * 1000);
		callback.header(HEADER_ACCEPT, "*/*");
		callback.header(HEADER_CONNECTION, "Keep-Alive");
		// A null authorization is sent as an empty header value, so the header is always present.
		callback.header(HEADER_AUTHORIZATION, authorization == null ? "" : authorization);
		callback.header(HEADER_USER_AGENT, "Android");
		callback.header(HEADER_REFERER, "http://www.app.example");
		callback.transformer(TRANSFORMER);
		callback.expire(-1);
		// Attaches the handle that passes non-2xx response bodies to the transformer, so server
		// error messages reach the callback.
		return HTTPUtil.keepErrorBody(callback);
	}

	/**
	 * 用Gson转换应答；转换不了时返回type的无参实例（没有时为null），出错应答的状态码因此不被AQuery改成转换错误
	 */
	private static final class GsonTransformer implements Transformer {

		@Override
		public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
			T result = null;
			try {
				// Uses the response's declared encoding, or UTF-8 when none is given.
				String json = new String(data, TextUtils.isEmpty(encoding) ? HTTP.UTF_8 : encoding);
				DebugLog.d(TAG, "status = " + status.getCode() + ", result = " + json);
				result = new Gson().fromJson(json, type);
			} catch (Exception e) {
				DebugLog.e(TAG, "transform()", e);
			}
			// Null arises from malformed JSON, a decode error or a JSON "null" body. The
			// no-argument instance is returned so AQuery sees a non-null result.
			return result != null ? result : newInstance(type);
		}

		/**
		 * setAccessible lets a private no-argument constructor be used. Types without one, such as
		 * interfaces, give null.
		 */
		private static <R> R newInstance(Class<R> clazz) {
			try {
				Constructor<R> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			} catch (Exception e) {
				DebugLog.e(TAG, "newInstance()", e);
				return null;
			}
		}
	}
}
