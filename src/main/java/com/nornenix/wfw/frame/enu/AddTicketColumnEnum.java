/*
 * Maps column names returned by invoice verification to short alias strings. Each constant pairs
 * an upper-case column name with its alias, and getColAlias(String) finds the alias for a given
 * name by scanning all constants.
 */
package com.nornenix.wfw.frame.enu;

/**
 * 智能验真返回发票列名和中文名称对应
 */
public enum AddTicketColumnEnum {

	/**
	 * 发票代码
	 */
	INVOICECODE("INVOICECODE","fpdm"),

	/**
	 * 发票号码
	 */
	INVOICENO("INVOICENO","fphm"),

	/**
	 * 校验码
	 */
	CHECKCODE("CHECKCODE","jym"),

	/**
	 * 价税合计
	 */
	TOTALAMOUNT("TOTALAMOUNT","jshj"),

	/**
	 * 金额
	 */
	TOTALVALUE("TOTALVALUE","je"),

	/**
	 * 税额
	 */
	TOTALTAX("TOTALTAX","se"),

	/**
	 * 购方名称
	 */
	CUSTOMERNAME("CUSTOMERNAME","gfmc"),

	/**
	 * 开票日期
	 */
	INVOICEDATE("INVOICEDATE","kprq"),

	/**
	 * 销售方识别号
	 */
	TAXPAYERCODE("TAXPAYERCODE","mfdwdm"),

	/**
	 * 购方识别号
	 */
	BUYERCODE("BUYERCODE","gfsh"),

	/**
	 * 销售方名称
	 */
	TAXPAYERNAME("TAXPAYERNAME","mfdw"),

	/**
	 * 验真结果代码
	 */
	CHECKSTATUS("CHECKSTATUS","code"),

	/**
	 * 验真提示信息
	 */
	ERRORMSG("ERRORMSG","msg");

	/**
	 * 字段名
	 */
	private String colName;

	/**
	 * 字段中文名称
	 */
	private String colAlias;

	private AddTicketColumnEnum(String colName,String colAlias){
		this.colName = colName;
		this.colAlias = colAlias;
	}

	public String getColName() {
		return colName;
	}

	public String getColAlias() {
		return colAlias;
	}

	/**
	 * Scans values() in declaration order and matches colName ignoring case, so "invoiceno" yields
	 * "fphm". An unknown or null name falls through to the empty string. The result does not
	 * depend on which constant the method is called on.
	 */
	public  String  getColAlias(String colName) {
		String colAlias = "";
		for (AddTicketColumnEnum columnEnum: AddTicketColumnEnum.values()) {
			if (columnEnum.getColName().equalsIgnoreCase(colName)) {
				return columnEnum.getColAlias();
			}
		}
		return colAlias;
	}
}
