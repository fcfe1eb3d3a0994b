/*
 * Serializable holder of one user's profile; every field is a public String, so any field left
 * unset stays null.
 */
package com.calnovan.xinleju.common.bean.o2o;

import java.io.Serializable;

public class Userinfo implements Serializable {
    public String uuid;
    public String user_code; // 用户登录号码
    public String username; //用户名称
    public String nickname; // 用户昵称
    public String image; // 头像
    public String phone_number; // 用户登录号码
    public String id_code; // 身份证号
    public String invite_code; // 邀请码
    public String address;


}
