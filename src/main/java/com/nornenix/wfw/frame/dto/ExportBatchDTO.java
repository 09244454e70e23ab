/*
 * Wraps the single export-batch key used by batch operations.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 导出批次操作参数
 */
public class ExportBatchDTO {

	/** 导出批次主键 */
	private String tabuuid;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
}
