/*
 * Mutable bean describing one image-archive task. It records the business record, form type and
 * image covered, the archive period and lock state, who created the task and when, and the owning
 * company's code and name. All fields are plain getter/setter pairs with no defaults or checks.
 */
package com.nornenix.wfw.frame.dto;

import java.util.Date;

/**
 * 影像归档任务（siitcams addImageArchiveTask）
 */
public class ImageArchiveTaskDTO {

	/** 业务主键 */
	private String bussId;
	/** 单据类型主键 */
	private String formUuid;
	/** 影像主键 */
	private String imageUuid;
	/** 归档期间 */
	private String filePeriod;
	/** 锁定状态 */
	private String lockStatus;
	/** 创建人 */
	private String createName;
	/** 创建时间 */
	private Date createTime;
	/** 公司编码 */
	private String companyCode;
	/** 公司名称 */
	private String companyName;

	public String getBussId() {
		return bussId;
	}

	public void setBussId(String bussId) {
		this.bussId = bussId;
	}

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getImageUuid() {
		return imageUuid;
	}

	public void setImageUuid(String imageUuid) {
		this.imageUuid = imageUuid;
	}

	/**
	 * The archive period is free text; no format is enforced here.
	 */
	public String getFilePeriod() {
		return filePeriod;
	}

	public void setFilePeriod(String filePeriod) {
		this.filePeriod = filePeriod;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the caller's Date reference itself, so later changes to that Date object show through
	 * this task.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
