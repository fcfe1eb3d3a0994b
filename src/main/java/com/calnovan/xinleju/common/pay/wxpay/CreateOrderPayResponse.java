/*
 * Wraps code, msg and a DataEntity whose single attach string goes to the payment SDK. The class
 * has getters only, and toString lists every field.
 */
package com.calnovan.xinleju.common.pay.wxpay;

/**
 * 根据订单号生成支付交易号的返回，code 为 0 表示失败。
 * data.attach 是交给支付 SDK 的参数：支付宝为订单串，微信与联动优势为 JSON。
 */
public final class CreateOrderPayResponse {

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

    @Override
    public String toString() {
        return "CreateOrderPayResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be built on its own. attach stays null if it is never filled.
     */
    public static final class DataEntity {

        /**
         * 支付参数
         */
        private String attach;

        public String getAttach() {
            return attach;
        }

        @Override
        public String toString() {
            return "DataEntity{attach='" + attach + "'}";
        }
    }
}
