/*
 * Holds the parsed reply of the home-info and community-switch requests. Under the code and
 * message, its data block has an ad list, an activity list, three goods lists (hwg, ttg and pw)
 * and the ids of the current domain. Each nested class only exposes its private fields through
 * getters, and toString on each level calls the toString of what it contains, so printing the
 * whole response lists every item. Nothing here sets the fields, so unset object fields read as
 * null and unset numbers as zero.
 */
package com.calnovan.xinleju.business.index.entity;

import java.util.List;

public final class IndexInfoResponse {

    private int code;
    private String msg;
    /**
     * Null when the reply carried no data block, so callers must check it before reading the
     * lists.
     */
    private DataEntity data;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        return "IndexInfoResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Collects all the home-page sections returned in one reply, and each getter hands back the
     * stored field directly without copying it.
     */
    public static class DataEntity {
        @Override
        public String toString() {
            return "DataEntity{" +
                    "ad_list=" + ad_list +
                    ", active_list=" + active_list +
                    ", hwg_list=" + hwg_list +
                    ", ttg_list=" + ttg_list +
                    ", pw_list=" + pw_list +
                    ", current_domain=" + current_domain +
                    '}';
        }

        public List<AdInfo> getAdInfos() {
            return ad_list;
        }

        public List<ActiveInfo> getActiveInfos() {
            return active_list;
        }

        /**
         * This list and the ttg and pw lists all hold GoodsInfo, so one item type describes the
         * goods in all three sections.
         */
        public List<GoodsInfo> getHWGInfos() {
            return hwg_list;
        }

        public List<GoodsInfo> getTTGInfos() {
            return ttg_list;
        }



        /**
         * Null when the reply had no current_domain object; otherwise its ids are whatever numbers
         * were filled, with zero for any missing one.
         */
        public CurrentDomainEntity getCurrent_domain() {
            return current_domain;
        }

        public List<GoodsInfo> getPWInfos() {
            return pw_list;
        }

        /**
         * One activity entry; note the mixed id types: uuid is a long, user_uuid a String and
         * category_uuid an int, so parsed values must fit those types.
         */
        public static class ActiveInfo {
            @Override
            public String toString() {
                return "ActiveInfo{" +
                        "content_images='" + content_images + '\'' +
                        ", user_uuid='" + user_uuid + '\'' +
                        ", nickname='" + nickname + '\'' +
                        ", begin_time=" + begin_time +
                        ", location='" + location + '\'' +
                        ", default_image='" + default_image + '\'' +
                        ", join_count=" + join_count +
                        ", title='" + title + '\'' +
                        ", uuid=" + uuid +
                        ", category_uuid=" + category_uuid +
                        '}';
            }

            /**
             * content_images is a single String rather than a list, so any splitting into several
             * images is left to the caller.
             */
            public String getContent_images() {
                return content_images;
            }

            public String getUser_uuid() {
                return user_uuid;
            }

            public String getNickname() {
                return nickname;
            }

            /**
             * begin_time is held as a raw long and is returned unchanged, with no conversion to a
             * date.
             */
            public long getBegin_time() {
                return begin_time;
            }

            public String getLocation() {
                return location;
            }

            public String getDefault_image() {
                return default_image;
            }

            public int getJoin_count() {
                return join_count;
            }

            public String getTitle() {
                return title;
            }

            public long getUuid() {
                return uuid;
            }

            public int getCategory_uuid() {
                return category_uuid;
            }

            private String content_images;
            private String user_uuid;
            private String nickname;
            private long begin_time;
            private String location;
            private String default_image;
            private int join_count;
            private String title;
            private long uuid;
            private int category_uuid;
        }

        /**
         * Same fields as the ad item in IndexAdsResponse but a distinct nested type, so the two ad
         * lists cannot be mixed without converting.
         */
        public static class AdInfo {
            @Override
            public String toString() {
                return "AdInfo{" +
                        "image='" + image + '\'' +
                        ", description='" + description + '\'' +
                        ", uuid=" + uuid +
                        ", url='" + url + '\'' +
                        '}';
            }

            public String getImage() {
                return image;
            }

            public String getDescription() {
                return description;
            }

            public long getUuid() {
                return uuid;
            }

            public String getUrl() {
                return url;
            }

            private String image;
            private String description;
            private long uuid;
            private String url;
        }

        /**
         * Five int ids describing the current placement (community, group, wuye, city, room); an
         * absent id reads as zero, which cannot be told apart from a real zero.
         */
        public static class CurrentDomainEntity {
            @Override
            public String toString() {
                return "CurrentDomainEntity{" +
                        "community_id=" + community_id +
                        ", group_id=" + group_id +
                        ", wuye_id=" + wuye_id +
                        ", city_id=" + city_id +
                        ", room_id=" + room_id +
                        '}';
            }

            public int getCommunity_id() {
                return community_id;
            }

            public int getGroup_id() {
                return group_id;
            }

            public int getWuye_id() {
                return wuye_id;
            }

            public int getCity_id() {
                return city_id;
            }

            public int getRoom_id() {
                return room_id;
            }

            private int community_id;
            private int group_id;
            private int wuye_id;
            private int city_id;
            private int room_id;
        }

        /**
         * One goods entry shared by the three goods lists; the three prices are floats, so decimal
         * amounts are stored only approximately, for example 0.1 is not exact.
         */
        public static class GoodsInfo {
            @Override
            public String toString() {
                return "GoodsInfo{" +
                        "goods_name='" + goods_name + '\'' +
                        ", buyer_count=" + buyer_count +
                        ", hongkong_price=" + hongkong_price +
                        ", my_price=" + my_price +
                        ", market_price=" + market_price +
                        ", goods_images='" + goods_images + '\'' +
                        ", uuid=" + uuid +
                        '}';
            }

            public String getGoods_name() {
                return goods_name;
            }

            public int getBuyer_count() {
                return buyer_count;
            }

            public float getHongkong_price() {
                return hongkong_price;
            }

            public float getMy_price() {
                return my_price;
            }

            public float getMarket_price() {
                return market_price;
            }

            public String getGoods_images() {
                return goods_images;
            }

            public long getUuid() {
                return uuid;
            }

            private String goods_name;
            private int buyer_count;
            private float hongkong_price;
            private float my_price;
            private float market_price;
            private String goods_images;
            private long uuid;
        }

        /**
         * The field names keep the underscore form also used in toString, while the getters use
         * other names, for example getHWGInfos returns hwg_list.
         */
        private List<AdInfo> ad_list;
        private List<ActiveInfo> active_list;
        private List<GoodsInfo> hwg_list;
        private List<GoodsInfo> ttg_list;
        private List<GoodsInfo> pw_list;
        private CurrentDomainEntity current_domain;

    }
}
