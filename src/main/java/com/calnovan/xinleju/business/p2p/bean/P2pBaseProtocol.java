/*
 * Builds JSON requests for the P2P endpoints on top of BaseProtocol. A caller sets the action name
 * first, then calls post or get, which both put that name into a header object and send it as a
 * JSON string.
 */
package com.calnovan.xinleju.business.p2p.bean;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.calnovan.framework.protocol.BaseProtocol;

public abstract class P2pBaseProtocol<T> extends BaseProtocol<T> {

	private String mAction;

	public P2pBaseProtocol(Class<T> clazz, int ...option) {
		super(clazz, option);
	}
	
	/**
	 * Stores the action name that post and get later copy into the request header's faceCode, so
	 * call this first; otherwise the header goes out with a null faceCode.
	 */
	public P2pBaseProtocol action(String action) {
		mAction = action;
		return this;
	}
	
	public P2pBaseProtocol post(Object jsonBean) {
		this.method(AQuery.METHOD_POST);
		header header = new header(mAction);
		// Wraps the payload as {"body": ..., "header": ...}, with each part serialized separately
		// by fastjson.
		String json = "{"
				+ "\"body\": "+JSON.toJSONString(jsonBean) +","
						+ "\"header\":"+JSON.toJSONString(header)
						+ "}";
		this.postString(json, "UTF-8", "application/json");
		return this;
	}
	
	public P2pBaseProtocol get() {
		this.method(AQuery.METHOD_GET);
		header header = new header(mAction);
        // The GET variant still attaches a JSON string body, here holding only the header.
        String json = "{"
							+ "\"header\":"+JSON.toJSONString(header)
							+ "}";
        this.postString(json, "UTF-8", "application/json");
        return this;
	}
}
