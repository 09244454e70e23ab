/*
 * Maps one row of DATA_IMAGETOINVOICE onto a JPA entity with field access; each row links an
 * archive year and period and an image record to one invoice, with a sort number. Only the key
 * column is named explicitly, so every other field is stored in a column named after the field
 * itself.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="DATA_IMAGETOINVOICE")
public class DataImagetoinvoicePO {
    /**
     * No generator is declared, so the caller must assign this key before the entity is persisted.
     */
    @Id
    @Column(name="TABUUID")
    private String tabuuid;//主表UUID,无意义
	private String datayear;//档案年份
	private String datamonth;//档案期间
	private String invoiceuuid;//发票UUID
	private String invoicetags;//发票代码
	/**
	 * The amount is held as text, so it must be parsed before any sum or numeric comparison.
	 */
	private String invoiceamount;//发票金额
	private String invoicemonth;//发票期间
	private String imageuuid;//影像数据UUID
	/**
	 * A primitive int defaults to 0 on a new instance and cannot hold a SQL NULL from this column.
	 */
	private int showindex;//排序号
	public int getShowindex() {
        return showindex;
    }
    public void setShowindex(int showindex) {
        this.showindex = showindex;
    }
    public String getImageuuid() {
        return imageuuid;
    }
    public void setImageuuid(String imageuuid) {
        this.imageuuid = imageuuid;
    }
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
    public String getInvoiceuuid() {
        return invoiceuuid;
    }
    public void setInvoiceuuid(String invoiceuuid) {
        this.invoiceuuid = invoiceuuid;
    }
    public String getInvoicetags() {
        return invoicetags;
    }
    public void setInvoicetags(String invoicetags) {
        this.invoicetags = invoicetags;
    }
    public String getInvoiceamount() {
        return invoiceamount;
    }
    public void setInvoiceamount(String invoiceamount) {
        this.invoiceamount = invoiceamount;
    }
    public String getInvoicemonth() {
        return invoicemonth;
    }
    public void setInvoicemonth(String invoicemonth) {
        this.invoicemonth = invoicemonth;
    }
	
	
}
