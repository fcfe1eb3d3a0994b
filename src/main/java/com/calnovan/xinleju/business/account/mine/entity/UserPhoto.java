/*
 * Declares a Serializable type with no fields, so its instances carry no data.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.io.Serializable;

public  class UserPhoto implements Serializable {

	//无数据
}
