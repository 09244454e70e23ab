/*
 * Carries the settings of one added language as a serializable bean: its key, a tip text, an
 * on/off flag and an assigned version, plus a row key. Every field is a string, including the
 * status flag, so callers compare it as text such as "0" rather than as a number.
 */
package com.nornenix.wfw.frame.viewvo;

import java.io.Serializable;

/**
 * 
 *描述:wfw7生态中，多国语言的中文、英文、繁中。此处是用来存放新增单种语言的信息，例如韩文、法语等。
 */
public class BaseLanguageVo implements  Serializable{ 
	/**
	 * 自动生成版本Id
	*/
	private static final long serialVersionUID = 1383143750860382579L;
	/**
	 * 主键
	 */
	private String tabuuid;
	/**
	 * 添加的语言类型
	 */
	private String languagekey;
	/**
	 * 提示信息
	 */
	private String languagetip;
	/**
	 * 是否启用[0：启用，1：不启用]
	 */
	private String status;
	/**
	 * 分配版本号
	 */
	private String lanversion;
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getLanguagekey() {
		return languagekey;
	}
	public void setLanguagekey(String languagekey) {
		this.languagekey = languagekey;
	}
	public String getLanguagetip() {
		return languagetip;
	}
	public void setLanguagetip(String languagetip) {
		this.languagetip = languagetip;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Stored as given; nothing here rejects values other than the two documented ones.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLanversion() {
		return lanversion;
	}
	public void setLanversion(String lanversion) {
		this.lanversion = lanversion;
	}
}
