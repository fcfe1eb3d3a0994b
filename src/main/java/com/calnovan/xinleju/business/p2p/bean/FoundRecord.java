/*
 * Holds one fund record entry: its type, notes, amount and creation time.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class FoundRecord {

    public String type;

    public String notes;

    public String amount;

    public String createTime;
}
