/*
 * Response bean grouping image URLs by house-type name. data holds type entries, and each entry
 * has its own list of image URLs.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class HouseTypePicBean {
	public String result;
	public String message;
	public Data data;
	
	public class Data {
		public ArrayList<TypeList> typeList;
	}

	public class TypeList {
		public String typeName;
		public ArrayList<ImgList> imgList;
	}

	public class ImgList {
		public String imgUrl;
	}
}
