/*
 * Event object carrying bOk, userId and msg, all three set by its single constructor.
 */
package com.calnovan.xinleju.common.event;

public class ImRemoveFriendEvent {

    public ImRemoveFriendEvent(boolean bOk, String userId, String msg) {
        this.userId = userId;
        this.bOk = bOk;
        this.msg = msg;
    }

    public String userId;
    public boolean bOk;
    public String msg;

}
