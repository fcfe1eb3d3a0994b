/*
 * Pairs one investor with one investment product through private fields, read and written with
 * plain getters and setters.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class BidInfoBean {

	private investor investor;

	private investments product;

	public investments getProduct() {
		return product;
	}

	public void setProduct(investments product) {
		this.product = product;
	}

	public investor getInvestor() {
		return investor;
	}

	public void setInvestor(investor investor) {
		this.investor = investor;
	}
}
