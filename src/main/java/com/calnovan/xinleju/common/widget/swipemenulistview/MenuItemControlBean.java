package com.calnovan.xinleju.common.widget.swipemenulistview;

/**
 * One row's swipe menu with the listing it acts on. The menu shows name1 (when set) and then
 * name2 (when set); the index a click reports is the position among the shown items.
 */
public class MenuItemControlBean {

	private String propertyId;
	private String status;
	private String auditStatus;
	private String identity;
	private String sourceType;
	private String name1;
	private String name2;

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}
}
