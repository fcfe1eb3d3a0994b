/*
 * Response bean listing communities. Each Community keeps all its details as strings, including
 * coordinates, fees and timestamps.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityList extends BaseResponse {

    public ArrayList<Community> community_list;
    /**
     * Latitude and longitude are strings, so a caller must parse them before using them as
     * numbers, and a malformed value fails at that parse.
     */
    public class Community implements Serializable{
        public String desc;
        public String update_time;
        public String id;
        public String build_date;
        public String province_name;
        public String community_code;
        public String city_name;
        public String county_name;
        public String province_id;
        public String chanquan;
        public String address;
        public String wuyefei;
        public String create_time;
        public String county_id;
        public String longitude;
        public String city_id;
        public String name;
        public String latitude;
    }
}
