/*
 * Holds the parsed reply of the paged ad request: a status code, a message and a data block whose
 * ad_list holds AdInfo items with image, description, numeric uuid and url.
 * IndexRequest.getIndexAds passes this class as the type to parse into. There are no setters or
 * constructors, so its values come only from whatever fills the private fields, and every getter
 * returns the field as it stands.
 */
package com.calnovan.xinleju.business.index.entity;

import java.util.List;

public final class IndexAdsResponse {

    private int code;
    private String msg;
    private DataEntity data;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null when the reply had no data block, since an unset object field stays null.
     */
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

    public static class DataEntity {
        @Override
        public String toString() {
            return "DataEntity{" +
                    "ad_list=" + ad_list +
                    '}';
        }

        /**
         * Returns the ad_list field itself, not a copy, so changing the list changes this entity;
         * null when no ad_list was filled.
         */
        public List<AdInfo> getAdInfo() {
            return ad_list;
        }
        private List<AdInfo> ad_list;

        /**
         * A separate type from IndexInfoResponse.DataEntity.AdInfo despite having the same fields,
         * so items of one cannot be passed where the other is expected.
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
    }
}
