/*
 * Maps the column names of an archive-volume import to their display labels, with a lookup in each
 * direction. Each colName equals the name of its constant.
 */
package com.nornenix.wfw.frame.enums;

/**
 * 案卷导入
 */

public enum ImportBookEnum {
	ARCHIVE_BOOK_CODE("ARCHIVE_BOOK_CODE","卷编码"),
	COMPANY_CODE("COMPANY_CODE","公司代码"),
	COMPANY_NAME("COMPANY_NAME","公司名称"),
	CATALOG_NUMBER("CATALOG_NUMBER","目录号"),
	START_TIME("START_TIME","起始时间"),
	CUT_OFF_TIME("CUT_OFF_TIME","截止时间"),
	FILE_NUMBER("FILE_NUMBER","案卷号"),
	SAVE_PERIOD("SAVE_PERIOD","保管期限"),
	BOOK_PAGE("BOOK_PAGE","页数"),
	BOOK_TITLE("BOOK_TITLE","案卷题名"),
	BOOK_REMARK("BOOK_REMARK","备注"),
	BOOK_YEAR("BOOK_YEAR","数据年度"),
	FILE_LEVEL("FILE_LEVEL","档案密级");
	public final String colName;
	public final String comments;

	ImportBookEnum(String colName, String comments) {
		this.comments = comments;
		this.colName = colName;
	}

	public String getColName() {
		return colName;
	}

	public String getComments() {
		return comments;
	}
	/**
	 * This instance method ignores its own entry. It scans all values for a case-insensitive
	 * colName match and returns that label, or "" when nothing matches, including for null input.
	 */
	public String getComments(String colName){
		String comments = "";
		for (ImportBookEnum columnEnum : ImportBookEnum.values()) {
			if(columnEnum.getColName().equalsIgnoreCase(colName)){
				return columnEnum.getComments();
			}
		}
		return comments;

	}
	/**
	 * Static reverse of the lookup above: getColName("页数") returns "BOOK_PAGE". An unknown or null
	 * label gives "".
	 */
	public static String getColName(String comments){
		String colName = "";
		for (ImportBookEnum columnEnum : ImportBookEnum.values()) {
			if(columnEnum.getComments().equalsIgnoreCase(comments)){
				return columnEnum.getColName();
			}
		}
		return colName;
	}

}
