/*
 * Response envelope whose data field holds the like and dislike counts.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class AgreeResultResponse extends O2oResponse {
	public AgreeResult data;

}
