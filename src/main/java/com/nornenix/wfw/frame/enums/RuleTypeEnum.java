/*
 * Lists rule type codes "0" to "7" with a label for each. There is no lookup method, so the type
 * field is read directly.
 */
package com.nornenix.wfw.frame.enums;

public enum RuleTypeEnum {
	RULE_0("0", "动态值"),
	RULE_1("1","固定值"),
	RULE_2("2","年度流水"),
	RULE_3("3","月度流水"),
	RULE_4("4","无限流水"),
	RULE_5("5","动态值去除- 横杆"),
	RULE_6("6","动态值去除.号"),
	RULE_7("7","取最大动态值");
	public final String  type;
	public final String  comments;


	RuleTypeEnum(String type, String comments) {
		this.type = type;
		this.comments = comments;
	}
}
