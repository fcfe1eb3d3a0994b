package com.calnovan.xinleju.common.bean.o2o;

/**
 * Base reply: code starts at 1, the normal value, until a reply overwrites it.
 */
public class O2oResponse {
	public int code = 1; //code : 状态码       1 为正常，  -1 为异常
	public String msg; //msg : 异常信息
}
