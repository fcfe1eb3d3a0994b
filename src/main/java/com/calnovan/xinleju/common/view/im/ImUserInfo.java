/*
 * Serializable holder for a chat user's phone number, nickname, avatar image, birthday and gender,
 * filled either field by field or copied from an account UserInfo.
 */
package com.calnovan.xinleju.common.view.im;

import com.calnovan.xinleju.business.account.entity.UserInfo;

import java.io.Serializable;

public class ImUserInfo implements Serializable {

	/** 登录的手机号 */
	public String phone_number;
	/** 昵称 */
	public String nickname;
	/** 头像 */
	public String image;
	/** 生日 */
	public String birthday;
	/** 性别 */
	public int gender;
	
	public ImUserInfo(final String phone_number,final String nickname,final String image,final String birthday, final int gender) {
		
		this.phone_number = phone_number;
		this.nickname = nickname;
		this.image = image;
		this.birthday = birthday;
		this.gender = gender;
		
	}
	
	/**
	 * Copies each field from userInfo; a null argument throws NullPointerException.
	 */
	public ImUserInfo(final UserInfo userInfo) {
		
		this.phone_number = userInfo.phone_number;
		this.nickname = userInfo.nickname;
		this.image = userInfo.image;
		this.birthday = userInfo.birthday;
		this.gender = userInfo.gender;
		
	}
	
}
