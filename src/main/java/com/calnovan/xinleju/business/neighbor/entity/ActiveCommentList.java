/*
 * Comment page body: the parent's list header plus the comments in comment_list.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class ActiveCommentList extends O2oListHeader {

    public List<ActiveComment> comment_list;
  
}
