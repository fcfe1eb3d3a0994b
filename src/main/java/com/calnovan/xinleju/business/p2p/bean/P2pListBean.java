/*
 * Has plain getters and setters only: a page window given by pageStart, pageEnd and pageSize, a
 * query type, and a nested queryConditions filter.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * 产品列表的请求
 */
public class P2pListBean {

	/**
	 * Page values are kept as text and passed on as set. Nothing here checks that start, end and
	 * size agree with each other.
	 */
	private String pageEnd;
	private String pageStart;
	private String pageSize;
	// 查询类型
	private String queryType;
	// 查询条件
	private queryConditions queryConditions;

	public String getPageEnd() {
		return pageEnd;
	}

	public void setPageEnd(String pageEnd) {
		this.pageEnd = pageEnd;
	}

	public String getPageStart() {
		return pageStart;
	}

	public void setPageStart(String pageStart) {
		this.pageStart = pageStart;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public queryConditions getQueryConditions() {
		return queryConditions;
	}

	public void setQueryConditions(queryConditions queryConditions) {
		this.queryConditions = queryConditions;
	}
}
