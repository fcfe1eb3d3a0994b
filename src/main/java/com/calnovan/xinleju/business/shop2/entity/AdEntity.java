/*
 * Holds one merchant ad as a plain mutable bean with an ID, a name, an image address and a click
 * address, each reached through a matching getter and setter that store values as given, null
 * strings included.
 */
package com.calnovan.xinleju.business.shop2.entity;

/**
 * 商家广告
 */
public final class AdEntity {

    /**
     * 商家广告 ID
     */
    private long ad_uuid;

    /**
     * 商家广告名称
     */
    private String ad_name;

    /**
     * 商家广告图片地址
     */
    private String image_url;

    /**
     * 商家广告点击地址
     */
    private String click_url;

    public long getAd_uuid() {
        return ad_uuid;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setAd_uuid(long ad_uuid) {
        this.ad_uuid = ad_uuid;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    @Override
    public String toString() {
        // Wraps every value in single quotes, the numeric ID too, so ID 7 with a null name prints
        // as ad_uuid='7', ad_name='null'.
        return "AdEntity{"
                + "ad_uuid='" + ad_uuid + '\''
                + ", ad_name='" + ad_name + '\''
                + ", image_url='" + image_url + '\''
                + ", click_url='" + click_url + '\''
                + '}';
    }

}
