package com.calnovan.xinleju.business.account.entity;

import java.io.Serializable;

/**
 * 用户信息（/v1/user_get、/v1/user_info、/v1/user_list 的 user_info 与 user_list 元素）。
 * 字段名即 JSON 的键，Gson 按字段解析。
 */
public class UserInfo implements Serializable {

	public String uuid;
	/** 用户名 */
	public String username;
	/** 昵称 */
	public String nickname;
	/** 手机号 */
	public String phone_number;
	/** 头像的文件 id */
	public String image;
	/** 真实姓名 */
	public String id_name;
	/** 生日，如 1990-1-5 */
	public String birthday;
	/** 性别，1 为男 */
	public int gender;
	/** 家庭结构 */
	public String family_structure;
	/** 家庭结构 id，"1".."4" */
	public String family_structure_id;
	/** 邀请码 */
	public String invite_code;
	/** 身份类型，"0".."7" */
	public String group_id;
	public int user_domain_id;
	public String company_id;
	/** 好友状态，只在客户端使用 */
	public int status;

	public String getCompany_id() {
		return company_id;
	}
}
