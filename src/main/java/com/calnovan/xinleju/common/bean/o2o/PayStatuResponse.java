/*
 * Reply with a string code and a message; it does not extend O2oResponse, whose code is an int.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class PayStatuResponse implements Serializable {
	public String code;
	public String message;
}
