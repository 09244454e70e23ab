/*
 * Describes one import-template column through getters only. Width and the required flag stay
 * strings, and the dropdown options are a raw fastjson JSONArray.
 */
package com.nornenix.wfw.frame.dto;

import com.alibaba.fastjson.JSONArray;

/**
 * 导入模板列定义
 */
public class ExcelDTO {

	/** 列标题 */
	private String val;
	/** 列宽（字符数） */
	private String excelsize;
	/** 示例内容 */
	private String excelcontent;
	/** 控件类型，select 为下拉 */
	private String type;
	/** 下拉选项 {zhname} */
	private JSONArray select;
	/** 是否必填 1:必填 */
	private String isNull;

	public String getVal() {
		return val;
	}

	/**
	 * The width arrives as text, so any numeric use must parse it.
	 */
	public String getExcelsize() {
		return excelsize;
	}

	public String getExcelcontent() {
		return excelcontent;
	}

	public String getType() {
		return type;
	}

	public JSONArray getSelect() {
		return select;
	}

	public String getIsNull() {
		return isNull;
	}
}
