/*
 * The constructor splits the raw text on ';' and keeps the values of the resultStatus and result
 * entries. Other entries, such as memo, are ignored.
 */
package com.calnovan.xinleju.common.pay.alipay;

/**
 * 支付宝 SDK 返回的支付结果，形如 resultStatus={9000};memo={...};result={...}，通过 EventBus 发送。
 * resultStatus 为 9000 表示成功，8000 表示结果确认中。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null input leaves both fields null.
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            }
        }
    }

    /**
     * 取出 key={value} 中的 value
     */
    private static String getValue(String item, String key) {
        String prefix = key + "={";
        // Example: "resultStatus={9000}" with key resultStatus gives "9000". An entry without the
        // closing brace gives null, and that includes a value that split cut apart at a ';'.
        if (!item.startsWith(prefix) || !item.endsWith("}")) {
            return null;
        }
        return item.substring(prefix.length(), item.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};result={" + result + "}";
    }
}
