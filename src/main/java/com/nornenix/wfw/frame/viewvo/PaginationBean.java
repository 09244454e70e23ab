/*
 * Read-only result of a query by start row: the constructor sets the four fields once and each
 * getter returns one of them unchanged. The items list is kept by reference, so later changes to
 * the caller's list show through getItems.
 */
package com.nornenix.wfw.frame.viewvo;

import java.util.List;

/**
 * 按起始行查询的分页结果
 */
@SuppressWarnings("rawtypes")
public class PaginationBean {

	/** 当页数据 */
	private final List items;
	/** 总条数 */
	private final int totalCount;
	/** 每页条数 */
	private final int pageSize;
	/** 起始行，从0开始 */
	private final int startRow;

	public PaginationBean(List items, int totalCount, int pageSize, int startRow) {
		this.items = items;
		this.totalCount = totalCount;
		this.pageSize = pageSize;
		this.startRow = startRow;
	}

	public List getItems() {
		return items;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getStartRow() {
		return startRow;
	}
}
