package com.calnovan.xinleju.common.event;

/**
 * 新的联系人事件
 */
public class ImNewFriendsEvent {
}
