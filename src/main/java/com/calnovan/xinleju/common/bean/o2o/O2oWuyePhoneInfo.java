/*
 * Nested reply holding a head with a success flag and error text, plus a mobile phone.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class O2oWuyePhoneInfo {
	public MessageClass Message;
	
	public class MessageClass{
		public MessageHead Head;
		public String MobilePhone;
	}
	
	public class MessageHead{
		public String IsSucc;
		public String ErrMsg;
	}
}
