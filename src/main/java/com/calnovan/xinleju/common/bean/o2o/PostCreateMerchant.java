/*
 * Payload for creating a merchant: community, category, name, description, service time, phone,
 * address, distance and images. Its fields are package-private and are set only by the
 * constructor.
 */
package com.calnovan.xinleju.common.bean.o2o;

import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;

public class PostCreateMerchant {
	
	long community_id;
	MerchantCategory merchant_category;
	String merchant_name;
	String merchant_description;
	String service_time;
	String phone;
	String address;
	String distance;
	
	/**
	 * 多个用逗号分隔
	 */
	String images;
	
	/**
	 * Argument names differ from field names: phoneNum fills phone, merchantAddress fills address,
	 * meters fills distance and imageUrls fills images.
	 */
	public PostCreateMerchant(long communityId, MerchantCategory merchantCategory, String merchantName, String merchantDescription,
			String serviceTime, String phoneNum, String merchantAddress, String meters, String imageUrls) {
		this.community_id = communityId;
		this.merchant_category = merchantCategory;
		this.merchant_name = merchantName;
		this.merchant_description = merchantDescription;
		this.service_time = serviceTime;
		this.phone = phoneNum;
		this.address = merchantAddress;
		this.distance = meters;
		this.images = imageUrls;
	}

}
