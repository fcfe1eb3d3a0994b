/*
 * Sends blocking Apache HttpClient requests and hands the parsed result to an AndroidQuery
 * AjaxCallback. The post, put, get and head helpers build the request object, with a UTF-8 JSON or
 * form body where needed, and pass it to request. request adds fixed headers, sets timeouts,
 * executes the request on a new DefaultHttpClient and turns a 200 body into the requested type
 * with Gson. A non-200 response or a body Gson can't parse yields an instance made through the
 * type's no-arg constructor instead, or null if that fails.
 */
package com.calnovan.xinleju.framework.net;

import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpClientRequest {
	private static final String TAG = HttpClientRequest.class.getSimpleName();

	private HttpClientRequest() {

	}

	/**
	 * Runs on the calling thread and blocks until the response is read. An exception before the
	 * callback (no connection, a timeout) is logged and given to the callback as null data with a
	 * NETWORK_ERROR status; one thrown by the callback itself is only logged.
	 */
	public static <R> void request(HttpRequestBase httpRequest, String authorization, Class<R> type, AjaxCallback<R> callback) {
		DebugLog.d(TAG, "request()");
		// Marks that the callback was reached, so an exception thrown inside the callback isn't
		// followed by a second callback carrying NETWORK_ERROR.
		boolean called = false;
		try {
			httpRequest.addHeader("Accept", "*/*");
			httpRequest.addHeader("Connection", "Keep-Alive");
			httpRequest.addHeader("User-Agent", "Android");
			httpRequest.addHeader("Referer", "http://www.app.example");
			// A null or empty authorization leaves the header out rather than sending an empty
			// value.
			if (!TextUtils.isEmpty(authorization)) {
				httpRequest.addHeader("Authorization", authorization);
			}
			// A new client is built on every call, so the timeouts set below apply only to this
			// request.
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			// Both values are in milliseconds: 10000 allows 10 seconds to connect and 10 seconds
			// of silence while reading.
			httpParams.setParameter("http.connection.timeout", 10000);
			httpParams.setParameter("http.socket.timeout", 10000);
			String requestInfo = HTTPUtil.getRequestInfo(httpRequest);
			DebugLog.d(TAG, "\n" + requestInfo);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The status keeps the server's own code and reason phrase, so a callback can still
			// see, for example, 404 Not Found even though data is a default instance.
			AjaxStatus status = new AjaxStatus(statusCode, httpResponse.getStatusLine().getReasonPhrase());
			// The body is read before the status check, so error bodies are logged as well.
			String result = EntityUtils.toString(httpResponse.getEntity());
			DebugLog.d(TAG, result);
			R data = null;
			// Only exactly 200 is parsed; a 201 or 204 goes to newInstance like any error.
			if (statusCode == HttpStatus.SC_OK) {
				Gson gson = new Gson();
				try {
					data = gson.fromJson(result, type);
				} catch (Exception e) {
					// Unparseable JSON falls back to an instance whose fields keep their defaults
					// instead of leaving data null.
					DebugLog.e(TAG, "request()", e);
					data = newInstance(type);
				}
			} else {
				data = newInstance(type);
			}
			String resopnseInfo = HTTPUtil.getResponseInfo(httpResponse, result);
			DebugLog.d(TAG, "\n" + resopnseInfo);
			if (callback != null) {
				called = true;
				callback.callback(httpRequest.getURI().toString(), data, status);
			}
		} catch (Exception e) {
			DebugLog.e(TAG, "request()", e);
			if (callback != null && !called) {
				callback.callback(httpRequest.getURI().toString(), null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, e.getMessage()));
			}
		} finally {
			// Runs after the callback has returned, on success and on failure, and releases the
			// request's connection.
			httpRequest.abort();
		}
	}

	/**
	 * If the body can't be built, the exception is only logged and the callback is never called. A
	 * null jsonObject is one such case, through toString.
	 */
	public static <R> void post(String url, JSONObject jsonObject, String authorization, Class<R> type, AjaxCallback<R> callback) {
		DebugLog.d(TAG, "post()");
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type", "application/json");
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);
			request(httpPost, authorization, type, callback);
		} catch (Exception e) {
			DebugLog.e(TAG, "post()", e);
		}
	}

	/**
	 * setHeader replaces any Content-Type already on the request rather than adding a second one.
	 */
	public static <R> void post(String url, List<BasicNameValuePair> params, String authorization, Class<R> type,
			AjaxCallback<R> callback) {
		DebugLog.d(TAG, "post()");
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			// UTF-8 is passed here, matching the explicit UTF-8 in XUtilsRequest.getFormEntity.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request(httpPost, authorization, type, callback);
		} catch (Exception e) {
			DebugLog.e(TAG, "post()", e);
		}
	}

	/**
	 * Mirrors the JSON post, with PUT as the method.
	 */
	public static <R> void put(String url, JSONObject jsonObject, String authorization, Class<R> type, AjaxCallback<R> callback) {
		DebugLog.d(TAG, "put()");
		HttpPut httpPut = new HttpPut(url);
		httpPut.addHeader("Content-Type", "application/json");
		try {
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			entity.setContentType("application/json");
			httpPut.setEntity(entity);
			request(httpPut, authorization, type, callback);
		} catch (Exception e) {
			DebugLog.e(TAG, "put()", e);
		}
	}

	/**
	 * Mirrors the form post, with PUT as the method.
	 */
	public static <R> void put(String url, List<BasicNameValuePair> params, String authorization, Class<R> type,
			AjaxCallback<R> callback) {
		DebugLog.d(TAG, "put()");
		HttpPut httpPut = new HttpPut(url);
		httpPut.setHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			httpPut.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request(httpPut, authorization, type, callback);
		} catch (Exception e) {
			DebugLog.e(TAG, "put()", e);
		}
	}

	/**
	 * No try block is needed because request catches its own exceptions and reports them to the
	 * callback.
	 */
	public static <R> void get(String url, String authorization, Class<R> type, AjaxCallback<R> callback) {
		HttpGet httpGet = new HttpGet(url);
		request(httpGet, authorization, type, callback);
	}

	public static <R> void head(String url, String authorization, Class<R> type, AjaxCallback<R> callback) {
		HttpHead httpHead = new HttpHead(url);
		request(httpHead, authorization, type, callback);
	}

	/**
	 * setAccessible lets a private no-arg constructor be used. A type with no such constructor,
	 * such as an interface, is logged and null is returned.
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
