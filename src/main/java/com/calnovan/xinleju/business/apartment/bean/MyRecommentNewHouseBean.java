/*
 * Response bean for one page of new-house recommendations. data carries the maxnum and pagenum
 * strings and the list of recommendation entries.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的->我推荐的新房数据
 */
public class MyRecommentNewHouseBean {
    public String result;
    public String message;
    public Data data;

    public class Data{
        public String maxnum;
        public String pagenum;
        public ArrayList<RecommendList> recommendlist;
    }

    /**
     * Each entry keeps its id, house name, recommender contact and time as strings, so callers
     * parse recomtime before any date use.
     */
    public class RecommendList implements Serializable{
        public String recommendid;  //推荐id
        public String housename; // 新房名称
        public String recomname; //推荐人名称
        public String recomtel; // 推荐人电话
        public String recomtime;
    }
}
