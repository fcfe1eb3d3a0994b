/*
 * Wraps a user id, given to the constructor, as the userid field.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class P2pVocherBeenUser {
    public String userid;
    public P2pVocherBeenUser(String uuid){
        this.userid = uuid;
    }
}
