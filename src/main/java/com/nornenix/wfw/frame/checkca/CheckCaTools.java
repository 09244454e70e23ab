/*
 * Verifies PDF digital signatures itself and hands OFD seal checks to OfdSignVerifier; certificate
 * trust is judged by CertVerifyUtil against the list that LoadCertList installs, replacing the
 * previous list each time. For PDF, verifyPdf opens the bytes with PDFBox and calls
 * verifySignature for each signed field. verifySignature parses the CMS blob with Bouncy Castle,
 * picks the signer certificate, checks the signature value and, when asked, the certificate. The
 * String overload of verifyPdfSign folds the trust check into each result, while the byte[]
 * overload skips it and splits results into a flag map and a certificate map.
 */
package com.nornenix.wfw.frame.checkca;

import com.nornenix.wfw.frame.checkca.ofd.OfdSignVerifier;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.DtoSignedValue;
import com.nornenix.wfw.frame.checkca.pdf.Pdf1SignVerifyResult;
import com.nornenix.wfw.frame.checkca.util.CertVerifyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CA验签工具：PDF数字签名（签名字节范围对照CMS签名）与OFD电子签章的验证，
 * 签名证书对照 CA_CHECK_PATH 目录中加载的可信证书验证。
 */
public class CheckCaTools {

	private static final Logger logger = LoggerFactory.getLogger(CheckCaTools.class);

	/**
	 * This one provider instance is passed explicitly to the certificate factory, converter and
	 * verifier builders, so they work without the provider being registered globally.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * 加载可信证书目录中的全部证书（DER或PEM格式，一个文件可含多张），替换之前加载的证书；
	 * 目录不存在时清空（此后证书验证均不通过）
	 */
	public static void LoadCertList(String path) throws IOException {
		// Built fresh and installed even when the directory is missing, so a bad path leaves
		// CertVerifyUtil with an empty list rather than the old one.
		List<X509Certificate> certs = new ArrayList<>();
		if (StringUtils.isBlank(path) || !Files.isDirectory(Paths.get(path.trim()))) {
			logger.warn("CA证书目录不存在：" + path);
		} else {
			List<Path> files;
			try (Stream<Path> list = Files.list(Paths.get(path.trim()))) {
				// Takes only regular files, sorted by path so the load order is repeatable;
				// subdirectories are not searched.
				files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path file : files) {
				try (InputStream in = Files.newInputStream(file)) {
					for (Certificate c : CertificateFactory.getInstance("X.509", BC).generateCertificates(in)) {
						certs.add((X509Certificate) c);
					}
				} catch (CertificateException | RuntimeException e) {
					// A file that fails to parse adds nothing, because generateCertificates throws
					// before any of its certificates are added, and the loop moves on.
					logger.debug("跳过非证书文件：" + file);
				}
			}
		}
		CertVerifyUtil.setCertList(certs);
		logger.info("从" + path + "加载可信CA证书" + certs.size() + "张");
	}

	/**
	 * 验证PDF文件的全部签名（签名值及证书可信）
	 * @return [0] 是否为可解析的PDF（Boolean）；[1] 签名名称 -> Pdf1SignVerifyResult
	 */
	public static Object[] verifyPdfSign(String pdfFile) {
		Map<String, Pdf1SignVerifyResult> map = null;
		try {
			map = verifyPdf(Files.readAllBytes(Paths.get(pdfFile)), true);
		} catch (IOException e) {
			logger.error("读取PDF文件失败：" + pdfFile, e);
		}
		// Slot 1 is a non-null map in every case. A readable PDF with no signatures gives {true,
		// empty map}, while an unreadable file or non-PDF gives {false, empty map}.
		return new Object[]{map != null, map == null ? new LinkedHashMap<String, Pdf1SignVerifyResult>() : map};
	}

	/**
	 * 验证PDF内容的全部签名值（证书可信由调用方用 CertVerifyUtil 验证）
	 * @return [0] 是否为可解析的PDF（Boolean）；[1] 签名名称 -> 签名值是否正确（Boolean）；[2] 签名名称 -> 签名证书
	 */
	public static Object[] verifyPdfSign(byte[] pdf) {
		// With checkCert false, each flag reflects only the signature value, so callers must check
		// the certificates in slot 2 themselves.
		Map<String, Pdf1SignVerifyResult> map = verifyPdf(pdf, false);
		Map<String, Boolean> verifyMap = new LinkedHashMap<>();
		Map<String, X509Certificate> certMap = new LinkedHashMap<>();
		if (map != null) {
			map.forEach((name, r) -> {
				verifyMap.put(name, r.getResult());
				certMap.put(name, r.getCert());
			});
		}
		return new Object[]{map != null, verifyMap, certMap};
	}

	/**
	 * 验证OFD文件的全部签章
	 * @return Signature.xml在包内的路径 -> 验证结果
	 * @throws IOException 不是可解析的OFD文件
	 */
	public static Map<String, DtoSignedValue> verifyOfdSign(String ofdFile) throws IOException {
		return verifyOfdSign(Files.readAllBytes(Paths.get(ofdFile)));
	}

	public static Map<String, DtoSignedValue> verifyOfdSign(byte[] ofd) throws IOException {
		return OfdSignVerifier.verify(ofd);
	}

	/** @return 签名名称 -> 结果；不是可解析的PDF时为 null */
	private static Map<String, Pdf1SignVerifyResult> verifyPdf(byte[] pdf, boolean checkCert) {
		Map<String, Pdf1SignVerifyResult> res = new LinkedHashMap<>();
		try (PDDocument doc = PDDocument.load(pdf)) {
			for (PDSignatureField field : doc.getSignatureFields()) {
				PDSignature sig = field.getSignature();
				if (sig != null) {
					// An unnamed field is numbered from the results stored so far: with two
					// stored, it becomes Signature3. A repeated name replaces the earlier entry.
					String name = StringUtils.defaultIfEmpty(field.getFullyQualifiedName(), "Signature" + (res.size() + 1));
					res.put(name, verifySignature(name, sig, pdf, checkCert));
				}
			}
		} catch (IOException e) {
			logger.warn("不是可解析的PDF文档：" + e);
			// Returning null, not an empty map, lets callers tell a non-PDF apart from an unsigned
			// PDF.
			return null;
		}
		return res;
	}

	private static Pdf1SignVerifyResult verifySignature(String name, PDSignature sig, byte[] pdf, boolean checkCert) {
		boolean ok = false;
		X509Certificate cert = null;
		// The /M date from the signature dictionary is the fallback time; a CMS signingTime
		// attribute replaces it below and feeds the certificate validity check.
		Date time = sig.getSignDate() == null ? null : sig.getSignDate().getTime();
		String value = "";
		try {
			byte[] signedContent = sig.getSignedContent(pdf);
			// adbe.pkcs7.sha1：CMS中封装的是签名范围的SHA1摘要；其余（adbe.pkcs7.detached、ETSI.CAdES.detached）为分离式签名
			boolean sha1 = "adbe.pkcs7.sha1".equals(sig.getSubFilter());
			// For adbe.pkcs7.sha1 the CMS encapsulates its own content, the digest. Otherwise the
			// byte-range content is supplied as detached content, so signer.verify hashes it.
			CMSSignedData cms = sha1 ? new CMSSignedData(sig.getContents(pdf))
					: new CMSSignedData(new CMSProcessableByteArray(signedContent), sig.getContents(pdf));
			// Only the first SignerInfo is checked. An empty signer set throws, which the catch
			// below treats as a failed verification.
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(BC);
			List<X509Certificate> chain = new ArrayList<>();
			for (X509CertificateHolder holder : cms.getCertificates().getMatches(null)) {
				chain.add(converter.getCertificate(holder));
				// Every embedded certificate goes into chain for the trust check. The first one
				// matching the signer's SID becomes the signing certificate.
				if (cert == null && signer.getSID().match(holder)) {
					cert = chain.get(chain.size() - 1);
				}
			}
			value = Hex.toHexString(signer.getSignature()).toUpperCase();
			Attribute signingTime = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
			if (signingTime != null) {
				time = Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
			}
			if (cert == null) {
				logger.info("签名[" + name + "]中没有签名证书");
			} else {
				ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
				if (ok && sha1) {
					// For the sha1 subfilter, signer.verify only proves the embedded digest was
					// signed, so that digest must also equal SHA-1 of the byte-range content.
					ok = Arrays.equals(MessageDigest.getInstance("SHA-1").digest(signedContent), (byte[]) cms.getSignedContent().getContent());
				}
				if (ok && checkCert) {
					String msg = CertVerifyUtil.verifyCert(cert, time, chain);
					// An empty string from verifyCert means the certificate is trusted; any other
					// text is the reason it is not.
					if (!msg.isEmpty()) {
						logger.info("签名[" + name + "]证书不可信：" + msg);
						ok = false;
					}
				}
			}
		} catch (Exception e) {
			// Any parse or crypto error yields ok false. cert, time and value keep whatever was
			// gathered before the failure and still go into the result.
			logger.info("签名[" + name + "]验证不通过：" + e);
			ok = false;
		}
		return new Pdf1SignVerifyResult(ok, cert, time, sig.getSubFilter(), value);
	}
}
