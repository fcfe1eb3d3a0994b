/*
 * Payment result with public fields: code, msg, and a Data block holding the trade number, a
 * quick-pay agreement flag, the last four card digits, gate id and name, and the trade state.
 * Data's toString prints only trade_no, agree_pay and trade_state.
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 保洁订单支付（联动优势）的返回，code 为 1 表示成功
 */
public final class PayOrderResult {

    public int code;
    public String msg;
    public Data data;

    public static final class Data {
        public String trade_no;
        /** 是否已签约快捷支付 */
        public boolean agree_pay;
        public String last_four_cardid;
        public String gate_id;
        public String gate_name;
        public String trade_state;

        @Override
        public String toString() {
            return "Data{trade_no='" + trade_no + "', agree_pay=" + agree_pay + ", trade_state='" + trade_state + "'}";
        }
    }

    @Override
    public String toString() {
        return "PayOrderResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
