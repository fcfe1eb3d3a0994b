/*
 * Holds the summary figures of a user's income: accumulated income, a village income ranking and
 * the highest income, each kept as a string as received. Plain getters and setters expose each
 * field, and toString prints all three values for logging.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class P2pMainInfoBean {

	private String accumulatedIncome;

	private String villageIncomeRanking;

	private String highestIncome;

	public String getAccumulatedIncome() {
		return accumulatedIncome;
	}

	public void setAccumulatedIncome(String accumulatedIncome) {
		this.accumulatedIncome = accumulatedIncome;
	}

	public String getVillageIncomeRanking() {
		return villageIncomeRanking;
	}

	public void setVillageIncomeRanking(String villageIncomeRanking) {
		this.villageIncomeRanking = villageIncomeRanking;
	}

	public String getHighestIncome() {
		return highestIncome;
	}

	public void setHighestIncome(String highestIncome) {
		this.highestIncome = highestIncome;
	}

	@Override
	public String toString() {
		return "P2pMainInfoBean [accumulatedIncome=" + accumulatedIncome
				+ ", villageIncomeRanking=" + villageIncomeRanking
				+ ", highestIncome=" + highestIncome + "]";
	}

}
