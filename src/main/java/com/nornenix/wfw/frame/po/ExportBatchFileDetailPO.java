/*
 * JPA entity for one file in an export batch, in EXPORT_BATCH_FILE_DETAIL, referencing the batch
 * by the batchuuid string; each row holds a current and an original name and path, a storage
 * server id, an encryption flag, and a status with an error message.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 导出批次文件明细
 */
@Entity
@Table(name="EXPORT_BATCH_FILE_DETAIL")
public class ExportBatchFileDetailPO {
	/**
	 * The id is generated by the uuid2 strategy at persist time; even though a setter exists, an
	 * entity passed to persist should not already carry an id, since Hibernate then treats it as
	 * detached.
	 */
	@Id
	@GeneratedValue(generator="uuid2")
	@GenericGenerator(name="uuid2", strategy="uuid2")
	@Column(name="TABUUID")
	private String tabuuid;
	private String batchuuid;
	private String filename;
	private String savepath;
	private String originalfilename;
	private String originalsavepath;
	private String isencryp;
	private String fileserveruuid;
	/**
	 * Nothing here clears errormsg when status changes, so callers reset it themselves when a
	 * failed file is retried.
	 */
	private String status;//0-原始，6-失败
	private String errormsg;

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getBatchuuid() {
		return batchuuid;
	}
	public void setBatchuuid(String batchuuid) {
		this.batchuuid = batchuuid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getSavepath() {
		return savepath;
	}
	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
	public String getOriginalfilename() {
		return originalfilename;
	}
	public void setOriginalfilename(String originalfilename) {
		this.originalfilename = originalfilename;
	}
	public String getOriginalsavepath() {
		return originalsavepath;
	}
	public void setOriginalsavepath(String originalsavepath) {
		this.originalsavepath = originalsavepath;
	}
	public String getIsencryp() {
		return isencryp;
	}
	public void setIsencryp(String isencryp) {
		this.isencryp = isencryp;
	}
	public String getFileserveruuid() {
		return fileserveruuid;
	}
	public void setFileserveruuid(String fileserveruuid) {
		this.fileserveruuid = fileserveruuid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getErrormsg() {
		return errormsg;
	}
	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
}
