/*
 * Mutable holder that OfdSignVerifier fills in stages for one signature. The certificate is stored
 * once read, then a seal or signature failure and a certificate-trust failure are kept as separate
 * messages.
 */
package com.nornenix.wfw.frame.checkca.ofd.o2m.sign;

import java.security.cert.X509Certificate;

/**
 * OFD单个签章的验证结果：签章证书、签章值验证结果、证书可信验证结果（null表示通过）
 */
public class DtoSignedValue {

	/**
	 * Stays null when verification stopped before any certificate was parsed.
	 */
	private X509Certificate cert;

	private SignVerifyMsg signVerifyMsg;

	private SignVerifyMsg certVerifyMsg;

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public SignVerifyMsg getSignVerifyMsg() {
		return signVerifyMsg;
	}

	public void setSignVerifyMsg(SignVerifyMsg signVerifyMsg) {
		this.signVerifyMsg = signVerifyMsg;
	}

	public SignVerifyMsg getCertVerifyMsg() {
		return certVerifyMsg;
	}

	public void setCertVerifyMsg(SignVerifyMsg certVerifyMsg) {
		this.certVerifyMsg = certVerifyMsg;
	}
}
