/*
 * One page of comments: the O2oListHeader fields plus shopping_comment_list.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class ShoppingCommentList extends O2oListHeader{

	 public List<ShoppingComment> shopping_comment_list;
}
