package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName BidInfo
 * @Description 投标投资人记录
 */
public class BidInfo {

    /**
     * Field names must match the response keys product and investor.
     */
    public investments product;
    public investor investor;
}
