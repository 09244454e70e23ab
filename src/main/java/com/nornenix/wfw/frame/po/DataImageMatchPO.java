/*
 * Maps one row of DATA_IMAGE_MATCH through JPA: tabuuid is the primary key on column TABUUID, and
 * the other fields map by the provider's naming strategy since they carry no Column annotation.
 * Apart from matchresult, every field has the same name and type as one in DataImagePO, so values
 * can be carried across field by field without conversion. The class only stores values; accessors
 * assign or return fields directly.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 扫描匹配影像表
 */
@Entity
@Table(name="DATA_IMAGE_MATCH")
public class DataImageMatchPO {
	/**
	 * No generation strategy is declared, so the key must be assigned before persisting.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String barcode;
	private String datayear;
	private String datamonth;
	private String versionuuid;
	private String fileuuid;
	private String ocruuid;
	private String ocrtype;
	private String fileserveruuid;
	private String savepath;
	private String oldsavepath;
	private String filename;
	private String filemd5;
	private String filetype;
	/**
	 * Size is kept as text, so numeric comparison or arithmetic needs parsing first.
	 */
	private String imagesize;
	private String langle;
	/**
	 * Boxed, so a row with no value reads as null rather than 0; unboxing it into an int would
	 * throw NullPointerException.
	 */
	private Integer imageindex;
	/**
	 * Also boxed and nullable, with the same unboxing risk as imageindex.
	 */
	private Integer rolelevel;
	private String annexcode;
	private String datasource;
	private String systemsource;
	private String operator;
	private String status;
	private String nkfj;
	private String uploadop;
	private String isencryp;
	private String isatta;
	private String isfirstpage;
	/**
	 * The Date is held by reference, so changing the passed object later also changes this entity.
	 */
	private Date createtime;
	private String matchresult;//比对结果(看图设置)

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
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
	public void setVersionuuid(String versionuuid) {
		this.versionuuid = versionuuid;
	}
	public String getFileuuid() {
		return fileuuid;
	}
	public void setFileuuid(String fileuuid) {
		this.fileuuid = fileuuid;
	}
	public String getOcruuid() {
		return ocruuid;
	}
	public void setOcruuid(String ocruuid) {
		this.ocruuid = ocruuid;
	}
	public void setOcrtype(String ocrtype) {
		this.ocrtype = ocrtype;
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
	public void setOldsavepath(String oldsavepath) {
		this.oldsavepath = oldsavepath;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public void setImagesize(String imagesize) {
		this.imagesize = imagesize;
	}
	public void setLangle(String langle) {
		this.langle = langle;
	}
	/**
	 * Accepts null, which leaves the order unset rather than zero.
	 */
	public void setImageindex(Integer imageindex) {
		this.imageindex = imageindex;
	}
	public void setRolelevel(Integer rolelevel) {
		this.rolelevel = rolelevel;
	}
	public void setAnnexcode(String annexcode) {
		this.annexcode = annexcode;
	}
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	public void setSystemsource(String systemsource) {
		this.systemsource = systemsource;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setNkfj(String nkfj) {
		this.nkfj = nkfj;
	}
	public void setUploadop(String uploadop) {
		this.uploadop = uploadop;
	}
	public void setIsencryp(String isencryp) {
		this.isencryp = isencryp;
	}
	public void setIsatta(String isatta) {
		this.isatta = isatta;
	}
	public void setIsfirstpage(String isfirstpage) {
		this.isfirstpage = isfirstpage;
	}
	public void setMatchresult(String matchresult) {
		this.matchresult = matchresult;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
