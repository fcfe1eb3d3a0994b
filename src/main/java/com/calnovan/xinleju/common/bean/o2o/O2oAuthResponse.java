/*
 * Nested auth reply: a head with a success flag and error text, plus the customer id, name and
 * mobile phone.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oAuthResponse {
	public MessageClass Message;
	
	public class MessageClass{
		public MessageHead Head;
		public String CustID;
		public String CustName;
		public String MobilePhone;
	}
	public class MessageHead{
		public String IsSucc;
		public String ErrMsg;
	}
}
