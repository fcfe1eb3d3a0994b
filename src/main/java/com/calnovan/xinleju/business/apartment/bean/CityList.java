/*
 * Response bean whose city_list holds entries with city, county and province names and an id
 * string.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class CityList extends BaseResponse {
    public ArrayList<City> city_list;

    public class City{
        public String city_name;
        public String county_name;
        public String province_name;
        public String id;
    }
}
