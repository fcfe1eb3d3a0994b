/*
 * One comment on an activity, both parsed from comment lists and serialised as the body that
 * addCampaignComment posts.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

public class ActiveComment implements Serializable{

    public long uuid;
    public CommentUser user;
    /**
     * The activity is referenced only by its uuid.
     */
    public Mactive active;
    public String comment_content;
    public String comment_time;
    
    @Override
    public String toString() {
      return "ActiveComment [uuid=" + uuid + ", activeUuid=" + ", userUuid="
               + ", commentContent=" + comment_content
               + ", commentTime=" + comment_time + "]";
    }
}
