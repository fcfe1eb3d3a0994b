/*
 * Pairs a content string with a Date; the no-argument constructor leaves both fields null.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.util.Date;

public class DateModel{
	
	public DateModel() {
		
	}
	
	public DateModel(String content, Date date) {
		super();
		this.content = content;
		this.date = date;
	}

	public String content;
	
	public Date date;
}
