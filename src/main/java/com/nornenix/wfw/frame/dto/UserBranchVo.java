/*
 * Identifies a user's branch by id, code and name; it is nested inside LoginVo and is Serializable
 * so it can be serialized together with it.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;

/**
 * 登录用户所属机构
 */
public class UserBranchVo implements Serializable {

	private static final long serialVersionUID = -2205771936520197465L;

	/** 机构主键 */
	private String id;
	/** 机构编码 */
	private String sfcode;
	/** 机构名称 */
	private String sfname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSfcode() {
		return sfcode;
	}

	public void setSfcode(String sfcode) {
		this.sfcode = sfcode;
	}

	public String getSfname() {
		return sfname;
	}

	public void setSfname(String sfname) {
		this.sfname = sfname;
	}
}
