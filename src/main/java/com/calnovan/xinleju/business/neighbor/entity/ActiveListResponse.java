/*
 * Reply type of every activity list request; data holds the ActiveList page.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

/**
 * @desc 活动列表解析用数据bean类
 */
public class ActiveListResponse extends O2oResponse {

    public ActiveList data;

}
