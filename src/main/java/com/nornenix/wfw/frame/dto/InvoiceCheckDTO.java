/*
 * Holds the five invoice fields passed to an invoice verification call, all as plain strings with
 * no parsing or validation, so formats are whatever the caller sets.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 发票验真参数（siitinservice checkInvoice）
 */
public class InvoiceCheckDTO {

	/** 发票代码 */
	private String invoicecode;
	/** 发票号码 */
	private String invoicenum;
	/** 金额 */
	private String totalamount;
	/** 开票日期 */
	private String invoicedate;
	/** 校验码 */
	private String checkcode;

	public String getInvoicecode() {
		return invoicecode;
	}

	public void setInvoicecode(String invoicecode) {
		this.invoicecode = invoicecode;
	}

	public String getInvoicenum() {
		return invoicenum;
	}

	public void setInvoicenum(String invoicenum) {
		this.invoicenum = invoicenum;
	}

	/**
	 * The amount is text, so no rounding or numeric check happens here; "100.00" is passed on
	 * exactly as set.
	 */
	public String getTotalamount() {
		return totalamount;
	}

	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}

	public String getInvoicedate() {
		return invoicedate;
	}

	public void setInvoicedate(String invoicedate) {
		this.invoicedate = invoicedate;
	}

	public String getCheckcode() {
		return checkcode;
	}

	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
}
