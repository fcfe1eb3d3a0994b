/*
 * Holds one collection record as read from the list response. The no-argument constructor lets a
 * parser fill fields by name, while the second constructor sets only its eight listed fields and
 * leaves the rest null or zero.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;
import java.util.Date;

public class CollectionItem implements Serializable{

	public String user_id;
	public int community_id;
	public int uuid;
	public String create_time;
	
	public OriginCategory item_category;
	public String phone_number;
	public String image;//物品照片
	public Date wuye_add_time;//物业处理时间
	public Date sign_time;//签收时间
	public int wuye_id;
	public String user_name;
	public Date delivery_schedule_time;//送货时间
	public Date delivery_time;
	public String sn;//取件码
	public String address;
	public ItemOrigin item_origin;
	public CollectiongStatus collection_status;
	public String waybill_num;//运单号
	/**
	 * Includes DELIVERING, which sendCollect sets, so records read back can carry a status the
	 * request-side enums cannot express.
	 */
	public enum  CollectiongStatus{
		REQUIRING, WUYE_SIGNED, REQUIRE_TO_HOME, DELIVERING, OWNER_SIGNED
	}
	
	public CollectionItem(){
		
	}
	/**
	 * Leaves user_id, community_id, create_time, the time fields, wuye_id, user_name and address
	 * unset.
	 */
	public CollectionItem(int uuid, String sn, ItemOrigin item_origin, OriginCategory item_category,
			CollectiongStatus collection_status , String waybill_num, String phone_number, String image) {
		this.uuid =uuid;
		this.sn = sn;
		this.item_origin = item_origin;
		this.item_category = item_category;
		this.collection_status = collection_status;
		this.waybill_num = waybill_num;
		this.phone_number = phone_number;
		this.image = image;
	}
}
