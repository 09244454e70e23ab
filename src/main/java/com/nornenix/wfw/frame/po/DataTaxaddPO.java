/*
 * JPA entity for one invoice header row in DATA_TAXADD, holding buyer and seller details, amounts,
 * check results and image-region values, all as strings. Line items live in DataTaxaddrowsPO,
 * which points back through its invoiceuuid column rather than a JPA association, so loading or
 * deleting a header here never touches its rows. Because @Id sits on a field, JPA uses field
 * access and reads and writes the fields directly; the getters and setters serve application code
 * only.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 发票信息表
 */
@Entity
@Table(name="DATA_TAXADD")
public class DataTaxaddPO {
	/**
	 * No generator is declared, so the caller must set tabuuid before persisting, or Hibernate
	 * rejects the row for lack of an identifier.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String datayear;
	private String datamonth;
	private String invoicecode;//发票代码
	private String invoicenum;//发票号码
	/**
	 * Stored as text with no parsing or format check, so a value that breaks the noted pattern is
	 * saved as given.
	 */
	private String invoicedate;//开票日期 yyyy-MM-dd
	/**
	 * Kept as its own column; nothing here derives it from invoicedate, so callers must set both
	 * to keep them consistent.
	 */
	private String invoicedateyear;//开票年份
	private String invoicetype;//发票类型
	private String checkcode;//校验码
	private String machinecode;//机器编号
	private String gfmc;//购方名称
	private String gfsbh;//购方识别号
	private String gfdzdh;//购方地址电话
	private String gfkhh;//购方开户行
	private String xfmc;//销方名称
	private String xfsbh;//销方识别号
	private String xfdzdh;//销方地址电话
	private String xfkhh;//销方开户行
	private String remark;
	/**
	 * Amount, tax and total are text and no arithmetic happens here, so code that checks amount
	 * plus tax against totalamount must parse them; a non-numeric string is persisted unchanged.
	 */
	private String amount;//金额
	private String tax;//税额
	private String totalamount;//价税合计
	private String checkstatus;//查验状态
	private String checkmsg;//查验信息
	private String operatoruser;
	private String branchcode;
	/**
	 * barcode also appears as a column in DataWaitRelationPO, ExportBatchDataDetailPO and
	 * TbMatchTaskPO; no mapping links them, so any match is by value in queries.
	 */
	private String barcode;
	/**
	 * Four edge values kept as text; no unit, ordering such as left below right, or numeric range
	 * is enforced.
	 */
	private String imgleft;
	private String imgtop;
	private String imgright;
	private String imgbottom;
	private String form;
	private String savetoken;

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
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
	public String getInvoicedate() {
		return invoicedate;
	}
	public void setInvoicedate(String invoicedate) {
		this.invoicedate = invoicedate;
	}
	public void setInvoicedateyear(String invoicedateyear) {
		this.invoicedateyear = invoicedateyear;
	}
	public String getInvoicetype() {
		return invoicetype;
	}
	public void setInvoicetype(String invoicetype) {
		this.invoicetype = invoicetype;
	}
	public String getCheckcode() {
		return checkcode;
	}
	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
	public String getMachinecode() {
		return machinecode;
	}
	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}
	public String getGfmc() {
		return gfmc;
	}
	public void setGfmc(String gfmc) {
		this.gfmc = gfmc;
	}
	public String getGfsbh() {
		return gfsbh;
	}
	public void setGfsbh(String gfsbh) {
		this.gfsbh = gfsbh;
	}
	public String getGfdzdh() {
		return gfdzdh;
	}
	public void setGfdzdh(String gfdzdh) {
		this.gfdzdh = gfdzdh;
	}
	public String getGfkhh() {
		return gfkhh;
	}
	public void setGfkhh(String gfkhh) {
		this.gfkhh = gfkhh;
	}
	public String getXfmc() {
		return xfmc;
	}
	public void setXfmc(String xfmc) {
		this.xfmc = xfmc;
	}
	public String getXfsbh() {
		return xfsbh;
	}
	public void setXfsbh(String xfsbh) {
		this.xfsbh = xfsbh;
	}
	public String getXfdzdh() {
		return xfdzdh;
	}
	public void setXfdzdh(String xfdzdh) {
		this.xfdzdh = xfdzdh;
	}
	public String getXfkhh() {
		return xfkhh;
	}
	public void setXfkhh(String xfkhh) {
		this.xfkhh = xfkhh;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public String getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}
	public String getCheckstatus() {
		return checkstatus;
	}
	public void setCheckstatus(String checkstatus) {
		this.checkstatus = checkstatus;
	}
	public String getCheckmsg() {
		return checkmsg;
	}
	public void setCheckmsg(String checkmsg) {
		this.checkmsg = checkmsg;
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
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getImgleft() {
		return imgleft;
	}
	public void setImgleft(String imgleft) {
		this.imgleft = imgleft;
	}
	public String getImgtop() {
		return imgtop;
	}
	public void setImgtop(String imgtop) {
		this.imgtop = imgtop;
	}
	public String getImgright() {
		return imgright;
	}
	public void setImgright(String imgright) {
		this.imgright = imgright;
	}
	public String getImgbottom() {
		return imgbottom;
	}
	public void setImgbottom(String imgbottom) {
		this.imgbottom = imgbottom;
	}
	public String getForm() {
		return form;
	}
	public void setForm(String form) {
		this.form = form;
	}
	public String getSavetoken() {
		return savetoken;
	}
	public void setSavetoken(String savetoken) {
		this.savetoken = savetoken;
	}
}
