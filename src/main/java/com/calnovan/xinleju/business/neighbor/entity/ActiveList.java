/*
 * Activity page body: list header fields from the parent plus active_list of Active items.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;

import java.util.List;

/**
 * @desc 和服务器返回的活动列表content对应的数据bean类
 */
public class ActiveList extends O2oListHeader {

    public List<Active> active_list;
}
