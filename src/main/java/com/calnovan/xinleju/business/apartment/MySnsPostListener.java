/*
 * Receives share results from the Umeng social SDK for one house. When the result code is 200, it
 * maps the platform to a numeric code string and reports the share to the server through
 * amusementShareCallback. A successful server reply is handed to the caller's Handler as a message
 * with arg1 set to 0 and the ShareSDKBean in obj.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.business.apartment.bean.ShareSDKBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;

/**
 * 
 * 
 * @ClassName: MySnsPostListener
 * @Description: 分享回调
 * 
 */
public class MySnsPostListener implements SocializeListeners.SnsPostListener {

	private Context mcontext;
	private Handler mhandler;
	private String mhouseid;
	private final int successCode = 200;

	public MySnsPostListener(Context context, String houseid, Handler handler) {
		mhouseid = houseid;
		mcontext = context;
		mhandler = handler;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int resultcode,
			SocializeEntity entity) {
		// Platforms not listed below keep the default "0", the same code as WEIXIN.
		String shareportform = "0";
		if (resultcode == successCode) {
			// The platform is matched by its enum constant name.
			String platformString = platform.name();
			if ("WEIXIN".equals(platformString)) {
				shareportform = "0";
			} else if ("WEIXIN_CIRCLE".equals(platformString)) {
				shareportform = "1";
			} else if ("QQ".equals(platformString)) {
				shareportform = "2";
			} else if ("QZONE".equals(platformString)) {
				shareportform = "3";
			} else if ("SINA".equals(platformString)) {
				shareportform = "4";
			}
			initData(mhouseid, shareportform);
		}
		// Logs every completion, including ones with a non-200 result code.
		Log.e("回调成功", platform + ",,"+resultcode+"==="+entity);
	}

	private void initData(String houseid, String shareport) {
		BaseProtocol<ShareSDKBean> baseProtocol = null;
		baseProtocol = XyreHouseApi.amusementShareCallback(
				houseid, shareport);
		baseProtocol.callback(new AjaxCallback<ShareSDKBean>() {

			@Override
			public void callback(String url, ShareSDKBean object,
					AjaxStatus status) {
				if (getAbort())
					return;
				if (object != null && status.getCode() == 200) {
					// A message is sent only when the server answers 200 with a parsed body;
					// failures send nothing to the handler.
					Message msg = mhandler.obtainMessage();
					msg.arg1 = 0;
					msg.obj = object;
					mhandler.sendMessage(msg);
				}
			}
		});
		// Each report builds a new AQuery from the stored context.
		baseProtocol.execute(new AQuery(mcontext),
				-1L);
	}
}
