/*
 * Holds a contract string and an agreement string behind plain getters and setters.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class contract {
	private String  contract;

	private String agreement;

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
	
	
}
