/*
 * Item source sent by addGoodsOrigins and listed by getGoodsOriginsList; it has only this
 * three-argument constructor.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;

public class ItemOrigin implements Serializable {

	public String uuid;
	public String name;
	public boolean express; 
	
	public ItemOrigin(String uuid, String name,boolean express){
		
		this.uuid = uuid;
		this.name = name;
		this.express = express;
	}
}
