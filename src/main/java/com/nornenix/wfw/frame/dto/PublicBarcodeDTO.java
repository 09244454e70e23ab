/*
 * Records one issued barcode with its business year and month, form type, module name and creation
 * time; the class only stores these values.
 */
package com.nornenix.wfw.frame.dto;

import java.util.Date;

/**
 * 公共条码流水（siittool barcode）
 */
public class PublicBarcodeDTO {

	/** 主键 */
	private String tabuuid;
	/** 单据条码 */
	private String barcode;
	/** 业务年份 */
	private String datayear;
	/** 业务月份 */
	private String datamonth;
	/** 单据类型主键 */
	private String formtypeuuid;
	/** 模块名称 */
	private String modulename;
	/** 创建时间 */
	private Date createtime;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Year and month are separate strings with no format enforced, so whether a month is
	 * zero-padded depends on the caller.
	 */
	public String getDatayear() {
		return datayear;
	}

	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}

	public String getDatamonth() {
		return datamonth;
	}

	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}

	public String getFormtypeuuid() {
		return formtypeuuid;
	}

	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	/**
	 * The Date is held by reference, so changing the passed object later also changes this record.
	 */
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
