/*
 * Order creation result nested three levels below data: data, then cleaner_order, then user. Each
 * level is a static nested class with read-only getters. The order number is reached as
 * getData().getCleaner_order().getOrder_num(). A getter returns null for any nested object that
 * was never filled, so each step needs a null check before going deeper.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 下保洁订单的返回，code 为 1 表示成功
 */
public final class CreateOrderResult {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static final class DataEntity {

        private CleanerOrderEntity cleaner_order;

        public CleanerOrderEntity getCleaner_order() {
            return cleaner_order;
        }

        public static final class CleanerOrderEntity {

            private String uuid;
            /** 订单号 */
            private String order_num;
            /** 订单金额 */
            private double amount;
            /** 支付结果的回调地址 */
            private String pay_callback_url;
            private UserEntity user;

            public String getUuid() {
                return uuid;
            }

            public String getOrder_num() {
                return order_num;
            }

            public double getAmount() {
                return amount;
            }

            public String getPay_callback_url() {
                return pay_callback_url;
            }

            public UserEntity getUser() {
                return user;
            }

            /**
             * The nested user object keeps only its uuid.
             */
            public static final class UserEntity {

                private String uuid;

                public String getUuid() {
                    return uuid;
                }
            }
        }
    }
}
