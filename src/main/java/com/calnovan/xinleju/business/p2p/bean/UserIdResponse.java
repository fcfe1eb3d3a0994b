package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName UserIdResponse
 * @Description 返回UserId
 */
public class UserIdResponse {

    /**
     * Base that carries only the header; InvestAmount extends it with amount.
     */
    public ResponseHeader header;
}
