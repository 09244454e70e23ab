/*
 * Maps one row of data_process_relation onto a JPA entity. Each row records that a form and
 * business record, for a given archive year and month, are tied to a workflow process identified
 * by process ID and key. It also holds a barcode, a branch code, the creator's id and name, and
 * whether the process has ended. Every field has an explicit column name, and the accessors only
 * read and write fields.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 影像数据与流程关联表
 *
 */
@Entity
@Table(name="data_process_relation")
public class DataProcessRelationPO {
	/**
	 * The caller must supply this key before persisting, because no generator is declared.
	 */
	@Id
    @Column(name="TABUUID")
    private String tabuuid;
    @Column(name="FORMUUID")
    private String formuuid;
    @Column(name="BUSSUUID")
	private String bussuuid;
    @Column(name="DATAYEAR")
	private String datayear;
    @Column(name="DATAMONTH")
	private String datamonth;
    @Column(name="CREATEDATE")
    private Date createdate;//数据创建日期(Format:yyyy-MM-dd HH:mm:ss)
    /**
     * The field is createuser but the column is CREATEBY, so JPQL must use createuser while native
     * SQL must use CREATEBY.
     */
    @Column(name="CREATEBY")
    private String createuser;//数据创建人
    /**
     * The end flag is held as a String rather than a boolean, so callers compare it against the
     * flag values stored in the table instead of testing true or false.
     */
    @Column(name="ISEND")
    private String isEnd;//流程是否已结束
    @Column(name="PROCESSID")
    private String processId;//流程ID
    @Column(name="PROCESSKEY")
    private String processKey;//流程key
    @Column(name="BARCODE")
    private String barcode;
    @Column(name="BRANCHCODE")
    private String branchcode;
    /**
     * This name is stored separately from createuser, and the two stay consistent only if callers
     * set both together.
     */
    @Column(name="CREATEUSERNAME")
    private String createusername;
    
	public String getProcessKey() {
		return processKey;
	}
	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getBranchcode() {
		return branchcode;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public String getCreateusername() {
		return createusername;
	}
	public void setCreateusername(String createusername) {
		this.createusername = createusername;
	}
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
	public String getCreateuser() {
		return createuser;
	}
	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
	public String getIsEnd() {
		return isEnd;
	}
	public void setIsEnd(String isEnd) {
		this.isEnd = isEnd;
	}
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
}
