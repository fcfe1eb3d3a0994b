/*
 * Wraps a paged listing response: result gives the page number, the page count and that page's
 * SecondhandOrRentHouse entries.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

/**
 * 公寓版bean
 * 
 */
public class SecondhandOrRentHouseList extends BaseResponse {
	/*
	 * { result: { pageNum: 第几页 maxPage: 总页数 content: [{ } ] } }
	 */
	public Result result;

	public class Result {
		public String pageNum;
		public String maxPage;
		public ArrayList<SecondhandOrRentHouse> content;
	}

}
