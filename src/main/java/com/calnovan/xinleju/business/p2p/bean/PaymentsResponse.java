/*
 * Holds one page of payment entries and the pageMore value that comes with it.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.ArrayList;

public class PaymentsResponse {

	/**
	 * Public and also reachable through its accessors, while pageMore is private and can only be
	 * reached through them.
	 */
	public ArrayList<PaymentInfo> paymentlist;

	private String pageMore;

	public ArrayList<PaymentInfo> getPaymentlist() {
		return paymentlist;
	}

	public void setPaymentlist(ArrayList<PaymentInfo> paymentlist) {
		this.paymentlist = paymentlist;
	}

	public String getPageMore() {
		return pageMore;
	}

	public void setPageMore(String pageMore) {
		this.pageMore = pageMore;
	}
}
