/*
 * Mutable bean for one translation entry, holding a row id, a message key, its text and the
 * language key it belongs to, all plain String properties with no checks.
 */
package com.nornenix.wfw.frame.dto;

public class BaseI18nDTO {

	private String tabuuid;

	private String i18nKey;

	private String i18nValue;

	private String languageKey;

	public String getLanguageKey(){
		return languageKey;
	}

	public void setLanguageKey(String languageKey){
		this.languageKey = languageKey;
	}

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getI18nKey() {
		return i18nKey;
	}

	public void setI18nKey(String i18nKey) {
		this.i18nKey = i18nKey;
	}

	public String getI18nValue() {
		return i18nValue;
	}

	public void setI18nValue(String i18nValue) {
		this.i18nValue = i18nValue;
	}
}
