/*
 * Wraps the category list under the item_category_list key.
 */
package com.calnovan.xinleju.business.delivery.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OriginCategoryList implements Serializable {
	public ArrayList<OriginCategory> item_category_list;
}
