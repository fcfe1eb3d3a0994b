/*
 * Reply for getOneCampaignAllUserImgs; data holds the UserList page.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class UserListResponse extends O2oResponse {

    public UserList data;
}
