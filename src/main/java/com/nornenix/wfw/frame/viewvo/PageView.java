/*
 * Carries a paged query in both directions: callers fill the condition, page and config fields,
 * and the results come back in items with the totals. Accessors only get and set, so no range is
 * checked and nothing is derived; totalPage is not computed from totalNum and pageSize here. Unset
 * counts stay 0 and unset references stay null.
 */
package com.nornenix.wfw.frame.viewvo;

import java.util.List;

/**
 * 分页查询参数与结果：请求时带查询条件（model）和分页，返回时带当页数据（items）和总数
 */
public class PageView<T> {

	/** 当前页，从1开始 */
	private int currPage;
	/** 每页条数 */
	private int pageSize;
	/** 总页数 */
	private int totalPage;
	/** 总条数 */
	private long totalNum;
	/** 当页数据 */
	private List<T> items;
	/** 查询条件 */
	private T model;
	/** 查询配置版本 */
	private String version;
	/** 查询配置主键 */
	private String sqlKey;
	/** 查询控件 */
	private String selControl;
	/** 业务代号 */
	private String sourcekey;
	/** 排序 */
	private String querysort;
	/** 导出Excel的列定义（JSON数组 {columnName, columnComment}） */
	private String excelExportProp;
	/** 导出文件类型 */
	private String fileExportType;
	/** 是否按批次导出文件 1:是 */
	private String isFileExport;

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * A long total allows counts above the int range, while totalPage stays an int.
	 */
	public long getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(long totalNum) {
		this.totalNum = totalNum;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * The list is stored as passed, not copied.
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

	/**
	 * The condition shares type T with items, so one class describes both the filter and the
	 * returned rows.
	 */
	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey(String sqlKey) {
		this.sqlKey = sqlKey;
	}

	public String getSelControl() {
		return selControl;
	}

	public void setSelControl(String selControl) {
		this.selControl = selControl;
	}

	public String getSourcekey() {
		return sourcekey;
	}

	public void setSourcekey(String sourcekey) {
		this.sourcekey = sourcekey;
	}

	public String getQuerysort() {
		return querysort;
	}

	public void setQuerysort(String querysort) {
		this.querysort = querysort;
	}

	public String getExcelExportProp() {
		return excelExportProp;
	}

	public void setExcelExportProp(String excelExportProp) {
		this.excelExportProp = excelExportProp;
	}

	public String getFileExportType() {
		return fileExportType;
	}

	public void setFileExportType(String fileExportType) {
		this.fileExportType = fileExportType;
	}

	public String getIsFileExport() {
		return isFileExport;
	}

	/**
	 * Holds the flag as a string, so a check must compare with "1" rather than test a boolean.
	 */
	public void setIsFileExport(String isFileExport) {
		this.isFileExport = isFileExport;
	}
}
