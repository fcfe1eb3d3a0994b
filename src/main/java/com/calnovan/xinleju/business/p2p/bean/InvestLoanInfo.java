/*
 * Holds a bid request: the loan id and the amount as a long.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName InvestLoanInfo
 * @Description 投标
 */public class InvestLoanInfo {

    public String loanId;

    public long amount;
    
    public InvestLoanInfo(String loanId, long amount) {
        this.loanId = loanId;
        this.amount = amount;
    }
}
