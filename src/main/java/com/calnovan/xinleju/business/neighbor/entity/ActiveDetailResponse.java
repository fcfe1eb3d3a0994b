/*
 * Detail reply whose data wraps the single Active under the key active.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

public class ActiveDetailResponse extends O2oResponse {

    public ActiveSingle data;
}
