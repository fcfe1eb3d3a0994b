/*
 * Abstract base fragment that inflates a subclass layout, injects its views, and runs
 * JSON-over-HTTP requests whose results come back through abstract hooks keyed by a request
 * number. onCreate must run before onCreateView or any request, because it creates the progress
 * dialog, the shared HttpUtils and the counter of open dialog requests. A request wraps the body
 * bean and header into one JSON envelope. HttpCallBack then forwards start, progress, success and
 * failure to the subclass together with its request number. The progress dialog is shown for each
 * dialog request and hidden only when the last one finishes.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.common.utils.HttputilHelp;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.CustomProgressDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFrament extends Fragment {
	/**
	 * The name comes from the runtime class of each instance, so log lines carry the subclass
	 * name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	private HttpUtils httpUtils;

	protected View contentView;

	protected Activity context;

	private CustomProgressDialog progressDialog;

	protected Handler mHandler;

	/**
	 * Holds one entry per outstanding request that showed the dialog; dismissDialog relies on its
	 * size, not on the stored numbers.
	 */
	private Vector<Integer> vector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setMessage("载入中...");
		httpUtils = HttputilHelp.getHttpUtils();
		vector = new Vector<Integer>();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		// Clears the memory cache of the process-wide ImageLoader, so other screens using it lose
		// their cached bitmaps too.
		imageLoader.clearMemoryCache();
	}

	// 新增储存参数
	public void setBodyParams(String[] keys, String[] values) {
		// Mismatched lengths throw IllegalArgumentException, and null arrays fail with
		// NullPointerException here. Each call replaces the stored list and pairs by index: keys
		// {a,b} and values {1,2} give a=1 and b=2.
		if (keys.length != values.length) {
			throw new IllegalArgumentException("check your BodyParams key or value length!");
		}
		bodyParams = new ArrayList<NameValuePair>();
		String BodyParamsStr = "body参数：";
		for (int i = 0; i < keys.length; i++) {
			NameValuePair param = new BasicNameValuePair(keys[i], values[i]);
			BodyParamsStr += keys[i] + "=" + values[i] + "&";
			bodyParams.add(param);
		}
		if (bodyParams.lastIndexOf("&") > 0)
			BodyParamsStr.substring(0, BodyParamsStr.length() - 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getContentId is called before init and setData, so subclasses can use the injected views
		// in both.
		contentView = inflater.inflate(getContentId(), container, false);

		ViewUtils.inject(this, contentView);

		// 图片加载配置
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher).build();

		// Same as options but drawn with a 90-pixel corner radius; both are rebuilt each time the
		// view is created.
		optionsRound = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(90)).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).showImageOnLoading(R.drawable.ic_launcher).build();

		init();
		setData();
		return contentView;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected DisplayImageOptions optionsRound;

	public void setProgressCancelable(boolean isTruoe) {
		progressDialog.setCancelable(isTruoe);
	}

	/**
	 * 改变dialog的内容
	 */
	public void setProgressDialogMessage(String stringP) {
		progressDialog.setMessage(stringP);
	}

	/**
	 * Carries the request number and whether this request counts toward the dialog; result is the
	 * class the body is parsed into.
	 */
	private class HttpCallBack<T> extends RequestCallBack<String> {
		private int where;
		private boolean show;
		private Class<?> result;

		public HttpCallBack(int where, boolean showDialog) {
			this.where = where;
			show = showDialog;
		}

		public HttpCallBack(int where, boolean showDialog, Class<?> result) {
			this.where = where;
			show = showDialog;
			this.result = result;
		}

		@Override
		public void onStart() {
			super.onStart();
			DebugLog.e("请求", "---------------->" + getRequestUrl());
			// Only dialog requests add to the counter, matching the dismissDialog calls in
			// onFailure and onSuccess that check the same flag.
			if (show) {
				vector.add(where);
				showDialog();
			}
			BaseFrament.this.onStart(where);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);

			BaseFrament.this.onLoading(total, current, isUploading, where);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (show)
				dismissDialog();
			DebugLog.e("请求", "---------------->result" + msg);
			BaseFrament.this.onFailure(msg, where);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (show)
				dismissDialog();

			// This local String hides the result field, so the parse below reaches the target
			// class through this.result.
			String result = responseInfo.result;
			DebugLog.e("NetWorkActivity", "返回:" + "url--->" + getRequestUrl() + "------------>" + result);

			try {
				JSONObject json = new JSONObject(result.toString());
				JSONObject header = json.getJSONObject("header");

				// errorCode is compared as the string "200". Any other code shows errorMsg as a
				// toast and calls onFailure. Invalid JSON or a missing header field is logged and
				// reported through onFailure.
				if (header.getString("errorCode").equals("200")) {
					// The body is read as a raw string and also parsed with fastjson into the
					// requested class, and both go to the subclass.
					BaseFrament.this.onSuccess(json.getString("body"), where, JSON.parseObject(json.getString("body"), this.result));

				} else {
					ToastUtil.show(getActivity(), header.getString("errorMsg"));
					BaseFrament.this.onFailure(header.getString("errorMsg"), where);
				}
			} catch (JSONException e) {

				DebugLog.e(TAG, "onSuccess()", e);
				BaseFrament.this.onFailure(e.getMessage(), where);
			}

		}
	}

	/**
	 * 
	 * @param requestType
	 *            联网唯一标识
	 */
	public <T> void sendConnectionPOST(String url, T bodyBean, header entityHeader, int requestType, boolean showDialog, Class<?> result) {

		// With no network only a toast appears, and no callback, hook or dialog runs for that
		// request number.
		if (NetUtil.checkNetWork(context)) {
			sendConnectionPost(HttpRequest.HttpMethod.POST, url, bodyBean, entityHeader, requestType, showDialog, result);
		} else {
			ToastUtil.show(getActivity(), "网络连接失败");
		}

	}

	private <T> void sendConnectionPost(HttpRequest.HttpMethod httpType, String url, T bodyBean, header entityHeader, int requestType, boolean showDialog, Class<?> result) {
		// The three-argument constructor is used, so onSuccess parses into the caller's result
		// class.
		HttpCallBack<?> callBack = new HttpCallBack(requestType, showDialog, result);
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// The envelope is built by string concatenation: a body serialising to {"a":1} gives
		// {"body": {"a":1},"header":<header JSON>}.
		String jsonObj = "{\"body\": " + JSON.toJSONString(bodyBean) + ",\"header\":" + JSON.toJSONString(entityHeader) + "}";
		DebugLog.i("params", jsonObj);
		try {
			// If the entity can't be created, the error is only logged and the request is still
			// sent without this body.
			params.setBodyEntity(new StringEntity(jsonObj, "UTF-8"));
		} catch (Exception e) {
			DebugLog.e(TAG, "sendConnectionPost()", e);
		}
		httpUtils.send(httpType, url, params, callBack);

	}

	private List<NameValuePair> bodyParams;

	protected void onStart(int where) {

	}

	protected void onStopped(int where) {

	}

	protected void onLoading(long total, long current, boolean isUploading, int where) {

	}

	protected abstract void onSuccess(String result, int where);

	protected abstract <T> void onSuccess(String result, int where, T json);

	protected abstract void onFailure(String msg, int where);

	protected abstract void init();

	protected abstract int getContentId();

	protected abstract void setData();

	public void dismissDialog() {
		// When the activity is gone or finishing, the call returns without touching the counter.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Removes one entry per finished request until the last. With two dialog requests the size
		// is 2, the first finish drops it to 1, and the second dismisses the dialog and clears the
		// counter.
		if (vector.size() > 1) {
			vector.remove(0);
		} else {
			progressDialog.dismiss();
			vector.clear();
		}
	}

	public void showDialog() {
		if (!getActivity().isFinishing())
			progressDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Page tracking always uses the same page name. It starts on every resume and ends on every
		// pause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
