/*
 * Holds one page of investment products for the list screen, together with the pageMore value that
 * comes back with that page.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.ArrayList;

/**
 * @ClassName P2pMainListBean
 * @Description P2P 首页 Entity
 */
public class P2pMainListBean {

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

	/**
	 * Declared after its accessors; the order of declaration makes no difference to them.
	 */
	private ArrayList<investments> investments;

}
