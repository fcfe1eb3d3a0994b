/*
 * Request base that carries the user token, set once in the constructor.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oReqBase {
	
	/**
	 * 用户凭证
	 */
	public String user_token;
	
	public O2oReqBase(String userToken) {
		this.user_token = userToken;
	}

}
