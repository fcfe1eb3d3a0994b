/*
 * A plain holder of six string cells with getters and setters and no logic.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * 已回款计划的一条，T1 到 T6 依次显示在一行的六列
 */
public class P2pRcvPayPlanHasPayItem {

	/**
	 * Cells keep display text as given. Nothing here parses or checks them, and any cell stays
	 * null until its setter is called.
	 */
	private String T1;
	private String T2;
	private String T3;
	private String T4;
	private String T5;
	private String T6;

	public String getT1() {
		return T1;
	}

	public void setT1(String T1) {
		this.T1 = T1;
	}

	public String getT2() {
		return T2;
	}

	public void setT2(String T2) {
		this.T2 = T2;
	}

	public String getT3() {
		return T3;
	}

	public void setT3(String T3) {
		this.T3 = T3;
	}

	public String getT4() {
		return T4;
	}

	public void setT4(String T4) {
		this.T4 = T4;
	}

	public String getT5() {
		return T5;
	}

	public void setT5(String T5) {
		this.T5 = T5;
	}

	public String getT6() {
		return T6;
	}

	public void setT6(String T6) {
		this.T6 = T6;
	}
}
