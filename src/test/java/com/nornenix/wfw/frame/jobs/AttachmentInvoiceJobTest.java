/*
 * Uploads generated e-invoice PDFs with isocr set to 1 and checks what the server stores: OCR type
 * plus signature and certificate flags per image, refusal of a second copy of the same invoice,
 * and reading and then correcting an attachment's invoice data. Signed PDFs and certificates come
 * from PdfSignCheckTest's helpers. The test CA is written to the configured CA_CHECK_PATH folder
 * only for the length of its test.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.checkca.PdfSignCheckTest;
import com.nornenix.wfw.frame.utils.ConfigUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Uploads of e-invoice PDFs (OCR, signature and certificate checks, duplicates) and an attachment's e-invoice data */
class AttachmentInvoiceJobTest extends AttachmentJobBase {

	@Autowired
	private ConfigUtils configUtils;

	/** a PDF whose text (kept unpacked in its metadata stream) is what the stand-in's OCR reads */
	private static byte[] invoicePdf(String code, String number, String amount) throws Exception {
		// Only code, number and amount vary, while date and check code are fixed; the duplicate
		// upload below repeats all three varying values.
		String text = "发票代码:" + code + " 发票号码:" + number + " 开票日期:2024年02月01日 合计金额:¥" + amount + " 校验码:98765432109876543210";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentCatalog().setMetadata(new PDMetadata(doc, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
			doc.save(out);
		}
		return out.toByteArray();
	}

	/**
	 * Returns an eight-digit value from 10000000 up to 99999999, random so that invoice numbers
	 * and CA names from earlier runs do not collide.
	 */
	private static String number() {
		return String.valueOf(ThreadLocalRandom.current().nextInt(10_000_000, 100_000_000));
	}

	private String uid(JSONObject upload) {
		return upload.getJSONObject("data").getString("uid");
	}

	/**
	 * Returns the flags in the order OCRTYPE, CHECKSIGN, CERTIFICATE, for example 11, 0, 0 for the
	 * unsigned PDF.
	 */
	private List<Object> checks(String uid) {
		Map<String, Object> img = row(false, "select * from DATA_IMAGE where TABUUID = ?", uid);
		return List.of(img.get("OCRTYPE"), img.get("CHECKSIGN"), img.get("CERTIFICATE"));
	}

	@Test
	void signatureAndCertificateOfAnEInvoicePdfAreCheckedAndASecondCopyIsRefused() throws Exception {
		KeyPair caKey = PdfSignCheckTest.rsa(), key = PdfSignCheckTest.rsa(), other = PdfSignCheckTest.rsa();
		String ca = "CN=Attachment Test CA " + number();
		// The CA file gets a random name in the configured folder, and the finally below deletes
		// it so it does not stay trusted after the test.
		Path caFile = Files.createDirectories(Paths.get(configUtils.getConfig("CA_CHECK_PATH"))).resolve("attachment-test-" + number() + ".cer");
		Files.write(caFile, PdfSignCheckTest.cert(ca, caKey, ca, caKey.getPrivate(), true).getEncoded());
		try {
			String barcode = bill(FORM), plain = number();
			String unsigned = uid(upload(barcode, "plain.pdf", invoicePdf("011002400333", plain, "50.00"), "isocr", "1"));
			String trusted = uid(upload(barcode, "trusted.pdf", PdfSignCheckTest.sign(invoicePdf("011002400333", number(), "50.00"), key.getPrivate(),
					PdfSignCheckTest.cert("CN=Issuer", key, ca, caKey.getPrivate(), false)), "isocr", "1"));
			String untrusted = uid(upload(barcode, "untrusted.pdf", PdfSignCheckTest.sign(invoicePdf("011002400333", number(), "50.00"),
					other.getPrivate(), PdfSignCheckTest.cert("CN=Other", other, "CN=Other", other.getPrivate(), false)), "isocr", "1"));
			// Expected flags: the unsigned PDF passes neither check, the trusted signature passes
			// both, and the self-signed one has a signature but fails the certificate check.
			assertEquals(List.of("11", "0", "0"), checks(unsigned));
			assertEquals(List.of("11", "1", "1"), checks(trusted));
			assertEquals(List.of("11", "1", "0"), checks(untrusted));

			// The same code, number and amount on a different bill is still refused, so the
			// duplicate check is not limited to one bill.
			JSONObject copy = upload(bill(FORM), "copy.pdf", invoicePdf("011002400333", plain, "50.00"), "isocr", "1");
			assertEquals("FRAME_FILEUPLOAD_ISDUPLICATE", copy.getString("errorCode"));
		} finally {
			Files.delete(caFile);
		}
	}

	@Test
	void billDataShowsWhatOcrReadAndCorrectedDataIsCheckedAgainOnce() throws Exception {
		String read = number();
		String uid = uid(upload(bill(FORM), "inv.pdf", invoicePdf("011002400222", read, "200.00"), "isocr", "1"));
		JSONObject data = send("/web/attachment/getbilldata", new JSONObject().fluentPut("tabuuid", uid)).getJSONObject("data");
		assertEquals(List.of(read, "2"), List.of(data.getString("fphm"), data.getJSONObject("imagevo").getJSONObject("dataimagestatus").getString("imagecheckstatus")));

		// The first correction uses amount 199.00, which the check refuses, and the second uses
		// 200.00, the amount OCR read. main is the same object held in p, so the put changes what
		// is sent.
		JSONObject main = JSONObject.parseObject("{INVOICECODE:'011002400222',INVOICENUM:'23456789',INVOICEDATE:'2024-02-01',JAMOUNT:'199.00',FPJYM:'543210'}");
		JSONObject p = new JSONObject().fluentPut("attauuid", uid).fluentPut("barcode", "x").fluentPut("account", "tester").fluentPut("invoicetype", "11")
				.fluentPut("invoicemain", main).fluentPut("itemtableData", List.of());
		assertEquals("FRAME_FILEUPLOAD_CHECKFAIL", send("/web/attachment/updatebilldata", p).getString("errorCode"));
		main.put("JAMOUNT", "200.00");
		assertEquals(true, send("/web/attachment/updatebilldata", p).getBoolean("status"));
		// After the accepted correction both status columns are 1 and getbilldata shows the
		// corrected number. A third update is then refused because the data was already corrected.
		Map<String, Object> status = row(false, "select * from DATA_IMAGE_STATUS where DATAIMAGEUUID = ?", uid);
		assertEquals(List.of("1", "1"), List.of(status.get("IMAGECHECKSTATUS"), status.get("IAMGEUPDATESTATUS")));
		data = send("/web/attachment/getbilldata", new JSONObject().fluentPut("tabuuid", uid)).getJSONObject("data");
		assertEquals(List.of("23456789", "226.00"), List.of(data.getString("fphm"), data.getString("jshj")));
		assertEquals("FRAME_FILEUPLOAD_ISUPDATE", send("/web/attachment/updatebilldata", p).getString("errorCode"));
	}
}
