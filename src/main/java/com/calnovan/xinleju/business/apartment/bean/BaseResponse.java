/*
 * Base class holding the code and message strings that the response beans here extend.
 */
package com.calnovan.xinleju.business.apartment.bean;

public class BaseResponse {
	/** 错误码 */
	public String code;

	/** 错误msg */
	public String message;
}
