/*
 * Serializable comment with its text, publisher, publish time and a shopping id.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
	public long uuid;
	public String content;
	public Publisher publisher;
	public Date publish_time;
	public long shopping_id;
}
