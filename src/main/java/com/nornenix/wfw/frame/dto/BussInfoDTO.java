/*
 * Holds one business record pushed in by an upstream system and identified by its barcode,
 * combining document, scanning, accounting and invoice data in one mutable bean. Each member is a
 * private field with a plain getter and setter. None of them validates, converts or defaults a
 * value, so every field starts null and any status or code keeps exactly the text the caller
 * supplied. Amounts use different types: totaltax, totalvalue and totalamount are Double, while
 * accountax and accountingamount stay String. The only java.util.Date is createdate.
 */
package com.nornenix.wfw.frame.dto;

import java.util.Date;

//业务信息表
public class BussInfoDTO {
	
	//唯一键：业务系统推送过来的唯一标识
    private String barcode;

    /** 业务年 */
    private String datayear;

    /** 附件个数 */
    private String uploadfile;

    /** 原件张数 */
    private String physicalstatus;

    /** 业务uuid */
    private String formtypeuuid;

    /** 版本uuid */
    private String versionuuid;

    /** 经办人 */
    private String operatoruser;

    /** 网点 */
    private String branchcode;

    /** 系統來源 */
    private String sourcesys;

    /** 备注 */
    private String remark;

    /** 业务小类 */
    private String smallbuss;

    /** 流程状态 */
    private String flowstatus;

    /** 影像状态 0:无影像,1:有影像,2:已审核 6发送影像，7电子批量接单 */
    private String scanstatus;

    /** 时间 */
    private Date createdate;

    /** 业务月份 */
    private String datamonth;

    /**
     * Has no label of its own and stays null until setTabuuid is called. Nothing in this class
     * derives it from barcode or any other field.
     */
    private String tabuuid;
    
    /**凭证号**/
    private String voucherno;
    
    /** 会计日期 */
    private String accountdate;

    /**
     * Kept as text like accountingamount, unlike the Double totaltax, so this class does no
     * numeric parsing or rounding on it.
     */
    private String accountax;

    /** 会计金额 */
    private String accountingamount;

    /** 状态 */
    private String invoicestatus;

    /** 错误码 */
    private String errormsg;

    /** 查验状态 */
    private String checkstatus;

    /** 业务名称 （纳税人名称）*/
    private String taxpayername;

    /** （购买方纳识别号）购买方客户号 */
    private String buyercode;

    /** 纳税人识别号 */
    private String taxpayercode;

    /** 开票日期 */
    private String invoicedate;

    /** 客户名称*/
    private String customername;

    /** 税额 */
    private Double totaltax;

    /** 金额 */
    private Double totalvalue;

    /** 总金额 */
    private Double totalamount;

    /** 校验码 */
    private String checkcode;

    /** 记账人 */
    private String accountperson;

    /** 发票代码 */
    private String invoicecode;

    /** 发票号码 */
    private String invoiceno;

    /** 版本号 */
    private Integer versionnum;

    /** 扫描员 */
    private String operatorname;

    /** 扫描类型 */
    private String mscantype;
    

    /** 发票类型 */
    private String invoicetype;

    /** 批次 */
    private String scanbatch;

    /** 是否强制 */
    private String isforce;
    
    /** 扫描员（经办人）*/
    private String scanuser;
    
    /** 扫描时间*/
    private String scantime;
    
    /** 扫描排序*/
    private String scanorder;
    
    /** 合规 */
    private String compliance;
    
    /** 发送标识：0未过，1已过*/
    private String isgo;
    
    /**
     * Set independently of scanuser and operatorname, and nothing in this class keeps these name
     * fields consistent with one another.
     */
    private String scanusername;
    /** 网点 */
    private String officeareacode;
    /**
     * 0：首次提单 1：连词提单
     */
    private String lianci;
    
    /**
     * Returns whatever the last setScanusername call stored, or null if it was never called.
     */
    public String getScanusername() {
		return scanusername;
	}
	public void setScanusername(String scanusername) {
		this.scanusername = scanusername;
	}
	/**
	 * Returns the flag as raw text. Because it is a String, callers must test it with equals, and
	 * null means the flag was never set.
	 */
	public String getIsgo() {
		return isgo;
	}
	public void setIsgo(String isgo) {
		this.isgo = isgo;
	}
	/**
	 * Returns the identifier exactly as stored, with no trimming or case change, so a lookup by
	 * barcode must match it character for character.
	 */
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

    /**
     * The attachment count is held as text, so arithmetic needs Integer.parseInt, which throws
     * NumberFormatException for null or non-digit input.
     */
    public String getUploadfile() {
        return uploadfile;
    }

    public void setUploadfile(String uploadfile) {
        this.uploadfile = uploadfile;
    }

    /**
     * Like uploadfile, this count is a String and is never parsed or range-checked here.
     */
    public String getPhysicalstatus() {
        return physicalstatus;
    }

    public void setPhysicalstatus(String physicalstatus) {
        this.physicalstatus = physicalstatus;
    }

    public String getFormtypeuuid() {
        return formtypeuuid;
    }

    public void setFormtypeuuid(String formtypeuuid) {
        this.formtypeuuid = formtypeuuid;
    }

    public String getVersionuuid() {
        return versionuuid;
    }

    public void setVersionuuid(String versionuuid) {
        this.versionuuid = versionuuid;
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

    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }

    public String getSourcesys() {
        return sourcesys;
    }

    public void setSourcesys(String sourcesys) {
        this.sourcesys = sourcesys;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSmallbuss() {
        return smallbuss;
    }

    public void setSmallbuss(String smallbuss) {
        this.smallbuss = smallbuss;
    }

    public String getFlowstatus() {
        return flowstatus;
    }

    public void setFlowstatus(String flowstatus) {
        this.flowstatus = flowstatus;
    }

    /**
     * Status codes are strings, so a value such as "2" matches only through equals. Using == on a
     * String tests identity, not content.
     */
    public String getScanstatus() {
        return scanstatus;
    }

    public void setScanstatus(String scanstatus) {
        this.scanstatus = scanstatus;
    }

    /**
     * Returns the same Date object that was stored, not a copy, so calling setTime on the result
     * changes this bean as well.
     */
    public Date getCreatedate() {
        return createdate;
    }

    /**
     * Keeps the caller's reference, so a later change to the passed Date shows up here too.
     */
    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    /**
     * Month and year are separate Strings with no cross-check, so a record can hold a datamonth
     * without a datayear.
     */
    public String getDatamonth() {
        return datamonth;
    }

    public void setDatamonth(String datamonth) {
        this.datamonth = datamonth;
    }

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }
    
    public String getVoucherno() {
		return voucherno;
	}
	public void setVoucherno(String voucherno) {
		this.voucherno = voucherno;
	}
	/**
	 * This date is free text, unlike createdate. No format is enforced, so parsing it is left to
	 * the caller.
	 */
	public String getAccountdate() {
        return accountdate;
    }

    public void setAccountdate(String accountdate) {
        this.accountdate = accountdate;
    }

    public String getAccountax() {
        return accountax;
    }

    public void setAccountax(String accountax) {
        this.accountax = accountax;
    }

    public String getAccountingamount() {
        return accountingamount;
    }

    public void setAccountingamount(String accountingamount) {
        this.accountingamount = accountingamount;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(String checkstatus) {
        this.checkstatus = checkstatus;
    }

    public String getTaxpayername() {
        return taxpayername;
    }

    public void setTaxpayername(String taxpayername) {
        this.taxpayername = taxpayername;
    }

    public String getBuyercode() {
        return buyercode;
    }

    public void setBuyercode(String buyercode) {
        this.buyercode = buyercode;
    }

    public String getTaxpayercode() {
        return taxpayercode;
    }

    public void setTaxpayercode(String taxpayercode) {
        this.taxpayercode = taxpayercode;
    }

    /**
     * Also free text with no format check, so it is not comparable to createdate without parsing.
     */
    public String getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(String invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    /**
     * Boxed Double that is null until set. Unboxing it in an expression such as totaltax +
     * totalvalue throws NullPointerException when either value is null.
     */
    public Double getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(Double totaltax) {
        this.totaltax = totaltax;
    }

    public Double getTotalvalue() {
        return totalvalue;
    }

    public void setTotalvalue(Double totalvalue) {
        this.totalvalue = totalvalue;
    }

    /**
     * Not computed from totaltax and totalvalue; it returns only what setTotalamount stored. The
     * three values can therefore disagree, for example 13.0 tax and 100.0 value stored alongside a
     * total of 120.0.
     */
    public Double getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(Double totalamount) {
        this.totalamount = totalamount;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getAccountperson() {
        return accountperson;
    }

    public void setAccountperson(String accountperson) {
        this.accountperson = accountperson;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    /**
     * Boxed Integer that is null when unset, whereas versionuuid is a String. The two are not
     * linked in this class.
     */
    public Integer getVersionnum() {
        return versionnum;
    }

    public void setVersionnum(Integer versionnum) {
        this.versionnum = versionnum;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getMscantype() {
        return mscantype;
    }

    public void setMscantype(String mscantype) {
        this.mscantype = mscantype;
    }

    /**
     * Returns the flag text unchanged. No boolean conversion happens here.
     */
    public String getIsforce() {
        return isforce;
    }

    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

	public String getScanuser() {
		return scanuser;
	}

	public void setScanuser(String scanuser) {
		this.scanuser = scanuser;
	}

	/**
	 * Scan time is text while createdate is a Date, and neither is filled in from the other.
	 */
	public String getScantime() {
		return scantime;
	}

	public void setScantime(String scantime) {
		this.scantime = scantime;
	}

	/**
	 * The order is a String, so sorting these values compares text: "10" sorts before "9" unless
	 * the values are parsed first.
	 */
	public String getScanorder() {
		return scanorder;
	}

	public void setScanorder(String scanorder) {
		this.scanorder = scanorder;
	}
	public String getCompliance() {
		return compliance;
	}
	public void setCompliance(String compliance) {
		this.compliance = compliance;
	}
	/**
	 * Returns the stored type code as given. It is not checked against invoicecode or invoiceno.
	 */
	public String getInvoicetype() {
		return invoicetype;
	}

	public void setInvoicetype(String invoicetype) {
		this.invoicetype = invoicetype;
	}

	public String getScanbatch() {
		return scanbatch;
	}

	public void setScanbatch(String scanbatch) {
		this.scanbatch = scanbatch;
	}

	public String getOfficeareacode() {
		return officeareacode;
	}

	/**
	 * Kept separately from branchcode even though both carry the same label. This class never
	 * copies one into the other.
	 */
	public void setOfficeareacode(String officeareacode) {
		this.officeareacode = officeareacode;
	}

	public String getLianci() {
		return lianci;
	}

	/**
	 * Accepts any string. The two codes in the field comment are not enforced, so other values are
	 * stored as they are.
	 */
	public void setLianci(String lianci) {
		this.lianci = lianci;
	}
}
