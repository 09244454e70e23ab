/*
 * Maps one row of data_infomanagement onto a JPA entity. Each row ties a form, a business record
 * and a barcode to a piece of information content, and records the creator's id and name, the
 * creator's IP, an operation type and count, and a module type. Every field has an explicit column
 * name, so renaming a Java field leaves its stored column unchanged. The getters and setters read
 * and write the fields directly, with no checks or conversions.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "data_infomanagement")
public class DataInfoManagementPO {
	/**
	 * No generator is declared, so the caller supplies this key before persisting.
	 */
	@Id
	@Column(name = "TABUUID")
	private String tabuuid;
	@Column(name = "FORMUUID")
	private String formuuid;
	@Column(name = "BUSSUUID")
	private String bussuuid;
	@Column(name = "BARCODE")
	private String barcode;
	@Column(name = "INFOCONTENT")
	private String infocontent;
	/**
	 * Creation time is kept as a string here, unlike the Date creation fields of the relation
	 * entities, so its format depends entirely on whatever code writes it.
	 */
	@Column(name = "CREATEDATE")
	private String createdate;
	@Column(name = "CREATEUSER")
	private String createuser;
	@Column(name = "CREATENAME")
	private String createname;
	@Column(name = "CREATEIP")
	private String createip;
	@Column(name = "OPERTYPE")
	private String opertype;
	/**
	 * This is a boxed Integer, so a NULL column loads as null, and unboxing it into an int without
	 * a null check throws NullPointerException.
	 */
	@Column(name = "OPERNUM")
	private Integer opernum;
	@Column(name = "MODULETYPE")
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
