/*
 * Helpers around AQuery and Apache HTTP messages. The static ERROR_BODY handle hooks into AQuery's
 * auth check, which runs after each response. For non-2xx responses it copies the error text into
 * the status data through reflection, so the callback's Transformer parses it like a success body.
 * STATUS_DATA and STATUS_DONE are reflective handles on AjaxStatus, resolved once when the class
 * loads. isDone reads the request state through them, and the two Info methods render requests and
 * responses as log text.
 */
package com.calnovan.xinleju.framework.net;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.lang.reflect.Method;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * HTTP的辅助方法：请求和应答的日志文本；让AQuery把出错应答的正文也交给Transformer。
 */
public final class HTTPUtil {

	private static final String TAG = HTTPUtil.class.getSimpleName();

	/**
	 * If either AjaxStatus method is missing, accessible throws here and the class fails to
	 * initialise, so a library change shows up at first use rather than per request.
	 */
	private static final Method STATUS_DATA = accessible("data", byte[].class);
	private static final Method STATUS_DONE = accessible("getDone");

	/**
	 * AQuery只解析2xx应答的正文，出错应答的正文放在AjaxStatus.getError()里。这个Handle在请求结束时把它放回
	 * 应答数据，于是Transformer照样解析，回调拿到服务器自己的出错信息（状态码不变）；出错应答不写入文件缓存。
	 */
	private static final AccountHandle ERROR_BODY = new AccountHandle() {

		@Override
		public boolean authenticated() {
			// Reporting true means AQuery never waits on auth, so requests are sent at once.
			return true;
		}

		@Override
		protected void auth() {
		}

		// Codes 200 to 299 pass through unchanged. A 404 gets its error text as the body, and a
		// negative code such as a network failure is left alone.
		@Override
		public boolean expired(AbstractAjaxCallback<?, ?> callback, AjaxStatus status) {
			int code = status.getCode();
			// 负数是AQuery自己的错误码（如网络错误），没有应答
			if (code > 0 && (code < 200 || code >= 300)) {
				String error = status.getError();
				try {
					// A missing error text becomes an empty body. Encoding uses UTF-8, the same
					// charset GsonTransformer falls back to.
					byte[] body = error == null ? new byte[0] : error.getBytes("UTF-8");
					STATUS_DATA.invoke(status, (Object) body);
					status.invalidate();
				} catch (Exception e) {
					DebugLog.e(TAG, "expired()", e);
				}
			}
			// Always false, so AQuery never retries or reauthenticates. The callback receives the
			// original status code.
			return false;
		}

		@Override
		public boolean reauth(AbstractAjaxCallback<?, ?> callback) {
			return false;
		}
	};

	private HTTPUtil() {
	}

	private static Method accessible(String name, Class<?>... parameterTypes) {
		try {
			Method method = AjaxStatus.class.getDeclaredMethod(name, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (Exception e) {
			throw new IllegalStateException("AjaxStatus." + name, e);
		}
	}

	/**
	 * 出错应答（非2xx）的正文也交给callback的Transformer解析
	 */
	public static <K> AjaxCallback<K> keepErrorBody(AjaxCallback<K> callback) {
		return callback.auth(ERROR_BODY);
	}

	/**
	 * callback没有发出过请求，或请求已经结束
	 */
	public static boolean isDone(AjaxCallback<?> callback) {
		// A null status means the callback was never sent, so it counts as done.
		AjaxStatus status = callback.getStatus();
		if (status == null) {
			return true;
		}
		try {
			return (Boolean) STATUS_DONE.invoke(status);
		} catch (Exception e) {
			// If the reflective call fails, the request is reported as done rather than left
			// looking busy forever.
			return true;
		}
	}

	/**
	 * 请求的方法、地址、头和正文，用于日志
	 */
	public static String getRequestInfo(HttpRequestBase request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getMethod()).append(' ').append(request.getURI()).append('\n');
		for (Header header : request.getAllHeaders()) {
			sb.append(header.getName()).append(": ").append(header.getValue()).append('\n');
		}
		// Only the entity's content type and length are logged, not its bytes. The length may be
		// negative when the entity does not know it.
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest enclosing = (HttpEntityEnclosingRequest) request;
			if (enclosing.getEntity() != null) {
				sb.append("entity: ").append(enclosing.getEntity().getContentType()).append(", ")
						.append(enclosing.getEntity().getContentLength()).append(" bytes\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 应答的状态、头和正文，用于日志
	 */
	public static String getResponseInfo(HttpResponse response, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append(response.getStatusLine()).append('\n');
		for (Header header : response.getAllHeaders()) {
			sb.append(header.getName()).append(": ").append(header.getValue()).append('\n');
		}
		// The body follows the last header directly, with no blank separator line.
		sb.append(body);
		return sb.toString();
	}
}
