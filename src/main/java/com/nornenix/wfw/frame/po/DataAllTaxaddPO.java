/*
 * Maps one row of DATA_ALLTAXADD through JPA annotations. tabuuid is the primary key, bound
 * explicitly to column TABUUID; the other fields carry no Column annotation, so their column names
 * follow the provider's naming strategy. Every field is a String, including amount, tax,
 * totalamount and invoicedate, so no numeric or date conversion happens on load or save, and
 * sorting or summing them in a query works on text unless converted. The setters only assign
 * fields; nothing here checks that amount and tax add up to totalamount.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 发票总表（查重）
 */
@Entity
@Table(name="DATA_ALLTAXADD")
public class DataAllTaxaddPO {
	/**
	 * No generation strategy is declared, so the key must be assigned before the entity is
	 * persisted; JPA identifies and merges rows by this value.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String datayear;
	private String datamonth;
	private String invoicecode;
	private String invoicenum;
	private String invoicedate;
	/**
	 * Kept as its own column beside invoicedate and filled by its own setter, so both must be set
	 * together to agree.
	 */
	private String invoicedateyear;
	private String checkcode;
	private String machinecode;
	private String gfmc;
	private String gfsbh;
	private String gfdzdh;
	private String gfkhh;
	private String xfmc;
	private String xfsbh;
	private String xfdzdh;
	private String xfkhh;
	private String remark;
	/**
	 * Amounts are text, so no scale or rounding is applied here; "12.5" and "12.50" stay different
	 * values.
	 */
	private String amount;
	private String tax;
	private String totalamount;
	private String checkstatus;
	private String checkmsg;
	private String operatoruser;
	private String branchcode;
	private String barcode;
	private String form;
	private String status;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public void setInvoicecode(String invoicecode) {
		this.invoicecode = invoicecode;
	}
	public void setInvoicenum(String invoicenum) {
		this.invoicenum = invoicenum;
	}
	public void setInvoicedate(String invoicedate) {
		this.invoicedate = invoicedate;
	}
	public void setInvoicedateyear(String invoicedateyear) {
		this.invoicedateyear = invoicedateyear;
	}
	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}
	public void setGfmc(String gfmc) {
		this.gfmc = gfmc;
	}
	public void setGfsbh(String gfsbh) {
		this.gfsbh = gfsbh;
	}
	public void setGfdzdh(String gfdzdh) {
		this.gfdzdh = gfdzdh;
	}
	public void setGfkhh(String gfkhh) {
		this.gfkhh = gfkhh;
	}
	public void setXfmc(String xfmc) {
		this.xfmc = xfmc;
	}
	public void setXfsbh(String xfsbh) {
		this.xfsbh = xfsbh;
	}
	public void setXfdzdh(String xfdzdh) {
		this.xfdzdh = xfdzdh;
	}
	public void setXfkhh(String xfkhh) {
		this.xfkhh = xfkhh;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}
	public void setCheckstatus(String checkstatus) {
		this.checkstatus = checkstatus;
	}
	public void setCheckmsg(String checkmsg) {
		this.checkmsg = checkmsg;
	}
	public void setOperatoruser(String operatoruser) {
		this.operatoruser = operatoruser;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setForm(String form) {
		this.form = form;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
