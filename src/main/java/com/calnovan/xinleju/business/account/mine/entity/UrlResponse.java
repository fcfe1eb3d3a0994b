/*
 * Wraps a response header and a body that carries a single url string.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import com.calnovan.xinleju.business.p2p.bean.ResponseHeader;

public class UrlResponse{
	
	public ResponseHeader header;
	
	public class Body{
		public String url;
	}
	
	public Body body;
}
