/*
 * Holds a card binding result: a target URL, path, and parameters to post.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName BindCardResponse
 * @Description 绑卡返回参数
 */
public class BindCardResponse {
    public String url;

    public String sourceV;

    public BindCardParm postParams;

    public String path;
}
