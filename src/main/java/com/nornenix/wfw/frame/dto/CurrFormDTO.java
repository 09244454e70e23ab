/*
 * Carries the configuration of one business form type: naming and version, storage table and path,
 * scan and upload options, PDF generation, partitioning, and barcode rules. It is a Serializable
 * bean whose private fields have plain accessors with no validation or defaults. Every field is
 * null until set, and each coded option stays a String. Only pdfPageSize and yeardatacount are
 * numeric, both boxed as Integer, and only updatetime is a Date.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;
import java.util.Date;

public class CurrFormDTO implements Serializable {

	/**
	 * Fixed serialization id. Altering it breaks deserialization of instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = 4078025951246739506L;
	
	/** 表主键 */
	private String tabuuid;
	/** 业务名称 */
	private String formname;
	/** 业务代号 */
	private String sourcekey;
	/** 表结构更新时间 */
	private Date updatetime;
	/** 当前版本 */
	private String formversion;
	/** 入口操作方式网点补扫描1网点核对2影像反扫描3集中批量导入 */
	private String webscan;
	/** 是否上传附件 */
	private String uploadatta;
	/** 图像服务器 */
	private String fileserverid;
	/** 分组主键 */
	private String groupuuid;
	/** 上传web扫描 */
	private String sendwebscan;
	/** 是否生成pdf 0:不是 1：是*/
	private String isPdf;
	/** 分区模式：0-按年分区，1-按月分区 */
	private String partitionModel;
	/** 是否进行记账:1-进行记账；0-不进行记账 */
	private String isAccount;
	/** 录入类型：0：手工录入，1：OCR */
	private String fileType;
	/** 备注 */
	private String remark;
	/** PDF模板名称 */
	private String pdfTemplateName;
	/** 是否生成PDF 1：生成 0：不生成 */
	private String isDrawPdf;
	/** PDF默认纸张大小 1：A4 2：A3 */
	private Integer pdfPageSize;
	/** 上传文件格式 */
	private String uploadFileType;
	/** 上传文件大小 */
	private String uploadFileSize;
	/** 是否拆分数据库：0：否 1：是 */
	private String isSplitDb;
	/** 条码是否可空：0：否 1：是 */
	private String isBarcodeNull;
	/** 状态 ： 1：启用 0：禁用 9：删除 */
	private String status;
	/** 条码规则（正则）为空：按照系统默认规则进行命名 */
	private String barcoderule;
	
	/** 按照哪些栏位识别生成条码号：1：影像识别 ；2-文件中心写入 */
	private String ocrtype;
	
	/** 逗号分隔字段名称 */
	private String barcodecol;
	/** 业务模块 */
	private String module;
	/** 业务入库路径 */
	private String savepath;
	/** 业务起始年份  */
	private String datastartyear;
	
	/** 每年数据条数 */
	private Integer yeardatacount;
	
	/** 表名  */
	private String tablename;
	
	/** 业务类型编码  */
	private String typecode;
	
	/** 同一版本是否可重复扫描覆盖  */
	private String coverscan;
	
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getFormname() {
		return formname;
	}
	public void setFormname(String formname) {
		this.formname = formname;
	}
	public String getSourcekey() {
		return sourcekey;
	}
	public void setSourcekey(String sourcekey) {
		this.sourcekey = sourcekey;
	}
	/**
	 * Returns the stored Date reference, not a copy, so a caller's setTime call changes this
	 * object too.
	 */
	public Date getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
	public String getFormversion() {
		return formversion;
	}
	public void setFormversion(String formversion) {
		this.formversion = formversion;
	}
	public String getWebscan() {
		return webscan;
	}
	public void setWebscan(String webscan) {
		this.webscan = webscan;
	}
	public String getUploadatta() {
		return uploadatta;
	}
	public void setUploadatta(String uploadatta) {
		this.uploadatta = uploadatta;
	}
	public String getFileserverid() {
		return fileserverid;
	}
	public void setFileserverid(String fileserverid) {
		this.fileserverid = fileserverid;
	}
	public String getGroupuuid() {
		return groupuuid;
	}
	public void setGroupuuid(String groupuuid) {
		this.groupuuid = groupuuid;
	}
	public String getSendwebscan() {
		return sendwebscan;
	}
	public void setSendwebscan(String sendwebscan) {
		this.sendwebscan = sendwebscan;
	}
	
	/**
	 * Kept separately from isDrawPdf even though both are PDF flags. Setting one leaves the other
	 * untouched.
	 */
	public String getIsPdf() {
		return isPdf;
	}
	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}
	/**
	 * Returns the partition code as raw text. Comparing it to "0" or "1" needs equals, not ==.
	 */
	public String getPartitionModel() {
		return partitionModel;
	}
	public void setPartitionModel(String partitionModel) {
		this.partitionModel = partitionModel;
	}
	public String getIsAccount() {
		return isAccount;
	}
	public void setIsAccount(String isAccount) {
		this.isAccount = isAccount;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPdfTemplateName() {
		return pdfTemplateName;
	}
	public void setPdfTemplateName(String pdfTemplateName) {
		this.pdfTemplateName = pdfTemplateName;
	}
	public String getIsDrawPdf() {
		return isDrawPdf;
	}
	public void setIsDrawPdf(String isDrawPdf) {
		this.isDrawPdf = isDrawPdf;
	}
	/**
	 * Boxed Integer. Unboxing a null, for example in a switch or an int assignment, throws
	 * NullPointerException.
	 */
	public Integer getPdfPageSize() {
		return pdfPageSize;
	}
	public void setPdfPageSize(Integer pdfPageSize) {
		this.pdfPageSize = pdfPageSize;
	}
	public String getUploadFileType() {
		return uploadFileType;
	}
	public void setUploadFileType(String uploadFileType) {
		this.uploadFileType = uploadFileType;
	}
	/**
	 * The size limit is held as text with no unit attached in this class, so it must be parsed
	 * before any numeric comparison.
	 */
	public String getUploadFileSize() {
		return uploadFileSize;
	}
	public void setUploadFileSize(String uploadFileSize) {
		this.uploadFileSize = uploadFileSize;
	}
	public String getIsSplitDb() {
		return isSplitDb;
	}
	public void setIsSplitDb(String isSplitDb) {
		this.isSplitDb = isSplitDb;
	}
	/**
	 * Returns the flag text as stored. This class never checks it against barcoderule or
	 * barcodecol.
	 */
	public String getIsBarcodeNull() {
		return isBarcodeNull;
	}
	public void setIsBarcodeNull(String isBarcodeNull) {
		this.isBarcodeNull = isBarcodeNull;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the pattern text as stored. It is never compiled here, so an invalid expression only
	 * fails, with PatternSyntaxException, when a caller passes it to Pattern.compile.
	 */
	public String getBarcoderule() {
		return barcoderule;
	}
	public void setBarcoderule(String barcoderule) {
		this.barcoderule = barcoderule;
	}
	public String getOcrtype() {
		return ocrtype;
	}
	public void setOcrtype(String ocrtype) {
		this.ocrtype = ocrtype;
	}
	/**
	 * Several names packed into one String. Splitting "invoicecode,invoiceno" on "," yields two
	 * names. Nothing is trimmed, so a space after a comma stays part of the next name.
	 */
	public String getBarcodecol() {
		return barcodecol;
	}
	public void setBarcodecol(String barcodecol) {
		this.barcodecol = barcodecol;
	}
	
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getSavepath() {
		return savepath;
	}
	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
	public String getDatastartyear() {
		return datastartyear;
	}
	public void setDatastartyear(String datastartyear) {
		this.datastartyear = datastartyear;
	}
	/**
	 * Boxed Integer that is null until set, so arithmetic on it must check for null first.
	 */
	public Integer getYeardatacount() {
		return yeardatacount;
	}
	public void setYeardatacount(Integer yeardatacount) {
		this.yeardatacount = yeardatacount;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	/**
	 * Returns the code as stored. It is independent of sourcekey and module.
	 */
	public String getTypecode() {
		return typecode;
	}
	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}
	/**
	 * Returns the flag text unchanged. Nothing here applies it to decide whether a scan may be
	 * overwritten.
	 */
	public String getCoverscan() {
		return coverscan;
	}
	public void setCoverscan(String coverscan) {
		this.coverscan = coverscan;
	}
	
}
