/*
 * Holds the paging fields of a request, all kept as strings.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName P2pReqPageHeader
 * @Description 分页header
 */
public class P2pReqPageHeader {

	public String pageMore;
	
	public String pageEnd;
	
	public String pageStart;
	
	public String pageSize;
}
