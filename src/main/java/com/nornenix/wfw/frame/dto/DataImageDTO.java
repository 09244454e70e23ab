/*
 * Describes one stored image or file attached to a business record, linked to that record through
 * barcode and versionuuid. It carries the file's identity, server location, image geometry and
 * several status flags. It is a plain bean of private fields with unvalidated accessors, and every
 * field starts null. All fields except createtime are Strings, including numeric ones such as
 * width, height, size, rotation and page count.
 */
package com.nornenix.wfw.frame.dto;

import java.util.Date;

public class DataImageDTO {
    /** 主键 */
    private String tabuuid;

    /** 对应业务表条码 */
    private String barcode;

    /** 业务年份 */
    private String datayear;

    /** 业务月份 */
    private String datamonth;

    /** 来源 1：系統來源 2：request接口 3：npi接口 */
    private String datasource;

    /**
     * Has no label and is stored separately from datasource. It is not derived from that field.
     */
    private String systemsource;

    /** 文件md5 */
    private String filemd5;

    /** 文件状态 有效：有效，无效：失效 */
    private String status;

    /** 影像角色等级 */
    private String rolelevel;

    /** 文件名称 */
    private String filename;

    /** 文件备注 */
    private String fileremark;

    /** 文件创建时间 */
    private Date createtime;

    /** 文件服务器uuid */
    private String fileserveruuid;

    /** 文件路径 */
    private String savepath;

    /** 操作人 */
    private String operator;

    /** 图片索引  相同图片的文件索引必须相同 多在前端排序*/
    private String imageindex;

    /** 图片签名的uuid */
    private String penuuid;

    /** 图片旋转角度 */
    private String langle;

    /** 图片大小 */
    private String imagesize;

    /** 文件宽 */
    private String imagew;

    /** 文件高 */
    private String imageh;

    /** 是否上传到nas,0：未传，1：已传 */
    private String filenum;

    /** 业务版本uuid */
    private String versionuuid;

    /** 页码 */
    private String pagecount;

    /** 是否内控附件1-内控，0-非内控 */
    private String nkfj;

    /** 第二张图片     名称：barcode_filemd5_xxx_1  xxx时间戳*/
    private String fileserveruuid2;

    /** 影像来源编码 */
    private String typeflag;

    /** 经办人 */
    private String uploadop;

    /** 是否有加密      0:未加密 ,1：加密*/
    private String isencryp;

    /** 是否首页 0:无首页，1有首页    特殊条码和连词业务此字段为非0 */
    private String isfirstpage;
    
    /**附件编码**/
    private String annexcode;
    
    /**发票重复
        0:未重复
        1:发票重复
    **/
    private String repeatinvoice;
    
	/**扫描导入 
	 * 0 扫描
	 * 1导入
	 **/
	private String scanimport;
	

    /**是否是附件  0否 1是**/
    private String isatta;
    
	/**
	 * Returns the duplicate flag as text. Nothing in this class compares invoices to set it.
	 */
	public String getRepeatinvoice() {
		return repeatinvoice;
	}
	public void setRepeatinvoice(String repeatinvoice) {
		this.repeatinvoice = repeatinvoice;
	}
	/**
	 * Returns the flag text as stored. It is not checked against datasource or typeflag.
	 */
	public String getScanimport() {
		return scanimport;
	}
	public void setScanimport(String scanimport) {
		this.scanimport = scanimport;
	}
	public String getIsatta() {
		return isatta;
	}
	public void setIsatta(String isatta) {
		this.isatta = isatta;
	}
	/**
	 * Returns the key as stored. No value is generated here, so it stays null until setTabuuid is
	 * called.
	 */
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

    /**
     * Returns the digest text as supplied. This class neither computes it nor checks it against
     * the file's contents.
     */
    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    /**
     * Unlike the digit flags elsewhere in this class, status holds word values, so callers compare
     * the exact text with equals.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileremark() {
        return fileremark;
    }

    public void setFileremark(String fileremark) {
        this.fileremark = fileremark;
    }

    /**
     * Returns the stored Date itself, not a copy, and setCreatetime keeps the caller's reference.
     * A mutation on either side therefore shows on the other.
     */
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getFileserveruuid() {
        return fileserveruuid;
    }

    public void setFileserveruuid(String fileserveruuid) {
        this.fileserveruuid = fileserveruuid;
    }

    /**
     * The path is stored exactly as given. It is not joined with fileserveruuid or validated here.
     */
    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * The index is text, so ordering by it compares characters: "10" sorts before "2" unless the
     * values are parsed first.
     */
    public String getImageindex() {
        return imageindex;
    }

    public void setImageindex(String imageindex) {
        this.imageindex = imageindex;
    }

    public String getPenuuid() {
        return penuuid;
    }

    public void setPenuuid(String penuuid) {
        this.penuuid = penuuid;
    }

    /**
     * The rotation is kept as text. Turning it into degrees requires parsing, which fails on null
     * or non-numeric values.
     */
    public String getLangle() {
        return langle;
    }

    public void setLangle(String langle) {
        this.langle = langle;
    }

    public String getImagesize() {
        return imagesize;
    }

    public void setImagesize(String imagesize) {
        this.imagesize = imagesize;
    }

    /**
     * Width and height are separate Strings with no checks. An aspect ratio needs both parsed, for
     * example "800" and "600" give 800.0 / 600 ≈ 1.33.
     */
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

    public String getFilenum() {
        return filenum;
    }

    public void setFilenum(String filenum) {
        this.filenum = filenum;
    }

    public String getVersionuuid() {
        return versionuuid;
    }

    public void setVersionuuid(String versionuuid) {
        this.versionuuid = versionuuid;
    }

    /**
     * The page count is a String, so adding counts needs parsing first. Otherwise "2" + "3"
     * concatenates to "23".
     */
    public String getPagecount() {
        return pagecount;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public String getNkfj() {
        return nkfj;
    }

    public void setNkfj(String nkfj) {
        this.nkfj = nkfj;
    }

    /**
     * Independent of fileserveruuid, so setting one leaves the other unchanged.
     */
    public String getFileserveruuid2() {
        return fileserveruuid2;
    }

    public void setFileserveruuid2(String fileserveruuid2) {
        this.fileserveruuid2 = fileserveruuid2;
    }

    public String getTypeflag() {
        return typeflag;
    }

    public void setTypeflag(String typeflag) {
        this.typeflag = typeflag;
    }

    public String getUploadop() {
        return uploadop;
    }

    public void setUploadop(String uploadop) {
        this.uploadop = uploadop;
    }

    /**
     * Returns the flag text as stored. No encryption or decryption happens in this class.
     */
    public String getIsencryp() {
        return isencryp;
    }

    public void setIsencryp(String isencryp) {
        this.isencryp = isencryp;
    }

    /**
     * Returns the raw code, which may hold values other than "0" and "1". Callers should not
     * assume it is a boolean.
     */
    public String getIsfirstpage() {
        return isfirstpage;
    }

    public void setIsfirstpage(String isfirstpage) {
        this.isfirstpage = isfirstpage;
    }

	/**
	 * Returns the code as stored. It is not tied to isatta or nkfj in this class.
	 */
	public String getAnnexcode() {
		return annexcode;
	}

	public void setAnnexcode(String annexcode) {
		this.annexcode = annexcode;
	}
}
