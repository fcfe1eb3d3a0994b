/*
 * A rating of a cleaner: nickname, content, star level and comment time, all read-only. The time
 * is a long in milliseconds, so it can be passed straight to new Date(long).
 */
package com.calnovan.xinleju.business.cleanness.entity;

/**
 * 对保洁员的评价
 */
public final class Comment {

    private String nickname;
    /** 评价时间，毫秒 */
    private long comment_time;
    private String content;
    private int star_level;

    public String getNickname() {
        return nickname;
    }

    public long getComment_time() {
        return comment_time;
    }

    public String getContent() {
        return content;
    }

    public int getStar_level() {
        return star_level;
    }
}
