/*
 * Bean pairing an image key with its pen data string; both are stored as given, with no parsing or
 * checks.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 影像画笔信息
 */
public class DataPenDTO {

	/** 影像主键 */
	private String imageuuid;
	/** 画笔数据 */
	private String pendata;

	public String getImageuuid() {
		return imageuuid;
	}

	public void setImageuuid(String imageuuid) {
		this.imageuuid = imageuuid;
	}

	public String getPendata() {
		return pendata;
	}

	public void setPendata(String pendata) {
		this.pendata = pendata;
	}
}
