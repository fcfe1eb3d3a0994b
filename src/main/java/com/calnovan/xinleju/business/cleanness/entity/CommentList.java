/*
 * One page of comments, holding only the comment list.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import java.util.List;

/**
 * 评价分页列表
 */
public final class CommentList {

    private List<Comment> comment_list;

    public List<Comment> getComment_list() {
        return comment_list;
    }
}
