/*
 * Holds a three-level tree of values: a status code, a message and a data block with a list of ads
 * and a list of goods classes, where each class carries its own goods list. The outer class and
 * DataEntity have only getters. The ad, class and goods classes also have setters, so they can be
 * built or edited one by one, while the top two levels have no setter at all. Each toString nests
 * its children's toString, so printing the outer object prints the whole tree, and a null list
 * prints as "null".
 */
package com.calnovan.xinleju.business.shopsecond.entity;

import java.util.List;

public class MyShopResponse {

    /**
     * As a primitive int this reads 0 until something assigns it.
     */
    private int code;
    private String msg;
    /**
     * Null until assigned, so callers of getData need a null check before reaching the lists.
     */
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
        return "MyShopResponse{" +
                "code=" + code +
                ", msg=" + msg +
                ", data=" + data +
                '}';
    }

    public static class DataEntity {

        /**
         * Both lists start as null, not empty, so a caller iterating them needs a null check
         * first.
         */
        private List<GoodsclassListEntity> goodsclass_list;
        private List<AdListEntity> ad_list;

        public List<AdListEntity> getAd_list() {
            return ad_list;
        }

        public List<GoodsclassListEntity> getGoodsclass_list() {
            return goodsclass_list;
        }

        @Override
        public String toString() {
            return "DataEntity{" +
                    "ad_list=" + ad_list +
                    ", goodsclass_list=" + goodsclass_list +
                    '}';
        }

        /**
         * One advertisement: an id, a display name, an image address and the address opened on
         * click. All are plain strings, and the setters store them with no checks.
         */
        public static class AdListEntity {

            private String ad_uuid;
            private String ad_name;
            private String image_url;
            private String click_url;

            public String getAd_uuid() {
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

            public void setAd_uuid(String ad_uuid) {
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
        }

        /**
         * A goods class with its id, name, address and goods. gc_url has a getter and appears in
         * toString but has no setter here, unlike the other three fields.
         */
        public static class GoodsclassListEntity {

            private String gc_name;
            private String gc_uuid;
            private String gc_url;
            /**
             * Only this list links a class to its goods. setGoods_list stores the reference it is
             * given, so later changes to that list show through getGoods_list.
             */
            private List<GoodsListEntity> goods_list;

            public String getGc_uuid() {
                return gc_uuid;
            }

            public String getGc_name() {
                return gc_name;
            }

            public String getGc_url() {
                return gc_url;
            }

            public void setGc_name(String gc_name) {
                this.gc_name = gc_name;
            }

            public void setGc_uuid(String gc_uuid) {
                this.gc_uuid = gc_uuid;
            }

            public void setGoods_list(List<GoodsListEntity> goods_list) {
                this.goods_list = goods_list;
            }

            public List<GoodsListEntity> getGoods_list() {
                return goods_list;
            }

            @Override
            public String toString() {
                return "GoodsclassListEntity{" +
                        "gc_uuid='" + gc_uuid + '\'' +
                        ", gc_name='" + gc_name + '\'' +
                        ",gc_url='" + gc_url + '\'' +
                        ", goods_list=" + goods_list +
                        '}';
            }

            /**
             * One product with two separate prices held as doubles; neither goods_price nor
             * store_price is derived from the other.
             */
            public static class GoodsListEntity {

                private String goods_uuid;
                private String goods_name;
                /**
                 * Either setGoods_price overload writes this field.
                 */
                private double goods_price;
                private double store_price;
                private String goods_url;

                public String getGoods_uuid() {
                    return goods_uuid;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public double getGoods_price() {
                    return goods_price;
                }
                public double getStore_price() {
                    return store_price;
                }

                public String getGoods_url() {
                    return goods_url;
                }

                public void setGoods_uuid(String goods_uuid) {
                    this.goods_uuid = goods_uuid;
                }

                public void setGoods_name(String goods_name) {
                    this.goods_name = goods_name;
                }

                /**
                 * An int argument selects this overload and is widened, so setGoods_price(15)
                 * stores 15.0, the same result as the double overload below.
                 */
                public void setGoods_price(int goods_price) {
                    this.goods_price = goods_price;
                }

                public void setGoods_price(double goods_price) {
                    this.goods_price = goods_price;
                }

                public void setStore_price(double store_price) {
                    this.store_price = store_price;
                }

                public void setGoods_url(String goods_url) {
                    this.goods_url = goods_url;
                }

                /**
                 * Prices print through double-to-string conversion, so 15 shows as 15.0, while
                 * string fields are wrapped in single quotes.
                 */
                @Override
                public String toString() {
                    return "GoodsListEntity{" +
                            "goods_uuid='" + goods_uuid + '\'' +
                            ", goods_name='" + goods_name + '\'' +
                            ", goods_price=" + goods_price +
                            ", store_price=" + store_price +
                            ", goods_url='" + goods_url + '\'' +
                            '}';
                }
            }
        }
    }
}
