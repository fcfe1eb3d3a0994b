/*
 * Response wrapper whose only field is the list of returned units.
 */
package com.calnovan.xinleju.business.account.entity;

import java.util.List;

/**
 * /v1/unit_list 的返回。
 */
public class UnitListResponse {

	public List<UnitInfo> unit_list;
}
