package com.calnovan.im.asynchttp;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Callbacks of an HTTP request of HttpFileManager, as android-async-http 1.4 has them: they run on
 * the looper of the thread that made the handler, or on the request's thread when it has none.
 * onSuccess(int, Header[], byte[]) hands the body on to onSuccess(int, Header[], String) as UTF-8.
 */
public class AsyncHttpResponseHandler {

	private final Handler mHandler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		mHandler = looper == null ? null : new Handler(looper);
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		String content = null;
		try {
			content = binaryData == null ? null : new String(binaryData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		onSuccess(statusCode, headers, content);
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
	}

	public void onProgress(int bytesWritten, int totalSize) {
	}

	void post(Runnable r) {
		if (mHandler == null) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	public void sendProgress(final int bytesWritten, final int totalSize) {
		post(new Runnable() {
			@Override
			public void run() {
				onProgress(bytesWritten, totalSize);
			}
		});
	}

	public void sendSuccess(final int statusCode, final byte[] body) {
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, new Header[0], body);
			}
		});
	}

	public void sendFailure(final int statusCode, final Throwable error, final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, new Header[0], error, content);
			}
		});
	}
}
