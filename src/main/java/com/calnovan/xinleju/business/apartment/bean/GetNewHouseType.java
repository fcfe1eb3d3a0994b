/*
 * Request bean for a paged new-house query. All five values, the page number included, are
 * strings, and the constructor takes them in the order typeId, pageNum, cityId, isShare, isMain.
 */
package com.calnovan.xinleju.business.apartment.bean;

public class GetNewHouseType {
	public GetNewHouseType(String typeId, String pageNum, String cityId,
			String isShare,String isMain) {
		super();
		this.typeId = typeId;
		this.pageNum = pageNum;
		this.cityId = cityId;
		this.isShare = isShare;
		this.isMain = isMain;
	}
	/**
	 * 户型id
	 */
	public String typeId;
	/**
	 * 页码
	 */
	public String pageNum;
	/**
	 * 城市id
	 */
	public String cityId;
	/**
	 * 新房类型：分销传1，主推传3
	 */
	public String isShare;
	/**
	 * 主推传1
	 */
	public String isMain;
}
