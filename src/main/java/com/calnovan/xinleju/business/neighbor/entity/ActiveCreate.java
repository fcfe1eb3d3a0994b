/*
 * Request body for creating an activity, turned into JSON by Gson in createCampaign and
 * createShared.
 */
package com.calnovan.xinleju.business.neighbor.entity;

public class ActiveCreate {
    
    public ActCategory active_category;
    public String title;
    public String begin_time;
    public String location;
    public String content;
    public String content_images;
    public String publish_scope;
    
    
    /**
     * Fills all seven fields from the arguments, in declaration order.
     */
    public ActiveCreate(ActCategory active_category,String title ,String begin_time,String location,String content,String content_images,String publish_scope) {
        super();
        this.active_category = active_category;
        this.title = title;
        this.begin_time = begin_time;
        this.location = location;
        this.content = content;
        this.content_images = content_images;
        this.publish_scope = publish_scope;
    }
    
    /**
     * Leaves title, begin_time and location null, so with Gson's default settings those keys are
     * left out of the posted JSON.
     */
    public ActiveCreate(ActCategory active_category, String content,String content_images,String publish_scope) {
        super();
        this.active_category = active_category;
        this.content = content;
        this.content_images = content_images;
        this.publish_scope = publish_scope;
    }
  
}
