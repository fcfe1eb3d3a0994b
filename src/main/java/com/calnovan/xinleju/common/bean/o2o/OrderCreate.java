/*
 * Order creation payload: buyer address, name and phone, a shopping reference as ShoppingUUid,
 * quantity, the to-home time as a string, and payment type.
 */
package com.calnovan.xinleju.common.bean.o2o;

import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.ShoppingUUid;

public class OrderCreate {
	public String buyer_address;
	public String buyer_name;
	public ShoppingUUid shopping;
	public int quantity;
	public String to_home_time;
	public Shopping.PaymentType payment_type;
	public String buyer_phone;
	
	
}
