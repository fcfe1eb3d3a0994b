/*
 * Serializable order with buyer details, the shopping item, quantity, status, timestamps, payment
 * type, order number and publisher.
 */
package com.calnovan.xinleju.common.bean.o2o;

import com.calnovan.xinleju.business.shop.entity.Shopping;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable{
	public long uuid;
	public String buyer_address;
	public String buyer_name;
	public String buyer_phone;
	public Buyer buyer;
	public Shopping shopping;
	public int quantity;
	/**
	 * A new Order starts as ORDERED; the only other values are DELIVERYING and SIGNED.
	 */
	public OrderStatus order_status = OrderStatus.ORDERED;
	public Date ordering_time;
	public Date delivery_time;
	public Date signed_time;
	public Shopping.PaymentType payment_type;
	public String order_num;
	public Publisher publisher;
	
	/**
	 * Leaves out the buyer name, address and phone, the payment type, the order number and the
	 * publisher.
	 */
	@Override
	public String toString() {
		return "Order [uuid=" + uuid + ", user=" + buyer
				+ ", shopping=" + shopping + ", quantity=" + quantity
				+ ", orderStatus=" + order_status + ", orderingTime="
				+ ordering_time + ", deliveryTime=" + delivery_time
				+ ", signedTime=" + signed_time + "]";
	}

	public static enum OrderStatus{
		ORDERED,
		
		DELIVERYING,
		
		SIGNED;
	}
	

}
