/*
 * Holds a result made of an int code, a msg string and a Data object with twelve string fields
 * such as return_code, trade_no and sign. Every field is public and read or written directly, with
 * no accessors, and toString prints code, a quoted msg and the Data text.
 */
package com.calnovan.xinleju.business.fee.entity;

public final class PayBillFeesResult {

    /**
     * A new object starts with code 1, not 0, and keeps it until a caller assigns another value.
     */
    public int code = 1;

    public String msg;

    public Data data;

    @Override
    public String toString() {
        return "PayBillFeesResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static final class Data {

        /**
         * All Data fields are strings that default to null; toString wraps each in single quotes,
         * so an unset field prints as 'null'.
         */
        public String return_code;

        public String return_msg;

        public String result_code;

        public String out_sys_id;

        public String out_trade_no;

        public String trade_no;

        public String third_trade_no;

        public String pay_type;

        public String sign;

        public String mer_priv;

        public String user_id;

        public String attach;

        @Override
        public String toString() {
            return "Data{" +
                    "return_code='" + return_code + '\'' +
                    ", return_msg='" + return_msg + '\'' +
                    ", result_code='" + result_code + '\'' +
                    ", out_sys_id='" + out_sys_id + '\'' +
                    ", out_trade_no='" + out_trade_no + '\'' +
                    ", trade_no='" + trade_no + '\'' +
                    ", third_trade_no='" + third_trade_no + '\'' +
                    ", pay_type='" + pay_type + '\'' +
                    ", sign='" + sign + '\'' +
                    ", mer_priv='" + mer_priv + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", attach='" + attach + '\'' +
                    '}';
        }
    }

}
