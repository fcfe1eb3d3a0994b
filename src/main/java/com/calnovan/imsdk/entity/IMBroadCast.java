/*
 * Collects constants that broadcast senders and receivers share: integer codes for group events,
 * intent action strings, and the key names of the values attached to those intents. The class has
 * no methods or instance state, and every member is a static final constant.
 */
package com.calnovan.imsdk.entity;

public class IMBroadCast {
    // * *群事件
    // * 接收到邀请入群
    // * 接收到同意入群
    // * 接收到管理员解散群
    // * 接收到拒绝入群
    // * 接收到管理员分配
    // * 接收群的相关信息
    // * 接收到管理员踢人
    // * 接收到申请入群
    // *  接收到用户退群

    public static final int EVENT_GROUP_INVITE = 1;
    /**
     * The values do not follow the order of declaration: REJECT is 4 and DELETE is 3. Always
     * compare against the named constants, never against their position in the list.
     */
    public static final int EVENT_GROUP_ACCEPT = 2;
    public static final int EVENT_GROUP_REJECT = 4;
    public static final int EVENT_GROUP_DELETE = 3;
    public static final int EVENT_GROUP_ADMIN_ASSIGN = 5;
    public static final int EVENT_GROUP_INFO = 6;
    public static final int EVENT_GROUP_KICKOFF = 7;
    public static final int EVENT_GROUP_USER_APPLY = 8;
    public static final int EVENT_GROUP_USER_QUIT = 9;

    //联系人变更消息
    public static final String IM_CONTACTCHANGE_INTENT = "com.calnovan.im.contactschange";
    //消息达到消息
    public static final String IM_MESSAGE_INTENT = "com.calnovan.im.newmessage";
    //消息送达状态变化
    public static final String IM_DELIVERY_INTENT = "com.calnovan.im.delivery";
    //建群信息
    public static final String IM_GROUP_INTENT = "com.calnovan.im.groupinfo";
    // 好友添加
    public static final String IM_BUDDYREQUEST_INTENT = "com.calnovan.im.buddyrequest";

    //broadcast intent keys
    public static final String PARA_USERID = "userid";

    /**
     * Sender and receiver must use exactly the same key string. Refer to these constants instead
     * of retyping the literals.
     */
    public static final String PARA_MESSAGE_BODY_ABBREV = "msgabbrev";
    public static final String PARA_MESSAGE_ID = "msgid";
    public static final String PARA_MESSAGE_SENDERID = "msgsenderid";
    public static final String PARA_MESSAGE_TIME = "msgtime";
    public static final String PARA_MESSAGE_TYPE = "msgtype";
    public static final String PARA_MESSAGE_GROUPID = "msggroupid";

    public static final String PARA_DELIVERY_STATUS = "delivery";

    public static final String PARA_GROUPEVENT = "groupevent";
    public static final String PARA_GROUPID = "groupid";
    public static final String PARA_GROUPNAME = "groupname";

    public static final String PARA_BUDDYREQUEST_FROM = "buddyrequestfrom";
    public static final String PARA_BUDDYREQUEST_MSG = "buddyrequestmsg";
    /**
     * This value is spelled differently from the constant's name. Code that reads this extra must
     * use the constant, because a literal written from the name would not match.
     */
    public static final String PARA_BUDDYREQUEST_ACTION = "buddyreqestaction";
}
