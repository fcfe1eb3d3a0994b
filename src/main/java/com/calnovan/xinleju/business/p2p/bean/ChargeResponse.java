package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName ChargeResponse
 * @Description  充值返回信息
 */
public class ChargeResponse {

	public String userId;
	
	/**
	 * Amount is text, like the other money fields in these beans.
	 */
	public String amount;
	
	public String token;
}
