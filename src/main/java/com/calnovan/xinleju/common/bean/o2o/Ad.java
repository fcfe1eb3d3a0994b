/*
 * Advertisement record with an id, image address, target link and description; toString leaves out
 * the description.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class Ad {
	public long uuid;
	public String image;
	public String url;
	public String description;
	
	
	@Override
	public String toString() {
		return "Ad [uuid=" + uuid + ", imageUrl=" + image
				+ ", url=" + url + "]";
	}
	
}
