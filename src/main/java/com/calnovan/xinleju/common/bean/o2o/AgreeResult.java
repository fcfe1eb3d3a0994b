/*
 * Holds the like and dislike counts carried in an AgreeResultResponse.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class AgreeResult {
	public int dislike_count;
	public int like_count;

}
