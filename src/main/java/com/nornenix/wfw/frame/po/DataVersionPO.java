/*
 * Maps one row of DATA_VERSION onto a JPA entity, describing one scanned image version of a
 * business record. Each row holds the archive year and period, creator id and name, image count,
 * form UUID and barcode, scanner model, box number, client IP, task key, scan time and a remark.
 * The class adds a public shallow clone. Only the key has an explicit column; the other fields map
 * to columns named after themselves.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="DATA_VERSION")
public class DataVersionPO implements Cloneable {
	/**
	 * This key is assigned by the caller; clone copies it unchanged, so a copy meant to become a
	 * separate row needs a new tabuuid before it is persisted.
	 */
	@Id
    @Column(name="TABUUID")
	private String tabuuid;//档案uuid
	private String bussid;//业务uuid
	private String datamonth;//档案期间
	private Date createdate;//档案创建日期
	private String datayear;//档案年份
	private String createuser;//操作人id
	
	private String username;//操作人名称
	/**
	 * The image count is held as a string, so it must be parsed before any arithmetic.
	 */
	private String attacount;//影像份数
	private String formuuid;//业务uuid
	private String barcode;//影像条码,同一业务影像条码都一致
	private String scannerid;//扫描仪型号
	private String boxnumber;//箱号
	private String clientip;//客户端IP地址
	private String taskid;//对应任务表主键
	private Date scantime;//扫描日期
	private String remark;//过程影像版本服务的更新表的日期
    

	/**
	 * Object.clone makes a field-by-field shallow copy, so the copy shares the same createdate and
	 * scantime Date objects with the original. Changing one of those Dates in place changes both,
	 * while passing a new Date to a setter affects only one. The class implements Cloneable, so
	 * the declared CloneNotSupportedException is not thrown here, yet callers must still handle
	 * it.
	 */
	public DataVersionPO clone() throws CloneNotSupportedException {
		return (DataVersionPO) super.clone();
	}

	public String getScannerid() {
		return scannerid;
	}
	public void setScannerid(String scannerid) {
		this.scannerid = scannerid;
	}
	public String getBoxnumber() {
		return boxnumber;
	}
	/**
	 * The parameter name differs from the field name, so the bare assignment still writes the
	 * field without this.
	 */
	public void setBoxnumber(String boxnumer) {
		boxnumber = boxnumer;
	}
	public String getClientip() {
		return clientip;
	}
	public void setClientip(String clientip) {
		this.clientip = clientip;
	}
	public String getTaskid() {
		return taskid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public Date getScantime() {
		return scantime;
	}
	public void setScantime(Date scantime) {
		this.scantime = scantime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getBussid() {
		return bussid;
	}
	public void setBussid(String bussid) {
		this.bussid = bussid;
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
	public String getDatayear() {
		return datayear;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public String getCreateuser() {
		return createuser;
	}
	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAttacount() {
		return attacount;
	}
	public void setAttacount(String attacount) {
		this.attacount = attacount;
	}
	public String getFormuuid() {
		return formuuid;
	}
	public void setFormuuid(String formuuid) {
		this.formuuid = formuuid;
	}
	
	
}
