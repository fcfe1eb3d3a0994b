/*
 * Holds a paged result: counts, offset, limit, total, and the items.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.List;

public class P2pRcvPayPlanHasPayResult {

	public int count;
	public int offset;
	public int limit;
	public int total;
	public List<P2pRcvPayPlanHasPayItem> data;
}
