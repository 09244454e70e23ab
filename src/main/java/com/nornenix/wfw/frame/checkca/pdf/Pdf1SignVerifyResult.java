/*
 * Immutable per-signature record built once by CheckCaTools.verifySignature. cert and signtime may
 * be null, and signedvalue empty, when the signature could not be parsed.
 */
package com.nornenix.wfw.frame.checkca.pdf;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * PDF单个签名的验证结果
 */
public class Pdf1SignVerifyResult {

	/** 验证结果：签名值正确（按调用方式还要求证书可信） */
	private final boolean result;

	/** 签名证书 */
	private final X509Certificate cert;

	/** 签名时间 */
	private final Date signtime;

	/** 签名规则（/SubFilter） */
	private final String signtype;

	/** 签名值（十六进制） */
	private final String signedvalue;

	/**
	 * Values are stored as given; signtype is the raw /SubFilter, which PDFBox reports as null
	 * when the dictionary lacks it.
	 */
	public Pdf1SignVerifyResult(boolean result, X509Certificate cert, Date signtime, String signtype, String signedvalue) {
		this.result = result;
		this.cert = cert;
		this.signtime = signtime;
		this.signtype = signtype;
		this.signedvalue = signedvalue;
	}

	public boolean getResult() {
		return result;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public Date getSigntime() {
		return signtime;
	}

	public String getSigntype() {
		return signtype;
	}

	public String getSignedvalue() {
		return signedvalue;
	}
}
