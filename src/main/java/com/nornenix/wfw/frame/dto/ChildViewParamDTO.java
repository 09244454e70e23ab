/*
 * Request bean carrying the three keys a child-form page query needs: the compound sqlkey, the
 * parent row key and the document barcode. All are plain strings stored without checks.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 视图中子表单分页查询参数（queryviewChildData 的 model）
 */
public class ChildViewParamDTO {

	/** 子表单主键__业务代号 */
	private String sqlkey;
	/** 主表数据主键 */
	private String tabuuid;
	/** 单据条码 */
	private String barcode;

	public String getSqlkey() {
		return sqlkey;
	}

	public void setSqlkey(String sqlkey) {
		this.sqlkey = sqlkey;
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
}
