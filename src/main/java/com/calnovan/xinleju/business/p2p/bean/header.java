/*
 * Holds the request header that P2pBaseProtocol serializes: the interface code and a token. Reads
 * of the token prefer the global GlobalConstants.token whenever it is set.
 */
package com.calnovan.xinleju.business.p2p.bean;

import com.calnovan.xinleju.GlobalConstants;

public class header {

	private String faceCode;

	private String token;

	public header(String faceCode) {
		this.faceCode = faceCode;
		// Copies the global token at construction, so the stored value is null when none is set
		// yet.
		token = GlobalConstants.token;
		if (GlobalConstants.token != null) {
			token = GlobalConstants.token;
		}
	}

	public header(String faceCode, String token) {
		this.faceCode = faceCode;
		this.token = token;
	}

	public String getFaceCode() {
		return faceCode;
	}

	public void setFaceCode(String faceCode) {
		this.faceCode = faceCode;
	}

	/**
	 * Returns the global token whenever it is non-null and only falls back to the stored one
	 * otherwise. A value passed to setToken or to the two-argument constructor is therefore
	 * returned only while the global token is null.
	 */
	public String getToken() {
		if (GlobalConstants.token != null) {
			return GlobalConstants.token;
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
