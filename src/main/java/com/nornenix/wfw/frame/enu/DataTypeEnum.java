/*
 * Lists the data types a form field may have, each tied to the type name used in field
 * configuration, such as DATE to "Date".
 */
package com.nornenix.wfw.frame.enu;

/**
 * 表单字段的数据类型（字段配置 datatype 的取值）
 */
public enum DataTypeEnum {

	STRING("String"),
	DATE("Date"),
	INTEGER("Integer"),
	LONG("Long"),
	DOUBLE("Double");

	/**
	 * 字段配置中的类型名
	 */
	private String dataType;

	private DataTypeEnum(String dataType) {
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}
}
