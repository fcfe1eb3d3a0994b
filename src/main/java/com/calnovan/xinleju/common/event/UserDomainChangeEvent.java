/*
 * Event carrying community_id, room_id and group_id; the one-argument constructor sets only
 * community_id, leaving room_id and group_id at 0.
 */
package com.calnovan.xinleju.common.event;

/**
 * 用户选定的域中的一个中的任一一个发生切换
 */
public class UserDomainChangeEvent {

    public UserDomainChangeEvent(int community_id_) {
        community_id = community_id_;
    }

    public UserDomainChangeEvent(int community_id_, int room_id_, int group_id_) {
        group_id = group_id_;
        community_id = community_id_;
        room_id = room_id_;
    }

    public int community_id;
    public int room_id;
    public int group_id;
}
