/*
 * Stand-in for com.nornenix.xbrl.utils.XbrlBizOutput of the maker's XBRL library (XBRL.jar), which cannot be had:
 * the result of XbrlApi.extractFromFile with the members api/AttachmentUploadApi reads.
 */
package com.nornenix.xbrl.utils;

import com.alibaba.fastjson.JSONObject;

public class XbrlBizOutput {

	/** 文件是（或附带）XBRL电子凭证 */
	private boolean xbrl;

	/** 签章/签名值验证通过（至少一个签名且全部通过） */
	private boolean signResult;

	/** 签章证书对照 CA_CHECK_PATH 的验证结果，空为通过（只记入日志） */
	private String certResultMsg = "";

	/** 电子凭证类型代码，如 einv_spcl_issuer */
	private String invoiceType = "";

	/** XBRL事实：元素名 -> 值，元组 -> 对象数组 */
	private JSONObject data;

	/** PDF/OFD中附带的开具方XBRL文件名及其BASE64内容 */
	private String issuerFileName;

	private String issuerBase64Str;

	public boolean isXbrl() {
		return xbrl;
	}

	public void setXbrl(boolean xbrl) {
		this.xbrl = xbrl;
	}

	public boolean isSignResult() {
		return signResult;
	}

	public void setSignResult(boolean signResult) {
		this.signResult = signResult;
	}

	public void setCertResultMsg(String certResultMsg) {
		this.certResultMsg = certResultMsg;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public String getIssuerFileName() {
		return issuerFileName;
	}

	public void setIssuerFileName(String issuerFileName) {
		this.issuerFileName = issuerFileName;
	}

	public String getIssuerBase64Str() {
		return issuerBase64Str;
	}

	public void setIssuerBase64Str(String issuerBase64Str) {
		this.issuerBase64Str = issuerBase64Str;
	}

	@Override
	public String toString() {
		return "XbrlBizOutput{xbrl=" + xbrl + ", signResult=" + signResult + ", certResultMsg='" + certResultMsg
				+ "', invoiceType='" + invoiceType + "', issuerFileName='" + issuerFileName + "', issuerFileSize="
				+ (issuerBase64Str == null ? 0 : issuerBase64Str.length()) + ", data=" + data + "}";
	}
}
