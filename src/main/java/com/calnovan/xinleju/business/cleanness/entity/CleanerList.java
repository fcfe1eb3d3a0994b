/*
 * One page of cleaners. total_count is a number separate from the size of cleaner_list, which
 * holds only this page.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import java.util.List;

/**
 * 保洁员分页列表
 */
public final class CleanerList {

    private int total_count;
    private List<Cleaner> cleaner_list;

    public int getTotal_count() {
        return total_count;
    }

    public List<Cleaner> getCleaner_list() {
        return cleaner_list;
    }
}
