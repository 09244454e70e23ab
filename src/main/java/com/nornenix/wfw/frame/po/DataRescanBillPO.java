/*
 * Maps one row of DATA_RESCANBILL onto a JPA entity, recording a returned document. Each row holds
 * the archive year and period, creation time, barcode and image type UUID, together with who
 * returned it, the operator and the operator's branch, the scanner, a return reason with its code,
 * and a remark. Only the key has an explicit column; the remaining fields map to columns named
 * after themselves.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="DATA_RESCANBILL")
public class DataRescanBillPO {
	/**
	 * This key is assigned by the caller and must be set before persisting.
	 */
	@Id
    @Column(name="TABUUID")
	private String tabuuid;//档案uuid
	private String datayear;//档案年份
	private String datamonth;//档案期间
	private Date createdate;//档案创建日期
	private String barcode;//单据条码
	private String formtypeuuid;//影像类型uuid
	private String backuseraccount;//退单人
	private String operatoruser;//操作人
	private String branchcode;//操作人所属分公司
	/**
	 * The reason text and reasoncode are separate columns that are set independently, so nothing
	 * here keeps a code in agreement with its text.
	 */
	private String reason;//退单原因
	private String reasoncode;//退单原因代码字段
	private String scanuseraccount;//扫描人
	private String remark;//退单情况说明
	
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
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
	public Date getCreatedate() {
		return createdate;
	}
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getFormtypeuuid() {
		return formtypeuuid;
	}
	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}
	public String getBackuseraccount() {
		return backuseraccount;
	}
	public void setBackuseraccount(String backuseraccount) {
		this.backuseraccount = backuseraccount;
	}
	public String getOperatoruser() {
		return operatoruser;
	}
	public void setOperatoruser(String operatoruser) {
		this.operatoruser = operatoruser;
	}
	public String getBranchcode() {
		return branchcode;
	}
	/**
	 * The parameter is spelled branchCode while the field is branchcode; the assignment targets
	 * the field through this, so the field is still set.
	 */
	public void setBranchcode(String branchCode) {
		this.branchcode = branchCode;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getReasoncode() {
		return reasoncode;
	}
	public void setReasoncode(String reasoncode) {
		this.reasoncode = reasoncode;
	}
	public String getScanuseraccount() {
		return scanuseraccount;
	}
	public void setScanuseraccount(String scanuseraccount) {
		this.scanuseraccount = scanuseraccount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
