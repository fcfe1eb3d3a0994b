/*
 * A paged response of UserManager reservation entries, with the page number and page count as
 * strings.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class UserManagerList extends BaseResponse{

	public Result result;

	public class Result {
		public String pageNum;
		public String maxPage;
		public ArrayList<UserManager> content;
	}

}
