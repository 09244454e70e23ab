/*
 * Verifies OFD signatures. The package is unzipped into memory, keyed by normalized path, and
 * OFD.xml's DocBody/Signatures pointers lead to each Signature.xml. verifySignature first compares
 * every Reference digest, then dispatches on Type to verifySeal or verifySignedData. Last, it asks
 * CertVerifyUtil about whatever certificate was recorded. Each signature gets one DtoSignedValue
 * whose messages stay null when nothing failed. Paths are looked up through resolve, the same
 * normalization used for the map keys, so lookups and entries agree.
 */
package com.nornenix.wfw.frame.checkca.ofd;

import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.DtoSignedValue;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.SignVerifyMsg;
import com.nornenix.wfw.frame.checkca.util.CertVerifyUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.util.encoders.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * OFD电子签章/签名验证（GB/T 33190 签名结构）：
 * 1. Signature.xml 中 References 所列文件的摘要（CheckMethod，缺省MD5）与包内文件一致；
 * 2. 电子签章（Type=Seal，缺省）：SignedValue.dat 为 GB/T 38540 或 GM/T 0031-2014 的 SES_Signature，
 *    其原文摘要与 Signature.xml 一致、Seal.esl 与签章数据中的印章一致、签章值用其中的证书验证通过；
 *    数字签名（Type=Sign）：SignedValue.dat 为对 Signature.xml 的 CMS/GB/T 35275 SignedData；
 * 3. 签章证书对照 CA_CHECK_PATH 的可信证书验证（CertVerifyUtil）。
 * （Maven Central 上的 org.ofdrw:ofdrw-sign 依赖 bcprov-jdk15on 1.68，其 SES 解析与 BC 1.78 二进制不兼容，故自行实现。）
 */
public class OfdSignVerifier {

	private static final Provider BC = new BouncyCastleProvider();

	private OfdSignVerifier() {
	}

	/**
	 * @return Signature.xml在包内的路径 -> 验证结果；无签章时为空
	 * @throws IOException 不是可解析的OFD文件
	 */
	public static Map<String, DtoSignedValue> verify(byte[] ofd) throws IOException {
		Map<String, byte[]> files = unzip(ofd);
		// The package counts as OFD only if a root-level OFD.xml entry exists; input yielding no
		// such entry is rejected here.
		if (!files.containsKey("OFD.xml")) {
			throw new IOException("不是OFD文件：缺少OFD.xml");
		}
		Map<String, DtoSignedValue> res = new LinkedHashMap<>();
		// Each DocBody may name its own Signatures file. Bodies without one are skipped, so an
		// unsigned document returns an empty map.
		for (Element body : children(parse(files, "OFD.xml"), "DocBody")) {
			String signsLoc = body.elementTextTrim("Signatures");
			if (signsLoc == null || signsLoc.isEmpty()) {
				continue;
			}
			// Resolved against the package root: both /Doc_0/Signs/Signatures.xml and
			// Doc_0/Signs/Signatures.xml become Doc_0/Signs/Signatures.xml.
			String signsPath = resolve("", signsLoc);
			for (Element sig : children(parse(files, signsPath), "Signature")) {
				// BaseLoc is relative to the directory of Signatures.xml: Doc_0/Signs plus
				// Sign_0/Signature.xml gives Doc_0/Signs/Sign_0/Signature.xml.
				String sigPath = resolve(parent(signsPath), sig.attributeValue("BaseLoc"));
				res.put(sigPath, verifySignature(files, sigPath, sig.attributeValue("Type")));
			}
		}
		return res;
	}

	private static DtoSignedValue verifySignature(Map<String, byte[]> files, String sigPath, String type) {
		DtoSignedValue dto = new DtoSignedValue();
		Date signTime = null;
		try {
			byte[] sigXml = get(files, sigPath);
			// FileRef, SignedValue and Seal locations inside Signature.xml are resolved against
			// its own directory.
			String dir = parent(sigPath);
			Element root = parseXml(sigXml);
			Element info = root.element("SignedInfo");
			Element refs = info.element("References");
			// CheckMethod is handed to Bouncy Castle as the digest algorithm name.
			String checkMethod = refs.attributeValue("CheckMethod", "MD5");
			for (Element ref : children(refs, "Reference")) {
				String file = resolve(dir, ref.attributeValue("FileRef"));
				byte[] expect = Base64.decode(ref.elementTextTrim("CheckValue"));
				// Every reference is checked, but each mismatch overwrites the message, so only
				// the last tampered file is reported.
				if (!Arrays.equals(expect, MessageDigest.getInstance(checkMethod, BC).digest(get(files, file)))) {
					dto.setSignVerifyMsg(new SignVerifyMsg("文件被篡改：" + file));
				}
			}
			byte[] signedValue = get(files, resolve(dir, root.elementTextTrim("SignedValue")));
			String msg;
			// The comparison is case-insensitive. Any other Type, or none at all, takes the seal
			// branch.
			if ("Sign".equalsIgnoreCase(type)) {
				msg = verifySignedData(sigXml, signedValue, dto);
			} else {
				// Seal/BaseLoc is optional; without it the seal-file comparison in verifySeal is
				// skipped.
				Element sealLoc = info.element("Seal") == null ? null : info.element("Seal").element("BaseLoc");
				byte[] seal = sealLoc == null ? null : get(files, resolve(dir, sealLoc.getTextTrim()));
				ASN1Sequence seq = ASN1Sequence.getInstance(signedValue);
				ASN1Sequence tbs = ASN1Sequence.getInstance(seq.getObjectAt(0));
				// timeInfo sits at index 2 of TBS_Sign in both layouts. It only becomes signTime
				// when it is a GeneralizedTime; otherwise the certificate check gets a null time.
				if (tbs.getObjectAt(2) instanceof ASN1GeneralizedTime) {
					signTime = ASN1GeneralizedTime.getInstance(tbs.getObjectAt(2)).getDate();
				}
				msg = verifySeal(sigXml, seq, tbs, seal, dto);
			}
			// A digest mismatch recorded earlier takes precedence over the seal or signature
			// message.
			if (msg != null && dto.getSignVerifyMsg() == null) {
				dto.setSignVerifyMsg(new SignVerifyMsg(msg));
			}
		} catch (Exception e) {
			// The same precedence applies to exceptions. A missing file, bad XML, unexpected ASN.1
			// shape or unknown algorithm only becomes the message when nothing was recorded
			// before.
			if (dto.getSignVerifyMsg() == null) {
				dto.setSignVerifyMsg(new SignVerifyMsg("签章数据无法验证：" + e));
			}
		}
		// This runs after failures too, with whatever certificate was set (possibly null) and an
		// empty chain.
		String certMsg = CertVerifyUtil.verifyCert(dto.getCert(), signTime, Collections.emptyList());
		if (!certMsg.isEmpty()) {
			dto.setCertVerifyMsg(new SignVerifyMsg(certMsg));
		}
		return dto;
	}

	/**
	 * 电子签章数据：GB/T 38540 SES_Signature ::= SEQUENCE {toSign TBS_Sign, cert OCTET STRING, signatureAlgID OID, signature BIT STRING, timeStamp [0] OPTIONAL}，
	 * TBS_Sign ::= SEQUENCE {version, eseal, timeInfo GeneralizedTime, dataHash BIT STRING, propertyInfo, extDatas OPTIONAL}；
	 * GM/T 0031-2014 SES_Signature ::= SEQUENCE {toSign TBS_Sign, signature BIT STRING}，
	 * TBS_Sign ::= SEQUENCE {version, eseal, timeInfo, dataHash, propertyInfo, cert OCTET STRING, signatureAlgorithm OID}
	 * @return 不通过的原因，通过为 null
	 */
	private static String verifySeal(byte[] sigXml, ASN1Sequence seq, ASN1Sequence tbs, byte[] seal, DtoSignedValue dto) throws Exception {
		// The outer element count picks the layout: four or more (timeStamp is optional) is the
		// newer one, exactly two the older one, and three is rejected.
		boolean v4 = seq.size() >= 4;
		if (!v4 && seq.size() != 2) {
			return "未知的电子签章数据版本";
		}
		// The newer layout keeps certificate, algorithm and signature in the outer sequence at 1,
		// 2 and 3. The older one keeps certificate and algorithm in TBS_Sign at 5 and 6, and the
		// signature at outer index 1.
		byte[] certDer = ASN1OctetString.getInstance(v4 ? seq.getObjectAt(1) : tbs.getObjectAt(5)).getOctets();
		ASN1ObjectIdentifier alg = ASN1ObjectIdentifier.getInstance(v4 ? seq.getObjectAt(2) : tbs.getObjectAt(6));
		byte[] signature = ASN1BitString.getInstance(seq.getObjectAt(v4 ? 3 : 1)).getOctets();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(new ByteArrayInputStream(certDer));
		// Set before any check, so the certificate test in verifySignature still runs when a later
		// seal check fails.
		dto.setCert(cert);
		AlgorithmIdentifier digestAlg = new DefaultDigestAlgorithmIdentifierFinder().find(new AlgorithmIdentifier(alg));
		// The digest is the one Bouncy Castle pairs with the signature algorithm OID. If it knows
		// no pairing, SM3 is used.
		String digest = digestAlg == null ? GMObjectIdentifiers.sm3.getId() : digestAlg.getAlgorithm().getId();
		// dataHash must equal the digest of the exact Signature.xml bytes from the package.
		if (!Arrays.equals(octets(tbs.getObjectAt(3)), MessageDigest.getInstance(digest, BC).digest(sigXml))) {
			return "Signature.xml 被篡改，电子签章失效";
		}
		// Seal.esl must match, byte for byte, the DER encoding of the eseal element inside
		// TBS_Sign.
		if (seal != null && !Arrays.equals(seal, tbs.getObjectAt(1).toASN1Primitive().getEncoded(ASN1Encoding.DER))) {
			return "印章(Seal.esl)与电子签章数据中的印章不一致";
		}
		Signature sg = Signature.getInstance(alg.getId(), BC);
		sg.initVerify(cert.getPublicKey());
		// The signature is checked over TBS_Sign re-encoded as DER.
		sg.update(tbs.getEncoded(ASN1Encoding.DER));
		return sg.verify(derSignature(signature)) ? null : "电子签章签名值验证不通过";
	}

	/** 数字签名：对 Signature.xml 的分离式 SignedData */
	private static String verifySignedData(byte[] sigXml, byte[] signedValue, DtoSignedValue dto) throws Exception {
		// The Signature.xml bytes are supplied as detached content, so each SignerInfo is checked
		// against them.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sigXml), signedValue);
		// Each signer is tried against every certificate matching its SID. The first failing match
		// returns at once, and dto keeps the last matched certificate.
		for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
			for (X509CertificateHolder holder : cms.getCertificates().getMatches(null)) {
				if (signer.getSID().match(holder)) {
					X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
					dto.setCert(cert);
					if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
						return "数字签名值验证不通过";
					}
				}
			}
		}
		// Passing needs at least one signer with a matching embedded certificate.
		return dto.getCert() == null ? "数字签名中没有签名证书" : null;
	}

	private static byte[] octets(ASN1Encodable o) {
		// Anything that is not an OCTET STRING is read as a BIT STRING, which throws if it is
		// neither.
		return o instanceof ASN1OctetString ? ((ASN1OctetString) o).getOctets() : ASN1BitString.getInstance(o).getOctets();
	}

	/** SM2签名值可能是64字节的 r||s，转成验签需要的DER格式 */
	private static byte[] derSignature(byte[] sig) throws IOException {
		// Only 64 bytes not starting with 0x30 is treated as raw r||s; every other length or a
		// leading 0x30 passes through unchanged.
		if (sig.length != 64 || sig[0] == 0x30) {
			return sig;
		}
		// Each 32-byte half becomes a positive INTEGER, giving the DER SEQUENCE {r, s}.
		return new DERSequence(new ASN1Encodable[]{
				new ASN1Integer(new java.math.BigInteger(1, Arrays.copyOfRange(sig, 0, 32))),
				new ASN1Integer(new java.math.BigInteger(1, Arrays.copyOfRange(sig, 32, 64)))}).getEncoded(ASN1Encoding.DER);
	}

	private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (!e.isDirectory()) {
					// Entry names are normalized so ./Doc_0/x.xml and Doc_0/x.xml share one key; a
					// repeated name keeps the later entry's bytes.
					files.put(resolve("", e.getName()), IOUtils.toByteArray(in));
				}
			}
		}
		return files;
	}

	private static byte[] get(Map<String, byte[]> files, String path) throws IOException {
		byte[] data = files.get(path);
		if (data == null) {
			throw new IOException("OFD包内缺少文件：" + path);
		}
		return data;
	}

	private static Element parse(Map<String, byte[]> files, String path) throws IOException {
		return parseXml(get(files, path));
	}

	private static Element parseXml(byte[] xml) throws IOException {
		try {
			SAXReader reader = new SAXReader();
			// DOCTYPE declarations are refused, so no entity declarations in package XML are
			// processed.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(new ByteArrayInputStream(xml));
			return doc.getRootElement();
		} catch (DocumentException | SAXException e) {
			throw new IOException("OFD中的XML无法解析", e);
		}
	}

	private static List<Element> children(Element parent, String name) {
		// Only direct children are considered, matched by element name.
		return parent.elements().stream().filter(e -> name.equals(e.getName())).collect(Collectors.toList());
	}

	/** 包内路径：以 / 开头为包根的绝对路径，否则相对于 base 目录 */
	private static String resolve(String base, String loc) {
		String path = loc.trim().replace('\\', '/');
		// A leading slash means package root; otherwise the location is joined to base. For
		// example, base Doc_0 and loc ../Res/a.xml give Doc_0/../Res/a.xml, which becomes
		// Res/a.xml.
		path = path.startsWith("/") ? path : base + "/" + path;
		Deque<String> parts = new ArrayDeque<>();
		for (String p : path.split("/")) {
			if ("..".equals(p)) {
				// A '..' above the root is dropped, since pollLast on an empty deque just returns
				// null.
				parts.pollLast();
			} else if (!p.isEmpty() && !".".equals(p)) {
				parts.addLast(p);
			}
		}
		// The result has no leading slash, matching the keys unzip stores.
		return String.join("/", parts);
	}

	private static String parent(String path) {
		int i = path.lastIndexOf('/');
		// A top-level path has an empty parent, which resolve treats as the package root.
		return i < 0 ? "" : path.substring(0, i);
	}
}
