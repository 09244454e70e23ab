/*
 * Holds one translation entry: a group key, the language it belongs to, the translated text and a
 * row key, all as plain strings with no checks. Any field stays null until its setter is called.
 */
package com.nornenix.wfw.frame.viewvo;

/**
 * 
* 项目名称：wfw7   
* 类名称：BaseI18nVo    
* 类描述：国际化信息
*/
public class BaseI18nVo {
	
	private String tabuuid;
	
	/**国际化主Key （组Key）*/
	private String i18nKey;
	
	/**国际化值*/
	private String i18nValue;
	
	/**语言Key（cn，en_us）*/
	private String languageKey;
	
	

	public String getLanguageKey() {
		return languageKey;
	}

	public void setLanguageKey(String languageKey) {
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
