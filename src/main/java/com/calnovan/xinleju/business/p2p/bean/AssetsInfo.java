/*
 * Holds a user's account asset figures and contact details, with every value kept as a string.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName AssetsInfo
 */
public class AssetsInfo {

    public String userId;

    public String amount;

    public String cash;

    public String freeze;

    public String telephone;

    public String totalInvestment;

    public String accumulateIncome;

    public String toBeInterest;

    public String toBePrincipal;

    public String imnumber;
}
