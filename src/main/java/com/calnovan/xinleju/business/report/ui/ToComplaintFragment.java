package com.calnovan.xinleju.business.report.ui;

/**
 * 投诉表单：使用ToDoFragment的共用表单(投诉内容、图片、电话)，提交类型为投诉(3)，预约日期为当天
 */
public final class ToComplaintFragment extends ToDoFragment {

    public ToComplaintFragment() {
    }
}
