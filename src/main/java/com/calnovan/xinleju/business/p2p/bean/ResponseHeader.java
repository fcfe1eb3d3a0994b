/*
 * Holds the common header fields returned by the server: the interface code and the error and
 * response codes.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName ResponseHeader
 * @Description 返回Header
 */
public class ResponseHeader {

	public String faceCode;

	public String errorCode;

	public String errorMsg; 	
	
	public String respCode;
}
