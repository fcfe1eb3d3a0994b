/*
 * Serializable holder of a single nullable Long uuid.
 */
package com.calnovan.xinleju.business.shop.entity;

import java.io.Serializable;

public class ShoppingUUid implements Serializable{

	public Long uuid;
}
