/*
 * Holds the parsed reply of the splash advert request: a result code, a message, and a data block
 * whose flash_list lists each advert with its image, link, show time and date and time window.
 */
package com.calnovan.xinleju.business.splashadvertise;

import java.util.ArrayList;

/**
 * 广告请求数据的解析
 */
public class AdvertiseResponse {

	public int code;
	public String msg;
	public Data data;

	public class Data {

		public ArrayList<Flash> flash_list;

		public class Flash {
			public int id;
			public String flash_name;
			public String flash_image;
			public String flash_url;
			public String show_time;
			public String begin_date;
			public String end_date;
			public String begin_time;
			public String end_time;
		}
	}

}
