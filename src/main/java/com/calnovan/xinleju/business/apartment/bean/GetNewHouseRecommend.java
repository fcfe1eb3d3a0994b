/*
 * Request body pairing a list of NewHouseContacts customers with the listing id they are
 * recommended for.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.List;

/**
 * 新房推荐
 */
public class GetNewHouseRecommend {

    public List<NewHouseContacts> customerList;
    public String listingsId;//房源id
    public GetNewHouseRecommend(List<NewHouseContacts> customerList, String listingsId) {
        this.customerList = customerList;
        this.listingsId = listingsId;
    }
}
