/*
 * Holds a list of investor records for a product behind a getter and setter.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.ArrayList;

public class P2pInvestorsBean {

    private ArrayList<records> records;

    public ArrayList<records> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<records> records) {
        this.records = records;
    }
}
