/*
 * Event reporting an add-friend outcome as bOk and msg; the two-argument constructor leaves userId
 * null.
 */
package com.calnovan.xinleju.common.event;

public class ImAddFriendEvent {

    public ImAddFriendEvent(boolean bOk, String msg) {
        this.bOk = bOk;
        this.msg = msg;
    }
    public ImAddFriendEvent(boolean bOk, String msg,String userid) {
        this.bOk = bOk;
        this.msg = msg;
        this.userId = userid;
    }
    public boolean bOk;
    public String msg;
    public String userId;

}
