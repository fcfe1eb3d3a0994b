/*
 * Serializable plain data holder for one trade: amount is an int, orderDate a long, and every
 * other field a String.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public final class Trade implements Serializable {
    public String remark;
    public String notifyUrl;
    public int amount;
    public String expireTime;
    public String orderId;
    public long orderDate;
    public String sysId;
    public String userId;
    public String orderDesc;
    public String uuid;
}
