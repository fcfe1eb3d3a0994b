/*
 * Parent's list header plus user_list, a list of User entries.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

public class ActiveCommentUserList extends O2oListHeader {

    public List<User> user_list;
}
