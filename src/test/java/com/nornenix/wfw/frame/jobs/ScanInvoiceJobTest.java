/*
 * Sends scanned-invoice bodies built by invoice to saveInvoiceItem and checks the bill and image
 * rows through one. A first scan creates the bill, and a second scan with another MD5 adds a
 * second image to that same bill. Bodies with a seven-digit invoice number or without file-server
 * info are refused, each with its own error code.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** A scanned paper invoice becomes a bill (scanService/saveInvoiceItem) */
class ScanInvoiceJobTest extends ScanJobBase {

	/**
	 * Builds the request for one invoice image: file server FS0001, form FT_DEMO_BILL on table
	 * BIZ_DEMO_BILL, the file named after the invoice number under root/scan, and md5 as the
	 * file's hash.
	 */
	private static JSONObject invoice(String code, String number, String md5) {
		return JSON.parseObject("{inputinfo:{},ftpinfo:{tabuuid:'FS0001'},currform:{tabuuid:'FT_DEMO_BILL',typecode:'DEMO',tablename:'BIZ_DEMO_BILL',partitionModel:'2'},"
				+ "savepath:'root/scan',uploadfile:{server:'FS0001',filename:'" + number + ".jpg',progress:[{md5:'" + md5 + "',result:'1'}]},isForce:'0',"
				+ "invoiceModel:{invoiceCode:'" + code + "',invoiceNo:'" + number + "',invoiceDate:'2024-01-15',totalAmount:'100.00',invoiceType:'01',piaoType:'1'}}");
	}

	@Test
	void savesAScannedInvoiceAsABill() throws Exception {
		// New code and number per run; for a non-negative nanoTime the number has eight digits,
		// the length the refusal test shows is demanded.
		String code = "0110" + System.nanoTime() % 100000000, number = String.valueOf(10000000 + System.nanoTime() % 90000000);
		// The expected barcode is DEMO followed by the invoice code and number.
		String barcode = "DEMO" + code + number;
		JSONObject out = send("/web/scanService/saveInvoiceItem", invoice(code, number, "E1"));
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		// Scan status 2, flow status 1, one image, and the barcode also serving as the bill code.
		assertEquals("2|1|1|" + barcode, one(false, "select concat_ws('|', SCANSTATUS, FLOWSTATUS, IMAGECOUNT, BILLCODE) from BIZ_DEMO_BILL where BARCODE = ?", barcode));
		String image = "select group_concat(concat(SAVEPATH, '|', FILEMD5, '|', FILEREMARK) order by FILEMD5) from DATA_IMAGE where BARCODE = ?";
		// SAVEPATH is savepath joined with filename.
		assertEquals("root/scan/" + number + ".jpg|E1|LIANCI1", one(false, image, barcode));

		// scanned again: the bill exists, its table keeps no copy (联次) list, so the new image joins the bill's version
		assertTrue(send("/web/scanService/saveInvoiceItem", invoice(code, number, "E2")).getBooleanValue("status"));
		// Ordered by FILEMD5, E1 before E2: two image rows under the one bill.
		assertEquals("root/scan/" + number + ".jpg|E1|LIANCI1,root/scan/" + number + ".jpg|E2|LIANCI1", one(false, image, barcode));
		assertEquals("1", one(false, "select count(*) from BIZ_DEMO_BILL where BARCODE = ?", barcode));
	}

	@Test
	void refusesInvoicesItCannotNumber() throws Exception {
		// Number 1234567 has only seven digits and is refused with this message.
		JSONObject out = send("/web/scanService/saveInvoiceItem", invoice("011002400111", "1234567", "E3"));
		assertEquals("FRAME_SAVEINVOICE_00001|发票号码必须为8位！", out.getString("errorCode") + "|" + out.getString("errorMessage"));
		JSONObject noServer = invoice("011002400111", "12345678", "E3");
		// Without ftpinfo the invoice is refused with the second error code.
		noServer.remove("ftpinfo");
		assertEquals("FRAME_SAVEINVOICE_00002", send("/web/scanService/saveInvoiceItem", noServer).getString("errorCode"));
	}
}
