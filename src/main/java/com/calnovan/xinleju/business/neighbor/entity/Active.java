/*
 * Holds one activity as Gson reads it from the server, with JSON keys matching the snake_case
 * field names. It is the element of ActiveList and the body of both ActiveSingle and
 * likeResultResponse.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import com.calnovan.xinleju.common.bean.o2o.Userinfo;

import java.io.Serializable;
import java.util.List;

public class Active implements Serializable {
    public long uuid;
    public Userinfo publisher;
    /**
     * Nested category object, which has its own nested parent_category.
     */
    public ActiveCategory active_category;
    public String title;
    public String content;
    public String content_images;
    public String location;
    public String publish_time;
    public String created_time;
    public String begin_time;
    public int like_count;
    public boolean support_sign;
    public boolean support_lottery;
    /**
     * Starts false and stays false when the reply has no top key.
     */
    public boolean top = false;
    public int top_order;
    public int view_count;
    public int comment_count; // 评论数量
    public int collect_count;
    public int join_count; //参与者数量
    /**
     * A single string, not a list of ids.
     */
    public String liker_uuids;

    public String default_image;
    public String publish_scope;
    public String gruop_uuid ;
    public String community_name;
    
    /**
     * These lists are filled only when the reply includes the arrays; otherwise they stay null.
     */
    public List<ActiveComment> comment_list;
    public List<Userinfo> join_users;
    @Override
    public String toString() {
        // The text leaves out gruop_uuid, community_name, comment_list and join_users.
        return "Active [uuid=" + uuid + ", publisher=" + publisher + ", activeCategory=" + active_category + ", title=" + title + ", content=" + content + ", contentImages=" + content_images + ", location=" + location + ", publishTime=" + publish_time + ", createdTime=" + created_time + ", beginTime=" + begin_time + ", likeCount=" + like_count + ", supportSign=" + support_sign + ", supportLottery=" + support_lottery + ", top=" + top + ", topOrder=" + top_order + ", viewCount=" + view_count
                + ", commentCount=" + comment_count + ", collectCount=" + collect_count + ", joinCount=" + join_count + ", likerUuids=" + liker_uuids + ", defaultImage=" + default_image + ", publishScope=" + publish_scope + "]";
    }
    
}
