/*
 * Profile of a comment's author, nested as user in each ActiveComment; every field, uuid included,
 * is a string.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

public class CommentUser implements Serializable{
    
    public String uuid; 
    public String username; 
    public String nickname; 
    public String id_code; 
    public String user_code; 
    public String phone_number; 
    public String invite_code; 
    public String address; 
    public String image;

}
