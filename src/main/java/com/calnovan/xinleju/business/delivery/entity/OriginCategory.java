/*
 * Item category with a string id and a name, embedded in collection records.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;

public class OriginCategory implements Serializable {

	public String uuid;
	public String name;
	
	public OriginCategory(String uuid, String name){
		
		this.uuid = uuid;
		this.name = name;
	}
}
