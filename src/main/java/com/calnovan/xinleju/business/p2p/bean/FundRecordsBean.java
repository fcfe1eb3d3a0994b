/*
 * Holds one page of fund records for a user, together with the pageMore flag returned with that
 * page.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.ArrayList;

public class FundRecordsBean {

	private String pageMore;
	//用户id
	private String userId;
	//总集合
	private ArrayList<RecordsBean> fundlist;

	public String getPageMore() {
		return pageMore;
	}

	public void setPageMore(String pageMore) {
		this.pageMore = pageMore;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ArrayList<RecordsBean> getFundlist() {
		return fundlist;
	}

	public void setFundlist(ArrayList<RecordsBean> fundlist) {
		this.fundlist = fundlist;
	}

	/**
	 * Reports the list under the label "records" and leaves out pageMore, so a log line shows no
	 * paging state.
	 */
	@Override
	public String toString() {
		return "FundRecordsBean [userId=" + userId + ", records=" + fundlist
				+ "]";
	}


}
