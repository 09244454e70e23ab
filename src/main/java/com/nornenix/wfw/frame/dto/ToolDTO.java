/*
 * Holds one record as a mutable bean with the same fields as PublicHistoryflowDTO from tabuuid to
 * remark, plus workType, workCount and bussUuid. Each field has a plain getter and setter with no
 * checks. Unlike that class it is not Serializable, and it has no companyname or otherinfos field.
 */
package com.nornenix.wfw.frame.dto;

import java.util.Date;

public class ToolDTO {

	private String tabuuid;
	private String barcode;
	private String companycode;
	/**
	 * The setter stores the caller's Date object itself, so later changes to that object show
	 * through getCreatetime().
	 */
	private Date createtime;
	private String datamonth;
	private String datayear;
	private String formtypeuuid;
	private String modulename;
	private String nodecode;
	private String nodename;
	private String operatorname;
	private String operatoruser;
	private String remark;
	/**
	 * A free string; nothing in this class limits its values.
	 */
	private String workType;
	/**
	 * A boxed Long that stays null until set, so unboxing getWorkCount() into a long before it is
	 * set throws NullPointerException.
	 */
	private Long workCount;
	private String bussUuid;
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
	public String getCompanycode() {
		return companycode;
	}
	public void setCompanycode(String companycode) {
		this.companycode = companycode;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getDatamonth() {
		return datamonth;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public String getDatayear() {
		return datayear;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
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
	public String getNodecode() {
		return nodecode;
	}
	public void setNodecode(String nodecode) {
		this.nodecode = nodecode;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getOperatorname() {
		return operatorname;
	}
	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}
	public String getOperatoruser() {
		return operatoruser;
	}
	public void setOperatoruser(String operatoruser) {
		this.operatoruser = operatoruser;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getWorkType() {
		return workType;
	}
	public void setWorkType(String workType) {
		this.workType = workType;
	}
	public Long getWorkCount() {
		return workCount;
	}
	public void setWorkCount(Long workCount) {
		this.workCount = workCount;
	}
	public String getBussUuid() {
		return bussUuid;
	}
	public void setBussUuid(String bussUuid) {
		this.bussUuid = bussUuid;
	}
	
	
	
}
