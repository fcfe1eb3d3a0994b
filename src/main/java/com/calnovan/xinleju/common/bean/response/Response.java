/*
 * Plain public fields for a response's code, message and timestamp, plus since_id and has_more.
 */
package com.calnovan.xinleju.common.bean.response;

public class Response {
    public String code;
    public String message;
    public String timestamp;
    public String since_id;
    public boolean has_more;
}
