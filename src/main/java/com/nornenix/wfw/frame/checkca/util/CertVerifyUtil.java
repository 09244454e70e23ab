/*
 * Checks whether an X.509 certificate can be trusted. It must be valid at the given time and must
 * reach a certificate in the trusted list within ten steps. At each step the issuer is looked for
 * first among the trusted certificates and then among the certificates carried with the signature.
 * The result is an empty string on success, or a message naming the certificate that failed.
 * setCertList must run before any verification, because while the trusted list is empty every
 * certificate is rejected.
 */
package com.nornenix.wfw.frame.checkca.util;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 证书可信验证：证书须在有效期内，并能（经签名数据中附带的中间证书）链到 CA_CHECK_PATH 目录中加载的可信证书
 */
public class CertVerifyUtil {

	/**
	 * Provider passed explicitly to every signature check in findIssuer, so verification does not
	 * depend on which providers are installed in the JVM.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/** CheckCaTools.LoadCertList 加载的可信证书 */
	private static volatile List<X509Certificate> certList = Collections.emptyList();

	public static void setCertList(List<X509Certificate> certs) {
		// The list is copied and wrapped, so later changes to the caller's list have no effect.
		// The volatile write publishes the new list to threads that are verifying.
		certList = Collections.unmodifiableList(new ArrayList<>(certs));
	}

	/**
	 * 按当前时间验证证书
	 * @return 空字符串表示通过，否则为不通过的原因
	 */
	public static String verifyCert(X509Certificate cert) {
		return verifyCert(cert, null, Collections.emptyList());
	}

	/**
	 * @param at    验证有效期的时间（签名时间），null 为当前时间
	 * @param chain 签名数据中附带的证书（可作为中间证书）
	 * @return 空字符串表示通过，否则为不通过的原因
	 */
	public static String verifyCert(X509Certificate cert, Date at, Collection<X509Certificate> chain) {
		if (cert == null) {
			return "签名证书为空";
		}
		// The list is read once into a local, so a single verification sees one consistent list
		// even if setCertList runs in the middle of it.
		List<X509Certificate> trusted = certList;
		if (trusted.isEmpty()) {
			return "未加载可信CA证书（CA_CHECK_PATH）";
		}
		Date time = at == null ? new Date() : at;
		X509Certificate cur = cert;
		for (int depth = 0; depth < 10; depth++) {
			try {
				cur.checkValidity(time);
			} catch (CertificateException e) {
				return "证书不在有效期内：" + cur.getSubjectX500Principal().getName();
			}
			// The walk ends successfully only on an exact match, because contains uses certificate
			// equality rather than comparing names.
			if (trusted.contains(cur)) {
				return "";
			}
			X509Certificate issuer = findIssuer(cur, trusted);
			if (issuer == null) {
				issuer = findIssuer(cur, chain);
			}
			// A self-signed certificate that is not in the trusted list finds itself as its own
			// issuer, and this check rejects it instead of looping.
			if (issuer == null || issuer.equals(cur)) {
				return "证书链验证失败：找不到可信的颁发者 " + cur.getIssuerX500Principal().getName();
			}
			// getBasicConstraints returns -1 for an issuer that is not a CA. depth counts the
			// intermediates already walked below this issuer. For example, at depth 1 an issuer
			// with pathLen 0 gives 0 < 1 and fails.
			if (issuer.getBasicConstraints() < depth) {
				return "证书链验证失败：颁发者不是CA证书或超出路径长度限制 " + issuer.getSubjectX500Principal().getName();
			}
			cur = issuer;
		}
		return "证书链验证失败：证书链过长";
	}

	/** 在候选证书中找出签发了 cert 的证书（主题相同且能验证 cert 的签名） */
	private static X509Certificate findIssuer(X509Certificate cert, Collection<X509Certificate> candidates) {
		for (X509Certificate c : candidates) {
			if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				try {
					// When the name matches but the signature does not verify, the exception is
					// swallowed and the loop moves on to the next candidate.
					cert.verify(c.getPublicKey(), BC);
					return c;
				} catch (GeneralSecurityException e) {
					// 同名但密钥不同，继续查找
				}
			}
		}
		return null;
	}
}
