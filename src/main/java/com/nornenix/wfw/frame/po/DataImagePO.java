/*
 * Maps one row of DATA_IMAGE, a stored image or attachment file, through JPA. tabuuid is the
 * primary key on column TABUUID; oldFilename, annextypeCode, annextypeIndex, annextypeFileIndex,
 * isTransfer and imageLibraryUuid are bound to explicit upper-case columns, and the rest map by
 * the provider's naming strategy. clone returns a shallow copy that keeps the same tabuuid, so
 * persisting it as a separate row needs a new key first. Flags such as status and isatta are
 * strings, and so are size, width, height and page count, so any arithmetic on them needs parsing.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 影像（附件）表
 */
@Entity
@Table(name="DATA_IMAGE")
public class DataImagePO implements Cloneable {
	/**
	 * No generation strategy is declared, so the key must be assigned before persisting.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;//影像uuid
	private String barcode;//影像条码
	private String datayear;//档案年份
	private String datamonth;//档案期间
	private String versionuuid;//影像版本uuid(DATA_VERSION)
	private String fileuuid;//文件uuid
	private String ocruuid;//识别结果uuid
	private String ocrtype;//识别出的票据类型
	private String fileserveruuid;//文件服务器uuid
	private String savepath;//存放路径
	private String oldsavepath;//原始文件存放路径
	private String filename;//文件名
	private String attname;//附件名称
	/**
	 * The explicit column name keeps this camel-case field on a fixed column whatever naming
	 * strategy applies; renaming the Java field does not change the column.
	 */
	@Column(name="OLDFILENAME")
	private String oldFilename;//原文件名
	private String filemd5;//文件MD5
	private String oldfilemd5;//原始文件MD5
	private String filetype;//文件类型(后缀)
	private String ftype;//XBRL配置id
	private String filenum;
	private String fileremark;//文件备注
	/**
	 * Size is text, so "900" sorts after "1000" in a plain String comparison.
	 */
	private String imagesize;//文件大小
	private String imagew;//影像宽
	private String imageh;//影像高
	private String langle;//旋转角度
	private String pagecount;//页数
	/**
	 * Boxed, so a missing order reads as null; unboxing it into an int would throw
	 * NullPointerException.
	 */
	private Integer imageindex;//影像顺序
	private Integer rolelevel;//查看级别
	private String annexcode;//附件类型
	@Column(name="ANNEXTYPECODE")
	private String annextypeCode;//附件分类编码
	/**
	 * Together with annextypeFileIndex this gives a two-level order: sorting by the pair yields
	 * category 1 file 1, category 1 file 2, then category 2 file 1. Both are boxed and may be
	 * null.
	 */
	@Column(name="ANNEXTYPEINDEX")
	private Integer annextypeIndex;//附件分类顺序
	@Column(name="ANNEXTYPEFILEINDEX")
	private Integer annextypeFileIndex;//附件分类内文件顺序
	private String typeflag;
	private String datasource;//影像来源
	private String systemsource;//来源系统
	private String operator;//操作人
	private String penuuid;//批注uuid
	private String status;//状态:1-有效 0-无效
	private String nkfj;//ISUPLOADET
	private String isatta;//是否附件
	private String isencryp;//是否加密
	private String uploadop;//上传方式
	private String isfirstpage;//是否首页
	private String scanimport;//扫描导入
	private String isxbrl;//是否XBRL文件
	private String repeatinvoice;//重复发票
	private String activefull;
	private String checksign;//签章验证结果
	private String certificate;//证书验证结果
	private String iskey;//是否关键页(看图设置)
	@Column(name="ISTRANSFER")
	private String isTransfer;//由其他服务写入，查询isTransfer=1
	@Column(name="IMAGELIBRARYUUID")
	private String imageLibraryUuid;//影像库uuid
	/**
	 * The Date is held by reference, and clone copies the reference, so original and clone share
	 * one Date and changing it through one changes both.
	 */
	private Date createtime;//创建时间

	/**
	 * Overrides Object.clone as public with a covariant return type; it works because the class
	 * declares Cloneable, without which super.clone throws CloneNotSupportedException. The copy is
	 * shallow, but String and Integer values cannot be changed, so only the shared createtime Date
	 * can carry changes between copies.
	 */
	public DataImagePO clone() throws CloneNotSupportedException {
		return (DataImagePO) super.clone();
	}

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
	public String getVersionuuid() {
		return versionuuid;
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
	public String getOcrtype() {
		return ocrtype;
	}
	public void setOcrtype(String ocrtype) {
		this.ocrtype = ocrtype;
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
	public String getOldsavepath() {
		return oldsavepath;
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
	public String getAttname() {
		return attname;
	}
	public void setAttname(String attname) {
		this.attname = attname;
	}
	public String getOldFilename() {
		return oldFilename;
	}
	public void setOldFilename(String oldFilename) {
		this.oldFilename = oldFilename;
	}
	public String getFilemd5() {
		return filemd5;
	}
	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}
	public String getOldfilemd5() {
		return oldfilemd5;
	}
	public void setOldfilemd5(String oldfilemd5) {
		this.oldfilemd5 = oldfilemd5;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFtype() {
		return ftype;
	}
	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
	public String getFilenum() {
		return filenum;
	}
	public void setFilenum(String filenum) {
		this.filenum = filenum;
	}
	public String getFileremark() {
		return fileremark;
	}
	public void setFileremark(String fileremark) {
		this.fileremark = fileremark;
	}
	public String getImagesize() {
		return imagesize;
	}
	public void setImagesize(String imagesize) {
		this.imagesize = imagesize;
	}
	public String getImagew() {
		return imagew;
	}
	public void setImagew(String imagew) {
		this.imagew = imagew;
	}
	public String getImageh() {
		return imageh;
	}
	public void setImageh(String imageh) {
		this.imageh = imageh;
	}
	public String getLangle() {
		return langle;
	}
	public void setLangle(String langle) {
		this.langle = langle;
	}
	public String getPagecount() {
		return pagecount;
	}
	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}
	public Integer getImageindex() {
		return imageindex;
	}
	public void setImageindex(Integer imageindex) {
		this.imageindex = imageindex;
	}
	public Integer getRolelevel() {
		return rolelevel;
	}
	public void setRolelevel(Integer rolelevel) {
		this.rolelevel = rolelevel;
	}
	public String getAnnexcode() {
		return annexcode;
	}
	public void setAnnexcode(String annexcode) {
		this.annexcode = annexcode;
	}
	public String getAnnextypeCode() {
		return annextypeCode;
	}
	public void setAnnextypeCode(String annextypeCode) {
		this.annextypeCode = annextypeCode;
	}
	public Integer getAnnextypeIndex() {
		return annextypeIndex;
	}
	public void setAnnextypeIndex(Integer annextypeIndex) {
		this.annextypeIndex = annextypeIndex;
	}
	public Integer getAnnextypeFileIndex() {
		return annextypeFileIndex;
	}
	public void setAnnextypeFileIndex(Integer annextypeFileIndex) {
		this.annextypeFileIndex = annextypeFileIndex;
	}
	public String getTypeflag() {
		return typeflag;
	}
	public void setTypeflag(String typeflag) {
		this.typeflag = typeflag;
	}
	public String getDatasource() {
		return datasource;
	}
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	public String getSystemsource() {
		return systemsource;
	}
	public void setSystemsource(String systemsource) {
		this.systemsource = systemsource;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getPenuuid() {
		return penuuid;
	}
	public void setPenuuid(String penuuid) {
		this.penuuid = penuuid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getNkfj() {
		return nkfj;
	}
	public void setNkfj(String nkfj) {
		this.nkfj = nkfj;
	}
	public String getIsatta() {
		return isatta;
	}
	public void setIsatta(String isatta) {
		this.isatta = isatta;
	}
	public String getIsencryp() {
		return isencryp;
	}
	public void setIsencryp(String isencryp) {
		this.isencryp = isencryp;
	}
	public String getUploadop() {
		return uploadop;
	}
	public void setUploadop(String uploadop) {
		this.uploadop = uploadop;
	}
	public String getIsfirstpage() {
		return isfirstpage;
	}
	public void setIsfirstpage(String isfirstpage) {
		this.isfirstpage = isfirstpage;
	}
	public String getScanimport() {
		return scanimport;
	}
	public void setScanimport(String scanimport) {
		this.scanimport = scanimport;
	}
	public String getIsxbrl() {
		return isxbrl;
	}
	public void setIsxbrl(String isxbrl) {
		this.isxbrl = isxbrl;
	}
	public String getRepeatinvoice() {
		return repeatinvoice;
	}
	public void setRepeatinvoice(String repeatinvoice) {
		this.repeatinvoice = repeatinvoice;
	}
	public String getActivefull() {
		return activefull;
	}
	public void setActivefull(String activefull) {
		this.activefull = activefull;
	}
	public String getChecksign() {
		return checksign;
	}
	public void setChecksign(String checksign) {
		this.checksign = checksign;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getIsTransfer() {
		return isTransfer;
	}
	public void setIsTransfer(String isTransfer) {
		this.isTransfer = isTransfer;
	}
	public String getImageLibraryUuid() {
		return imageLibraryUuid;
	}
	public void setImageLibraryUuid(String imageLibraryUuid) {
		this.imageLibraryUuid = imageLibraryUuid;
	}
	public String getIskey() {
		return iskey;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
