/*
 * Serializable bean describing one language setting: id, language key, display tip, status and a
 * version string, all plain String properties.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;

public class BaseLanguageDTO implements Serializable {
	/**
	 * A fixed value keeps serialized instances readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1383143750860382579L;

	private String tabuuid;

	private String languagekey;

	private String languagetip;

	private String status;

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
