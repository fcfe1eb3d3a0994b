/*
 * Serializable record of one merchant, as carried by the list and detail responses. Being
 * Serializable lets the list screen pass a whole Merchant to the detail screen in an Intent extra.
 */
package com.calnovan.xinleju.business.around.merchant.entity;

import java.io.Serializable;
import java.util.Date;

public class Merchant implements Serializable{

    public long    uuid;                                      // 商家uuid
    public String  merchant_name;                             // 商家名称
    public String  merchant_description;                      // 描述
    public String  service_time;                              // 服务时间
    public String  address;                                   // 地址
    /**
     * Kept as text; the list row shows 0 when it is null or empty.
     */
    public String  distance;                                  // 距离服务地址的距离，单位m
    public String  phone;                                     // 电话
    public int     like_count;                                // “赞”的数量
    public int     dislike_count;                             // 踩的数量
    /**
     * The list row loads only the first entry after splitting.
     */
    public String  images;                                    // 商家照片，使用“|”作为分割符
    public String  food_images;                               // 美食图片
    public String  thumbnail;                                 // 缩略图
    public Date    create_time;                               // 创建时间
    public Date    audit_time;                                // 审核时间
    public String  service_price;                             // 服务单价
    /**
     * Shown in the list row as the number of calls; it is not updated locally after a call.
     */
    public int     call_count;
    public MerchantCategory merchant_category;                // 商家类别
    public int     community_id;
    public MerchantStatus status;

    /**
     * Also used as the status query value when listing merchants by sale state.
     */
    public static enum MerchantStatus{
        ENABLE,
        DISABLE
    }
    /**
     * Leaves out food_images, create_time, audit_time and call_count.
     */
    @Override
    public String toString() {
        return "Merchant [uuid=" + uuid + ", merchantName=" + merchant_name + ", merchantDescription=" + merchant_description
                + ", serviceTime=" + service_time + ", address=" + address + ", distance=" + distance + ", phone=" + phone
                + ", likeCount=" + like_count + ", dislikeCount=" + dislike_count + ", images=" + images + ", thumbnail="
                + thumbnail + ", servicePrice=" + service_price + ", merchantCategory=" + merchant_category + ", communityId="
                + community_id + ", status=" + status + "]";
    }

}
