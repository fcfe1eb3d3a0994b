/*
 * Server reply whose data field holds one page of activity comments.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ActiveCommentListResponse extends O2oResponse {

    public ActiveCommentList data;
}
