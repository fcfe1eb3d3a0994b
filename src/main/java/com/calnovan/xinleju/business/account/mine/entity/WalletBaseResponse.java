/*
 * Holds a minimal response made of a result string and a message string.
 */
package com.calnovan.xinleju.business.account.mine.entity;

public class WalletBaseResponse{
	
	public String result;
	/**
	 * 有信息表示出错了
	 */
	public String message;
}
