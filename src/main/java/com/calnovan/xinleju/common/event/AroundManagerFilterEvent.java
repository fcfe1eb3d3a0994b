/*
 * Event object carrying one saleStatus value, set by its only constructor.
 */
package com.calnovan.xinleju.common.event;

public class AroundManagerFilterEvent {

	public AroundManagerFilterEvent(int saleStatus) {
		this.saleStatus = saleStatus;
	}
	public int saleStatus;
}
