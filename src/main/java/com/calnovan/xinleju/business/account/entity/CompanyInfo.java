/*
 * Company info response that exposes only a read-only address.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * /v1/company_info 的返回。
 */
public class CompanyInfo {

	private String address;

	public String getAddress() {
		return address;
	}
}
