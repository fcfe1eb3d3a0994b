/*
 * Pairs a list of investments objects with a pageMore string; both are stored and returned as
 * given, and the list stays null until setInvestments runs.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.ArrayList;

public class userallBids {
	private ArrayList<investments> investments ;
	private String pageMore;
	public String getPageMore() {
		return pageMore;
	}
	public void setPageMore(String pageMore) {
		this.pageMore = pageMore;
	}
	public ArrayList<investments> getInvestments() {
		return investments;
	}
	public void setInvestments(ArrayList<investments> investments) {
		this.investments = investments;
	}
	

}
