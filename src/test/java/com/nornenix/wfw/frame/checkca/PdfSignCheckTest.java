/*
 * Builds RSA keys, certificates and signed one-page PDFs in memory, writes each PDF to a temp file
 * and passes it to FileTypeUtil.getCheckCaTools along with a folder holding one CA certificate. In
 * the cases here, the returned list's first element is true every time, and the second is true
 * only for an untouched PDF signed by a certificate that the folder's CA issued.
 * AttachmentInvoiceJobTest also calls the public static rsa, cert and sign helpers.
 */
package com.nornenix.wfw.frame.checkca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornenix.wfw.frame.utils.FileTypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF签名验证，按四性检测（FourCheckService）的调用方式：FileTypeUtil.getCheckCaTools(CA_CHECK_PATH目录, PDF文件)
 */
public class PdfSignCheckTest {

	@TempDir
	Path dir;

	/**
	 * There are three identities: the CA is self-signed with the CA flag set, the issuer is signed
	 * with the CA key, and the other signer is self-signed, so it chains to nothing in the folder.
	 */
	@Test
	void signedPdfPassesOnlyUntouchedAndFromTrustedCa() throws Exception {
		KeyPair caKey = rsa();
		X509Certificate ca = cert("CN=Test Tax CA", caKey, "CN=Test Tax CA", caKey.getPrivate(), true);
		KeyPair signerKey = rsa();
		X509Certificate signer = cert("CN=Test Invoice Issuer", signerKey, "CN=Test Tax CA", caKey.getPrivate(), false);
		KeyPair otherKey = rsa();
		X509Certificate otherSigner = cert("CN=Other Issuer", otherKey, "CN=Other Issuer", otherKey.getPrivate(), false);

		Path caDir = Files.createDirectory(dir.resolve("ca"));
		Files.write(caDir.resolve("ca.cer"), ca.getEncoded());

		byte[] signed = signedPdf(signerKey.getPrivate(), signer);
		assertEquals(Arrays.asList(true, true), check(caDir, signed));

		byte[] tampered = signed.clone();
		// Decoding as ISO-8859-1 maps each byte to one char, so the index is a byte offset. at +
		// 11 is the last character of the twelve-character title, and making it '2' keeps the
		// length, so the signed byte ranges still line up and only the digest stops matching.
		int at = new String(tampered, StandardCharsets.ISO_8859_1).indexOf("Invoice 0001");
		tampered[at + 11] = '2';
		assertEquals(Arrays.asList(true, false), check(caDir, tampered));

		assertEquals(Arrays.asList(true, false), check(caDir, signedPdf(otherKey.getPrivate(), otherSigner)));
	}

	private List<Boolean> check(Path caDir, byte[] pdf) throws Exception {
		Path file = Files.createTempFile(dir, "invoice", ".pdf");
		Files.write(file, pdf);
		return FileTypeUtil.getCheckCaTools(caDir.toString(), file.toString());
	}

	/**
	 * A plain PDF is saved first and then signed through an incremental update, so the titled
	 * original bytes stay in front, inside the signed range.
	 */
	private static byte[] signedPdf(PrivateKey key, X509Certificate cert) throws Exception {
		ByteArrayOutputStream unsigned = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setTitle("Invoice 0001");
			doc.save(unsigned);
		}
		return sign(unsigned.toByteArray(), key, cert);
	}

	/** the PDF with an adbe.pkcs7.detached signature by key and cert added (also used by the job tests) */
	public static byte[] sign(byte[] pdf, PrivateKey key, X509Certificate cert) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDSignature sig = new PDSignature();
			sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			sig.setSignDate(Calendar.getInstance());
			// PDFBox calls this back during saveIncremental with the bytes to sign. The CMS is
			// generated detached (false), with SHA256withRSA and the signer certificate added.
			// Other exceptions are wrapped because the callback may throw only IOException.
			doc.addSignature(sig, (InputStream content) -> {
				try {
					CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
					gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
					gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
					return gen.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			});
			doc.saveIncremental(out);
			return out.toByteArray();
		}
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	/**
	 * The serial is the current millisecond, and the certificate is valid from one hour before now
	 * to one day after; critical basic constraints carry the CA flag. Passing the subject as
	 * issuer and its own private key as issuerKey makes the certificate self-signed.
	 */
	public static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now.getTime()),
				new Date(now.getTime() - 3600_000L), new Date(now.getTime() + 86400_000L), new X500Name(subject), keys.getPublic())
				.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
