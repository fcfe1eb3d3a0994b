/*
 * Fee response nested as code, msg and data. Data holds a list with one Cleaner_fee per day, and
 * each gives the hourly price for that day.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import java.util.List;

/**
 * cleaner/cleanerFees 的返回：一周七天每小时的价格
 */
public final class CleanerFee {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static final class Data {

        private List<Cleaner_fee> cleaner_fee_list;

        public List<Cleaner_fee> getCleaner_fee_list() {
            return cleaner_fee_list;
        }

        /**
         * day runs from 1 for Sunday to 7 for Saturday, the same numbering as
         * Calendar.DAY_OF_WEEK, so a Calendar value can be compared to it directly. price is a
         * float.
         */
        public static final class Cleaner_fee {
            /** 1 为星期日 … 7 为星期六 */
            private int day;
            /** 每小时的价格 */
            private float price;

            public int getDay() {
                return day;
            }

            public float getPrice() {
                return price;
            }

            @Override
            public String toString() {
                return "Cleaner_fee{day=" + day + ", price=" + price + '}';
            }
        }
    }
}
