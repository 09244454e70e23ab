/*
 * Mutable bean for one saved common-information entry. It holds keys linking it to a form, a
 * business record and a document barcode, the text itself, creator details, and the operation
 * type, usage count and module type. Every field is a plain getter/setter pair with no defaults or
 * checks, so fields the client omits stay null.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 常用信息维护（data_infomanagement）提交数据
 */
public class DataInfoManagementDTO {

	/** 主键 */
	private String tabuuid;
	/** 表单主键 */
	private String formuuid;
	/** 业务主键 */
	private String bussuuid;
	/** 单据条码 */
	private String barcode;
	/** 信息内容 */
	private String infocontent;
	/** 创建日期 yyyy-MM-dd */
	private String createdate;
	/** 创建人账号 */
	private String createuser;
	/** 创建人姓名 */
	private String createname;
	/** 创建IP */
	private String createip;
	/** 操作类型 2:按单据 */
	private String opertype;
	/** 使用次数 */
	private Integer opernum;
	/** 模块类型 */
	private String moduletype;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getFormuuid() {
		return formuuid;
	}

	public void setFormuuid(String formuuid) {
		this.formuuid = formuuid;
	}

	public String getBussuuid() {
		return bussuuid;
	}

	public void setBussuuid(String bussuuid) {
		this.bussuuid = bussuuid;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getInfocontent() {
		return infocontent;
	}

	public void setInfocontent(String infocontent) {
		this.infocontent = infocontent;
	}

	/**
	 * Kept as a string; the yyyy-MM-dd form is not checked or parsed here.
	 */
	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public String getCreatename() {
		return createname;
	}

	public void setCreatename(String createname) {
		this.createname = createname;
	}

	public String getCreateip() {
		return createip;
	}

	public void setCreateip(String createip) {
		this.createip = createip;
	}

	public String getOpertype() {
		return opertype;
	}

	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}

	/**
	 * An Integer, not a primitive, so an omitted count stays null instead of becoming zero.
	 */
	public Integer getOpernum() {
		return opernum;
	}

	public void setOpernum(Integer opernum) {
		this.opernum = opernum;
	}

	public String getModuletype() {
		return moduletype;
	}

	public void setModuletype(String moduletype) {
		this.moduletype = moduletype;
	}
}
