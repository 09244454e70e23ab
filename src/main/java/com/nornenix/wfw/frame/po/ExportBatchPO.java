/*
 * JPA entity for an export batch header in EXPORT_BATCH: who created it and when, the year and
 * month it covers, its type and status, and where the packaged output file is stored. Rows in
 * ExportBatchFileDetailPO and ExportBatchDataDetailPO point back through their batchuuid strings
 * with no JPA association, so persisting or deleting a batch does not cascade to them.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 导出批次
 */
@Entity
@Table(name="EXPORT_BATCH")
public class ExportBatchPO {
	/**
	 * Unlike the two detail tables, this key has no generator, so tabuuid must be set before the
	 * batch is saved; detail rows can then take that same value as their batchuuid.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String taskcode;//批号
	private String issplit;//是否拆分
	private String exporttype;//0-数据+离线影像，1-卷内附件
	private String datayear;
	private String datamonth;
	/**
	 * Status codes are text, so comparisons must use strings such as "2", not integers.
	 */
	private String status;//0-已提交，1-处理中，2-已完成，3-已拆分，4-拆分中，5-对账完毕，6-失败
	private Date createtime;
	private String createby;
	private String fileserveruuid;//打包文件所在文件服务器
	private String savepath;//打包文件路径
	private String isencryp;
	private String filename;

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getTaskcode() {
		return taskcode;
	}
	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode;
	}
	public String getIssplit() {
		return issplit;
	}
	public void setIssplit(String issplit) {
		this.issplit = issplit;
	}
	public String getExporttype() {
		return exporttype;
	}
	public void setExporttype(String exporttype) {
		this.exporttype = exporttype;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getCreateby() {
		return createby;
	}
	public void setCreateby(String createby) {
		this.createby = createby;
	}
	public String getFileserveruuid() {
		return fileserveruuid;
	}
	public void setFileserveruuid(String fileserveruuid) {
		this.fileserveruuid = fileserveruuid;
	}
	public String getSavepath() {
		return savepath;
	}
	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
	public String getIsencryp() {
		return isencryp;
	}
	public void setIsencryp(String isencryp) {
		this.isencryp = isencryp;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
}
