/*
 * Holds the parameters of a card binding request, all as strings. It is returned inside the card
 * binding response as its post parameters, so these fields are read rather than built here.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName BindCardParm
 * @Description 联动优势绑卡参数
 */
public class BindCardParm {
    public String version;

    public String charset;

    public String sign_type;

    public String sign;

    public String service;

    public String mer_id;

    public String user_id;

    public String order_id;

    public String mer_date;

    public String notify_url;

    public String ret_url;

    public String account_name;

    public String identity_code;

    public String identity_type;

    public String card_id;

    public String is_open_fastPayment;

    public String res_format;
}
