/*
 * Holds the parts of an outgoing mail: a title, a content template, a copy recipient and a main
 * recipient, all plain strings with no formatting or validation applied here.
 */
package com.nornenix.wfw.frame.jmail;

/**
 * 邮件模版
 */
public class MailModel {

	/** 邮件标题 */
	private String title;
	/** 抄送 */
	private String cc;
	/** 邮件内容模版 */
	private String conetnttemp;
	/** 收件人 */
	private String toemail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getConetnttemp() {
		return conetnttemp;
	}

	public void setConetnttemp(String conetnttemp) {
		this.conetnttemp = conetnttemp;
	}

	public String getToemail() {
		return toemail;
	}
}
