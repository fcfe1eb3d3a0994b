/*
 * Adds an amount field to the response header inherited from UserIdResponse.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class InvestAmount extends UserIdResponse {

    public String amount;

}
