/*
 * Reply for isJoinCampaign, with the joined value under data.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class IsJoinedActiveResponse extends O2oResponse {

   public IsJoinedActive data;
}
