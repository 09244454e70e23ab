/*
 * Encodes a boolean flag as the strings "0" for NO and "1" for YES.
 */
package com.nornenix.wfw.frame.enums;

public enum YesOrNoEnum {
	NO("0","否"),
	YES("1","是");
	public final String type;
	public final String comments;

	YesOrNoEnum(String type, String comments) {
		this.type = type;
		this.comments = comments;
	}

}
