/*
 * Serializable bean holding one login value split into two halves, logininfo1 and logininfo2, with
 * a combined logininfo property that joins and splits them.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;

public class BaseLoginDTO implements Serializable {
	private static final long serialVersionUID = 6129259798441354089L;

	private String tabuuid;

	private String logininfo1;

	private String logininfo2;

	/**
	 * Joins the halves only when both are non-empty; if either is null or empty the result is an
	 * empty string.
	 */
	public String getLogininfo() {
		if (this.logininfo1 != null && !"".equals(logininfo1) && this.logininfo2 != null && !"".equals(this.logininfo2)) {
			return this.logininfo1 + this.logininfo2;
		} else {
			return "";		
		}

	}

	/**
	 * Splits at length/2, so 'abcde' gives 'ab' and 'cde'. Null or blank input leaves both halves
	 * unchanged rather than clearing them.
	 */
	public void setLogininfo(String info) {
		if (info != null && !"".equals(info.trim())) {
			this.logininfo1 = info.substring(0, info.length() / 2);
			this.logininfo2 = info.substring(info.length() / 2);
		}
	}

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(final String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getLogininfo1() {
		return logininfo1;
	}

	public void setLogininfo1(final String logininfo1) {
		this.logininfo1 = logininfo1;
	}

	public String getLogininfo2() {
		return logininfo2;
	}

	public void setLogininfo2(final String logininfo2) {
		this.logininfo2 = logininfo2;
	}

}
