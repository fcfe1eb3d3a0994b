/*
 * Data of the isJoinCampaign reply: the server's joined value as an int.
 */
package com.calnovan.xinleju.business.neighbor.entity;

public class IsJoinedActive {

   public int joined;
}
