package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName FundRecordsResponse
 * @Description 资金明细历史
 */
public class FundRecordsResponse {
    public String userId;

    /**
     * Not initialised here, so it stays null until set.
     */
    public FoundRecord[] records;
}
