package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;

public class UpdateStatus implements Serializable{
	/*
	 * 修改房源状态 /apartment/clientApi/updatePropertyStatus.json propertyId 整数 Field
	 * 房源ID type 0租房 1购房 Field 修改类型 status 状态1即为禁租(售)，2删除，3为变更为已租(售)，
	 * stopReason 0变更为禁租（售）原因：1、通过推荐的房源，等待推荐人确认是否有效。2、变更将删除原因1、5号的原因将会返回相应的提示文字。15号原因返回推荐人确认时的提示文字
	 * Field 禁租（售）原因 若删除则stopReason为空
	 */

	public String propertyId;
	/**
	 * type and status are text; deleting means status "2" with stopReason left empty.
	 */
	public String type;
    public String status;
    public String stopReason;
}
