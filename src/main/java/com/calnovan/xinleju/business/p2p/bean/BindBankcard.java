/*
 * Holds a user's bound bank card details.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName BindBankcard
 * @Description 绑卡信息
 */
public class BindBankcard {

    public String userId;

    public String realName;

    public String bankName;

    public String card_id;

    public String bankType;

    public String createTime;

    /**
     * Only bank name, bank type and card number are set here; the user id, real name and creation
     * time stay null until assigned.
     */
    public BindBankcard(String bankName, String bankType, String card_id) {
        this.bankName = bankName;
        this.card_id = card_id;
        this.bankType = bankType;
    }
}
