/*
 * Maps one row of DATA_MAINRELATION onto a JPA entity. Each row links a main business record and
 * form to a child business record and form, and each side has its own archive module and period.
 * The row also holds a relation type, a creation time and a creator. Every field is annotated with
 * its column, and the class has no logic beyond plain field accessors.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="DATA_MAINRELATION")
public class DataMainRelationPO {
    /**
     * This key is supplied by the caller; without a generator annotation, JPA will not fill it in.
     */
    @Id
    @Column(name="TABUUID")
	private String tabuuid;//主表uuid
    @Column(name="MAINBUSSUUID")
	private String mainbussuuid;// 主业务uuid
    @Column(name="MAINFORMUUID")
	private String mainformuuid;// 主业务表单uuid
    @Column(name="MAINMODULE")
	private String mainmodule;// 主档案类型(财务档案 OR 税务档案)
    /**
     * Periods are stored as text, so ordering and range queries depend on the zero-padded form
     * sorting correctly as strings; a month written without its leading zero would compare out of
     * order.
     */
    @Column(name="MAINPERIODVAL")
	private String mainperiodval;// 主档案期间(Format:YYYY-MM) 
    @Column(name="CHILDBUSSUUID")
	private String childbussuuid;// 子业务uuid
    @Column(name="CHILDFORMUUID")
	private String childformuuid;// 子业务表单uuid
    @Column(name="CHILDMODULE")
	private String childmodule;// 子档案类型(财务档案 OR 税务档案)
    @Column(name="CHILDPERIODVAL")
	private String childperiodval;// 子档案期间(Format:YYYY-MM)
    /**
     * The field is spelled creatdate but maps to CREATEDATE through the annotation, so JPQL uses
     * creatdate while native SQL uses CREATEDATE.
     */
    @Column(name="CREATEDATE")
	private Date creatdate;// 数据创建日期(Format:yyyy-MM-dd HH:mm:ss)
    @Column(name="CREATEUSER")
	private String createuser;// 创建人
    /**
     * Both the column and the field are spelled REFTPE/reftpe here, while data_relationrecord uses
     * REFTYPE/reftype, so code that copies the relation type between the two entities must map the
     * names explicitly.
     */
    @Column(name="REFTPE")
	private String reftpe;// 关联类型（payment、receipt、advancesofpayment、advancesofreceipt、deduction、contract、property）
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
	public String getChildbussuuid() {
		return childbussuuid;
	}
	public void setChildbussuuid(String childbussuuid) {
		this.childbussuuid = childbussuuid;
	}
	public String getChildformuuid() {
		return childformuuid;
	}
	public void setChildformuuid(String childformuuid) {
		this.childformuuid = childformuuid;
	}
	public String getChildmodule() {
		return childmodule;
	}
	public void setChildmodule(String childmodule) {
		this.childmodule = childmodule;
	}
	public String getChildperiodval() {
		return childperiodval;
	}
	public void setChildperiodval(String childperiodval) {
		this.childperiodval = childperiodval;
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
	public String getReftpe() {
		return reftpe;
	}
	public void setReftpe(String reftpe) {
		this.reftpe = reftpe;
	}
}
