/*
 * Holds a single amount string, set once through its constructor.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class AmountInfo {
    public String amount;

    public AmountInfo(String amount) {
        this.amount = amount;
    }
}
