/*
 * Binds the generic P2P protocol to the configured P2P server and a fixed path prefix, and offers
 * one request for user assets.
 */
package com.calnovan.xinleju.business.p2p;

import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.p2p.bean.AssetsInfoResponse;
import com.calnovan.xinleju.business.p2p.bean.P2pBaseProtocol;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;

public class XyreP2pApi<T> extends P2pBaseProtocol<T> {

	private static final String TAG = "XyreP2pApi";

	public XyreP2pApi(Class<T> responseClass, int... ignoreErrorCodes) {
		super(responseClass, ignoreErrorCodes);
	}

	@Override
	protected String getRootUrl() {
		return MainApplication.getInstance().getConfig().getServerURLP2P();
	}

	@Override
	public XyreP2pApi<T> url(String url) {
		// Every path gets the prefix, so /user/assets becomes
		// /CreditMarket-1.0-SNAPSHOT/mobile/user/assets.
		return (XyreP2pApi<T>) super.url("/CreditMarket-1.0-SNAPSHOT/mobile" + url);
	}

	@Override
	public <T> T transform(final String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		return super.transform(url, type, encoding, data, status);
	}

	// 获取用户资产信息
	public static BaseProtocol<AssetsInfoResponse> getAssetsInfo(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		// TextUtils.isEmpty treats null and "" alike, so either one leaves userId unset in the
		// bean.
		if (!TextUtils.isEmpty(uuid))
			bean.setUserId(uuid);
		return new XyreP2pApi<AssetsInfoResponse>(AssetsInfoResponse.class).url("/user/assets").action("user.assets").post(bean);
	}

}
