/*
 * Describes the logged-in user by account, display name, key, language and branch, the branch
 * nested as a UserBranchVo. SiitOperLogInterceptor copies username as the account and name as the
 * user name into each log entry.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;

/**
 * 当前登录用户（base findLoginByUUID 返回）
 */
public class LoginVo implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 3520684215587190417L;

	/** 账号 */
	private String username;
	/** 姓名 */
	private String name;
	/** 用户主键 */
	private String userkey;
	/** 语言 */
	private String language;
	/** 所属机构 */
	private UserBranchVo userBranch;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public UserBranchVo getUserBranch() {
		return userBranch;
	}

	public void setUserBranch(UserBranchVo userBranch) {
		this.userBranch = userBranch;
	}
}
