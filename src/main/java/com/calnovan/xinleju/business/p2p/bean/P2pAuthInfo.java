/*
 * Holds a user's identity verification data, with the document type kept as an int.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class P2pAuthInfo {

    public String userId;

    public String userName;

    public int documentType;

    public String idCode;

    public String createTime;

    /**
     * Sets every field except createTime, which stays null.
     */
    public P2pAuthInfo(String userId, String userName, int documentType, String idCode) {
        this.userId = userId;
        this.userName = userName;
        this.documentType = documentType;
        this.idCode = idCode;
    }
}
