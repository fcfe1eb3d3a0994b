package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName BidRecordsResponse
 * @Description 投标记录
 */
public class BidRecordsResponse {
    /**
     * Nothing here initialises the array, so check for null before iterating.
     */
    public BidInfo[] list;
}
