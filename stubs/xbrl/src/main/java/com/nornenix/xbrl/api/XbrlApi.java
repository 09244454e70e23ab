/*
 * Stand-in for com.nornenix.xbrl.api.XbrlApi of the maker's XBRL library (XBRL.jar), which cannot be had.
 * extractFromFile reads the uploaded file: an XBRL e-voucher (XML instance, root xbrl) given as it is, or attached
 * to a PDF (embedded files) or an OFD (XML files in the package). It reports the facts, the voucher type and, for an
 * attached voucher, that file; the signatures of the file (PDF signatures, OFD seals, XML-DSig of a bare XML) are
 * verified with the project's checkca classes, the certificates against the CA folder passed in.
 */
package com.nornenix.xbrl.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.checkca.CheckCaTools;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.DtoSignedValue;
import com.nornenix.wfw.frame.checkca.util.CertVerifyUtil;
import com.nornenix.xbrl.utils.XbrlBizOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NodeList;

public class XbrlApi {

	private static final Logger logger = LoggerFactory.getLogger(XbrlApi.class);

	/** 电子凭证类型代码（分类标准入口/凭证文件名中含有），取最长的匹配 */
	private static final List<String> TYPES = Arrays.asList("einv_spcl_issuer", "einv_ord_issuer", "einv_spcl_receiver",
			"atr_issuer", "rai_issuer", "bkrs", "bker_issuer", "inv_spcl_issuer", "inv_ord_issuer");

	/** 不是事实的元素：上下文、单位、链接库引用、签名 */
	private static final List<String> NON_FACT_NS = Arrays.asList("http://www.xbrl.org/2003/instance",
			"http://www.xbrl.org/2003/linkbase", XMLSignature.XMLNS);

	/**
	 * @param uuid       日志标识
	 * @param filePath   上传文件的临时副本
	 * @param verifySign 是否验证文件的签章/签名
	 * @param caPath     可信CA证书目录（CA_CHECK_PATH）
	 */
	public static XbrlBizOutput extractFromFile(String uuid, String filePath, boolean verifySign, String caPath) {
		XbrlBizOutput out = new XbrlBizOutput();
		try {
			byte[] file = Files.readAllBytes(Paths.get(filePath));
			String head = new String(file, 0, Math.min(file.length, 512), StandardCharsets.ISO_8859_1).trim();
			String kind = head.startsWith("%PDF") ? "pdf" : head.startsWith("PK") ? "ofd" : head.startsWith("<") || head.startsWith("\u00EF\u00BB\u00BF<") ? "xml" : "";
			Map<String, byte[]> candidates = new LinkedHashMap<>();
			if ("pdf".equals(kind)) {
				attachmentsOfPdf(file, candidates);
			} else if ("ofd".equals(kind)) {
				xmlFilesOfZip(file, candidates);
			} else if ("xml".equals(kind)) {
				candidates.put(Paths.get(filePath).getFileName().toString(), file);
			}
			for (Map.Entry<String, byte[]> c : candidates.entrySet()) {
				Element root = parseXbrl(c.getValue());
				if (root == null) {
					continue;
				}
				out.setXbrl(true);
				out.setData(facts(root));
				out.setInvoiceType(invoiceType(root, c.getKey()));
				if (!"xml".equals(kind)) {
					out.setIssuerFileName(c.getKey());
					out.setIssuerBase64Str(Base64.getEncoder().encodeToString(c.getValue()));
				}
				if (verifySign) {
					verifySign(uuid, kind, file, caPath, out);
				}
				break;
			}
		} catch (Exception e) {
			logger.error("[" + uuid + "]XBRL文件解析失败：" + filePath, e);
		}
		return out;
	}

	private static void verifySign(String uuid, String kind, byte[] file, String caPath, XbrlBizOutput out) {
		List<String> certMsgs = new ArrayList<>();
		boolean signed = false;
		try {
			CheckCaTools.LoadCertList(caPath);
			if ("pdf".equals(kind)) {
				Object[] result = CheckCaTools.verifyPdfSign(file);
				Map<String, Boolean> verifyMap = (Map<String, Boolean>) result[1];
				Map<String, X509Certificate> certMap = (Map<String, X509Certificate>) result[2];
				signed = !verifyMap.isEmpty() && !verifyMap.containsValue(false);
				certMap.values().forEach(c -> certMsgs.add(CertVerifyUtil.verifyCert(c)));
			} else if ("ofd".equals(kind)) {
				Map<String, DtoSignedValue> verifyMap = CheckCaTools.verifyOfdSign(file);
				signed = !verifyMap.isEmpty() && verifyMap.values().stream().allMatch(v -> v.getSignVerifyMsg() == null);
				verifyMap.values().forEach(v -> certMsgs.add(v.getCertVerifyMsg() == null ? "" : v.getCertVerifyMsg().getMsg()));
			} else {
				signed = verifyXmlSignature(file, certMsgs);
			}
		} catch (Exception e) {
			logger.info("[" + uuid + "]XBRL文件签章验证不通过：" + e);
			signed = false;
		}
		out.setSignResult(signed);
		certMsgs.removeIf(String::isEmpty);
		out.setCertResultMsg(certMsgs.isEmpty() && signed ? "" : String.join(";", certMsgs));
	}

	/** XML-DSig：全部 ds:Signature 用其 KeyInfo 中的 X509 证书验证通过 */
	private static boolean verifyXmlSignature(byte[] xml, List<String> certMsgs) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		for (int i = 0; i < signatures.getLength(); i++) {
			X509Certificate[] cert = new X509Certificate[1];
			KeySelector keyOfCert = new KeySelector() {
				@Override
				public javax.xml.crypto.KeySelectorResult select(javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo, Purpose purpose,
						javax.xml.crypto.AlgorithmMethod method, javax.xml.crypto.XMLCryptoContext context) throws KeySelectorException {
					for (Object o : keyInfo == null ? new ArrayList<>() : keyInfo.getContent()) {
						for (Object x : o instanceof X509Data ? ((X509Data) o).getContent() : new ArrayList<>()) {
							if (x instanceof X509Certificate) {
								cert[0] = (X509Certificate) x;
								Key key = cert[0].getPublicKey();
								return () -> key;
							}
						}
					}
					throw new KeySelectorException("签名中没有X509证书");
				}
			};
			DOMValidateContext ctx = new DOMValidateContext(keyOfCert, signatures.item(i));
			if (!factory.unmarshalXMLSignature(ctx).validate(ctx)) {
				return false;
			}
			certMsgs.add(CertVerifyUtil.verifyCert(cert[0]));
		}
		return signatures.getLength() > 0;
	}

	private static void attachmentsOfPdf(byte[] pdf, Map<String, byte[]> out) throws IOException {
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
			if (names != null && names.getEmbeddedFiles() != null) {
				collect(names.getEmbeddedFiles(), out);
			}
		}
	}

	private static void collect(PDNameTreeNode<PDComplexFileSpecification> node, Map<String, byte[]> out) throws IOException {
		if (node.getNames() != null) {
			for (Map.Entry<String, PDComplexFileSpecification> e : node.getNames().entrySet()) {
				PDComplexFileSpecification spec = e.getValue();
				PDEmbeddedFile file = spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
				if (file != null) {
					String name = spec.getFileUnicode() != null ? spec.getFileUnicode() : spec.getFilename() != null ? spec.getFilename() : e.getKey();
					out.put(name, file.toByteArray());
				}
			}
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
				collect(kid, out);
			}
		}
	}

	private static void xmlFilesOfZip(byte[] zip, Map<String, byte[]> out) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (!e.isDirectory() && e.getName().toLowerCase().endsWith(".xml")) {
					out.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), IOUtils.toByteArray(in));
				}
			}
		}
	}

	/** @return XBRL实例的根元素，不是XBRL实例时为 null */
	private static Element parseXbrl(byte[] xml) {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = reader.read(new ByteArrayInputStream(xml)).getRootElement();
			return "xbrl".equals(root.getName()) ? root : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 事实按元素名取值；元组（有子元素的事实）按元素名收为对象数组 */
	private static JSONObject facts(Element parent) {
		JSONObject obj = new JSONObject(true);
		for (Element e : parent.elements()) {
			if (NON_FACT_NS.contains(e.getNamespaceURI())) {
				continue;
			}
			if (e.elements().isEmpty()) {
				obj.putIfAbsent(e.getName(), e.getTextTrim());
			} else {
				JSONArray tuples = obj.get(e.getName()) instanceof JSONArray ? obj.getJSONArray(e.getName()) : new JSONArray();
				tuples.add(facts(e));
				obj.put(e.getName(), tuples);
			}
		}
		return obj;
	}

	/** 从分类标准入口（schemaRef）、命名空间和文件名中找出凭证类型代码 */
	private static String invoiceType(Element root, String fileName) {
		StringBuilder text = new StringBuilder(fileName);
		for (Element e : root.elements()) {
			if ("schemaRef".equals(e.getName())) {
				text.append(' ').append(e.attributeValue("href"));
			}
		}
		root.declaredNamespaces().forEach(ns -> text.append(' ').append(ns.getURI()));
		String lower = text.toString().toLowerCase();
		String type = "";
		for (String t : TYPES) {
			if (lower.contains(t) && t.length() > type.length()) {
				type = t;
			}
		}
		return type;
	}
}
