/*
 * Holds a type code and its text, a creation time, an amount, a color and notes, all as strings.
 * Because the class is Serializable, an entry can be put into an Intent or Bundle. Every field
 * must stay Serializable for that to keep working.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.io.Serializable;

/**
 * 资金明细的一条；color 是金额的颜色，如 #RRGGBB
 */
public class RecordsBean implements Serializable {

	// 类型
	private String type;
	// 类型说明
	private String typeStr;
	private String createTime;
	private String amount;
	/**
	 * Kept as plain text and never parsed here, so a malformed value only fails where a caller
	 * turns it into a color.
	 */
	private String color;
	private String notes;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
