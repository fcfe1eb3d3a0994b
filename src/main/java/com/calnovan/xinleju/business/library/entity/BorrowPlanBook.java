/*
 * Reply type of getBorrowPlanBook: O2oResponse plus a data object with two date Strings. The
 * nested content class is non-static, so each instance belongs to an enclosing BorrowPlanBook.
 */
package com.calnovan.xinleju.business.library.entity;

import com.calnovan.xinleju.common.bean.o2o.O2oResponse;

/**
 * Description: 查询当前系统的时间  主要是起始时间 终止时间的分割点<br>
 */
public class BorrowPlanBook extends O2oResponse {
    public BoorrowPlanBookContent data;
    public BorrowPlanBook() {
        super();
    }

    public class BoorrowPlanBookContent{
        //现在时间
        public String now_date;
        //选择图书的起始时间
        public String after_date;

        public BoorrowPlanBookContent() {
        }
    }
}
