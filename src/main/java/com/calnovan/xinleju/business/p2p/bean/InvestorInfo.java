/*
 * Holds one investor's returns, investment amount and value date, all kept as strings.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName InvestorInfo
 * @Description 投资人信息
 */
public class InvestorInfo {

    public String alreadyReturn;

    public String expectedReturn;

    public String investAmount;

    public String valueDate;
}
