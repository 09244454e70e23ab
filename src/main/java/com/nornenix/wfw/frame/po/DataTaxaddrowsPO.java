/*
 * JPA entity for one invoice line item in DATA_TAXADDROWS; every field is text, and the id must be
 * assigned by the caller since no generator is declared.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 发票明细行
 */
@Entity
@Table(name="DATA_TAXADDROWS")
public class DataTaxaddrowsPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String datayear;
	private String datamonth;
	/**
	 * A plain string column, not a JPA relationship, so the mapping gives no foreign-key check,
	 * join or cascade to the invoice header.
	 */
	private String invoiceuuid;//发票uuid(DATA_TAXADD)
	/**
	 * Row numbers are text, so ordering by this column is lexical: "10" sorts before "2" unless
	 * the query converts it.
	 */
	private String rowno;//行号
	private String hwmc;//货物名称
	private String ggxh;//规格型号
	private String dw;//单位
	private String sl;//数量
	private String dj;//单价
	private String je;//金额
	private String tax;//税率
	private String se;//税额

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public void setInvoiceuuid(String invoiceuuid) {
		this.invoiceuuid = invoiceuuid;
	}
	public String getRowno() {
		return rowno;
	}
	public void setRowno(String rowno) {
		this.rowno = rowno;
	}
	public void setHwmc(String hwmc) {
		this.hwmc = hwmc;
	}
	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}
	public void setDw(String dw) {
		this.dw = dw;
	}
	public void setSl(String sl) {
		this.sl = sl;
	}
	public void setDj(String dj) {
		this.dj = dj;
	}
	public void setJe(String je) {
		this.je = je;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public void setSe(String se) {
		this.se = se;
	}
}
