/*
 * Serializable holder for one payment info string.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class PayInfo implements Serializable{
	public String payInfo;
}
