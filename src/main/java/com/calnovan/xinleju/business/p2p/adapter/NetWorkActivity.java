/*
 * Base for P2P screens: it loads the subclass layout, posts JSON requests through a shared
 * HttpUtils and routes each reply back by an integer request code. A reply succeeds only when its
 * header's errorCode is "200"; its body is then parsed with fastjson into the class the caller
 * gave. One progress dialog is shared by all requests and is closed on any reply and on destroy.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.common.utils.HttputilHelp;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.CustomProgressDialog;
import com.calnovan.xinleju.framework.util.DebugLog;


import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * P2P 页面基类：onCreate 里依次 setContentView(setView())、注入视图、setupData()。
 * sendConnectionPOST 发 {"body": ..., "header": ...} 的 JSON，应答按请求码 where 交给 onSuccess / onFailure。
 */
public abstract class NetWorkActivity extends BaseActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private HttpUtils httpUtils;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainApplication) getApplication()).addActivity(this);
		httpUtils = HttputilHelp.getHttpUtils();
		// Runs after super.onCreate, so mContext is already set and BaseActivity.setContentView
		// injects the views before setupData uses them.
		setContentView(setView());
		setupData();
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the activity is destroyed, so its window is not leaked.
		dismissDialog();
		((MainApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Per-request callback that remembers the request code and the result class, so the shared
	 * handlers can tell requests apart.
	 */
	private class HttpCallBack extends RequestCallBack<String> {
		private int where;
		private Class<?> result;

		public HttpCallBack(int where, Class<?> result) {
			this.where = where;
			this.result = result;
		}

		@Override
		public void onStart() {
			super.onStart();
			DebugLog.e("请求", "---------------->" + getRequestUrl());
			// Calls the activity's onStart(int) hook, not the lifecycle onStart.
			NetWorkActivity.this.onStart(where);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Any reply closes the shared dialog, even while other requests that showed it are
			// still running.
			dismissDialog();
			DebugLog.e("请求", "---------------->result" + msg);
			NetWorkActivity.this.onFailure(msg, where);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dismissDialog();
			String result = responseInfo.result;
			DebugLog.e(TAG, "返回:" + "url--->" + getRequestUrl() + "------------>" + result);
			try {
				// A reply that is not JSON, or that lacks header, errorCode, errorMsg or body,
				// throws JSONException and is reported through onFailure with the exception's
				// message.
				JSONObject json = new JSONObject(result);
				JSONObject header = json.getJSONObject("header");
				if (header.getString("errorCode").equals("200")) {
					String body = json.getString("body");
					NetWorkActivity.this.onSuccess(body, where, JSON.parseObject(body, this.result));
				} else {
					ToastUtil.show(mContext, header.getString("errorMsg"));
					NetWorkActivity.this.onFailure(header.getString("errorMsg"), where);
				}
			} catch (JSONException e) {
				DebugLog.e(TAG, "onSuccess()", e);
				NetWorkActivity.this.onFailure(e.getMessage(), where);
			}
		}
	}

	/**
	 * @param where
	 *            联网唯一标识，应答时原样交回
	 * @param showDialog
	 *            请求期间是否显示载入对话框
	 * @param result
	 *            应答 body 解析成的类
	 */
	public <T> void sendConnectionPOST(String url, T bodyBean, header entityHeader, int where, boolean showDialog, Class<?> result) {
		// With no network only a toast appears; neither onStart nor onFailure runs, so a caller
		// waiting for a callback gets none.
		if (!NetUtil.checkNetWork(mContext)) {
			ToastUtil.show(mContext, "网络连接失败");
			return;
		}
		if (showDialog) {
			showDialog();
		}
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// Built by concatenation; for example, a body bean serialized as {"page":1} gives {"body":
		// {"page":1},"header":{...}}.
		String jsonObj = "{\"body\": " + JSON.toJSONString(bodyBean) + ",\"header\":" + JSON.toJSONString(entityHeader) + "}";
		DebugLog.i("params", jsonObj);
		params.setBodyEntity(new StringEntity(jsonObj, "UTF-8"));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new HttpCallBack(where, result));
	}

	public void showDialog() {
		// Showing a dialog on a finishing activity can fail with a bad window token, so in that
		// case the request goes ahead without the dialog.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setMessage("载入中...");
		}
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void onStart(int where) {

	}

	protected abstract int setView();

	protected abstract void setupData();

	/**
	 * T is unchecked: ret is whatever fastjson parsed for the result class given to
	 * sendConnectionPOST, and the subclass has to treat it as that type.
	 */
	protected abstract <T> void onSuccess(String result, int where, T ret);

	protected abstract void onFailure(String result, int where);
}
