/*
 * Reply to likeCampaign, whose data is parsed as a full Active.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class likeResultResponse extends O2oResponse {

    public Active data;
}
