/*
 * Carries a language key and its translated text as two unvalidated string fields with plain
 * getters and setters.
 */
package com.nornenix.wfw.frame.viewvo;

/**
 * 语言翻译
 */
public class LanguageVo {
	private String languageTip;//国际化key-value语言文本
	private String languagekey;
	public String getLanguageTip() {
		return languageTip;
	}
	public void setLanguageTip(String languageTip) {
		this.languageTip = languageTip;
	}
	public String getLanguagekey() {
		return languagekey;
	}
	/**
	 * The key is stored as given, with no null check and no link to the tip.
	 */
	public void setLanguagekey(String languagekey) {
		this.languagekey = languagekey;
	}
	
}
