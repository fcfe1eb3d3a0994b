package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName AssetsInfoResponse
 * @Description 资产信息
 */
public class AssetsInfoResponse {

    /**
     * Header and body mirror the two top-level keys of the JSON envelope.
     */
    public ResponseHeader header;

    public AssetsInfo body;
}
