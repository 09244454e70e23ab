/*
 * Maps one row of data_relationrecord onto a JPA entity; each row logs an operation on a link
 * between a main image record and a referenced one. Both sides carry the same set of columns:
 * business UUID, form UUID, module, period, barcode, and branch company code and name. Each row
 * also records the creator's id and name, the creation time, the relation type and the operation
 * type. Every field is annotated with its column, and the accessors do nothing but read and write
 * fields.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "data_relationrecord")
public class DataRelationrecordPO {
	/**
	 * The caller assigns this key before persisting; no generator is declared.
	 */
	@Id
	@Column(name = "TABUUID")
	private String tabuuid;// 关联关系表UUID
	@Column(name = "MAINBUSSUUID")
	private String mainbussuuid;// 主业务UUID
	@Column(name = "MAINFORMUUID")
	private String mainformuuid;// 主业务表单uuid
	@Column(name = "MAINMODULE")
	private String mainmodule;// 主影像分类
	@Column(name = "MAINPERIODVAL")
	private String mainperiodval;// 主影像期份
	/**
	 * The barcode, company code and company name are copied onto this row, and nothing in this
	 * class keeps them in step with the main record they describe; the same holds for the ref-side
	 * copies.
	 */
	@Column(name = "MAINBARCODE")
	private String mainbarcode;// 主影像条码号
	@Column(name = "MAINCOMPANYCODE")
	private String maincompanycode;// 主影像分公司代码
	@Column(name = "MAINCOMPANYNAME")
	private String maincompanyname;// 主影像分公司名称
	@Column(name = "REFBUSSUUID")
	private String refbussuuid;// 引用业务UUID
	/**
	 * Unlike its neighbours, this field is camel-cased, so the accessors are
	 * getRefFormuuid/setRefFormuuid and JPQL refers to refFormuuid, while the column stays
	 * REFFORMUUID.
	 */
	@Column(name = "REFFORMUUID")
	private String refFormuuid;// 引用业务表单UUID
	@Column(name = "REFMODULE")
	private String refmodule;// 引用影像分类
	@Column(name = "REFPERIODVAL")
	private String refperiodval;// 引用影像期份
	@Column(name = "REFBARCODE")
	private String refbarcode;// 引用影像条码号
	@Column(name = "REFCOMPANYCODE")
	private String refcompanycode;// 引用影像分公司代码
	@Column(name = "REFCOMPANYNAME")
	private String refcompanyname;// 引用影像分公司名称
	/**
	 * The field is spelled creatdate but maps to CREATEDATE, so JPQL uses creatdate while native
	 * SQL uses CREATEDATE.
	 */
	@Column(name = "CREATEDATE")
	private Date creatdate;// 创建时间
	/**
	 * This is set independently of createname, and nothing here keeps the id and the name matched.
	 */
	@Column(name = "CREATEUSER")
	private String createuser;// 创建人id
	@Column(name = "CREATENAME")
	private String createname;// 创建人
	/**
	 * The column here is REFTYPE, while DataMainRelationPO spells its equivalent REFTPE, so code
	 * that moves values between the two must map the names explicitly.
	 */
	@Column(name = "REFTYPE")
	private String reftype;// 关联类型(payment、receipt、advancesofpayment、advancesofreceipt、deduction、contract、property)
	/**
	 * The operation type is held as text, so callers compare against string codes such as "1"
	 * rather than integers.
	 */
	@Column(name = "OPTYPE")
	private String optype;// 操作类型（1：新增关联关系；3：解除关联关系）

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getMainbussuuid() {
		return mainbussuuid;
	}

	public void setMainbussuuid(String mainbussuuid) {
		this.mainbussuuid = mainbussuuid;
	}

	public String getMainformuuid() {
		return mainformuuid;
	}

	public void setMainformuuid(String mainformuuid) {
		this.mainformuuid = mainformuuid;
	}

	public String getMainmodule() {
		return mainmodule;
	}

	public void setMainmodule(String mainmodule) {
		this.mainmodule = mainmodule;
	}

	public String getMainperiodval() {
		return mainperiodval;
	}

	public void setMainperiodval(String mainperiodval) {
		this.mainperiodval = mainperiodval;
	}

	public Date getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(Date creatdate) {
		this.creatdate = creatdate;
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

	public String getRefbussuuid() {
		return refbussuuid;
	}

	public void setRefbussuuid(String refbussuuid) {
		this.refbussuuid = refbussuuid;
	}

	public String getRefFormuuid() {
		return refFormuuid;
	}

	public void setRefFormuuid(String refFormuuid) {
		this.refFormuuid = refFormuuid;
	}

	public String getRefmodule() {
		return refmodule;
	}

	public void setRefmodule(String refmodule) {
		this.refmodule = refmodule;
	}

	public String getRefperiodval() {
		return refperiodval;
	}

	public void setRefperiodval(String refperiodval) {
		this.refperiodval = refperiodval;
	}

	public String getReftype() {
		return reftype;
	}

	public void setReftype(String reftype) {
		this.reftype = reftype;
	}

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}

	public String getMainbarcode() {
		return mainbarcode;
	}

	public void setMainbarcode(String mainbarcode) {
		this.mainbarcode = mainbarcode;
	}

	public String getMaincompanycode() {
		return maincompanycode;
	}

	public void setMaincompanycode(String maincompanycode) {
		this.maincompanycode = maincompanycode;
	}

	public String getMaincompanyname() {
		return maincompanyname;
	}

	public void setMaincompanyname(String maincompanyname) {
		this.maincompanyname = maincompanyname;
	}

	public String getRefbarcode() {
		return refbarcode;
	}

	public void setRefbarcode(String refbarcode) {
		this.refbarcode = refbarcode;
	}

	public String getRefcompanycode() {
		return refcompanycode;
	}

	public void setRefcompanycode(String refcompanycode) {
		this.refcompanycode = refcompanycode;
	}

	public String getRefcompanyname() {
		return refcompanyname;
	}

	public void setRefcompanyname(String refcompanyname) {
		this.refcompanyname = refcompanyname;
	}

}
