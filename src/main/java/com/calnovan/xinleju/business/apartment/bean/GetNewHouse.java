/*
 * Request bean carrying only a house id, set through the constructor.
 */
package com.calnovan.xinleju.business.apartment.bean;

public class GetNewHouse {
	public GetNewHouse(String houseid) {
		super();
		this.houseid = houseid;
	}
	public String houseid;
}
