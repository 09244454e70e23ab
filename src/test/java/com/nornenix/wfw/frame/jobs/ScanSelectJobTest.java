/*
 * Submits invoices picked in the app to a bill through appSubBill, then reads rescan deletions
 * back through getRescanDelImage. The bill is first created through saveScanFlow. submit builds
 * each request around the form type fetched from the service at stub. The rescan state is set up
 * by recording a deletion at stub and by setting SCANSTATUS 3 via on(true, ...).
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Invoices selected in the app or on the PC submit a bill (selImageSubmit/appSubBill); rescan deletions (getRescanDelImage) */
class ScanSelectJobTest extends ScanJobBase {

	/**
	 * Two images: a1.jpg with invoice type 10 and image key K-1, and a2.pdf with no invoice;
	 * datayear is the first four characters of datamonth, so 202405 gives 2024.
	 */
	private JSONObject submit(String barcode, String datamonth) {
		JSONObject body = JSON.parseObject("{remark:'APP选票',images:[{image:{savepath:'root/app/a1.jpg',fileserverid:'FS0001',filesize:'900',showname:'a1.jpg',"
				+ "imagekey:'K-1',annexcode:'INVOICE',filemd5:'F6'},invoice:[{type:'10',invoicecode:'011002400111',invoicenum:'12345678'}]},"
				+ "{image:{savepath:'root/app/a2.pdf',fileserverid:'FS0001',filesize:'1900',annexcode:'CONTRACT',filemd5:'G7'}}]}");
		// The form type of FORM as the service at stub holds it.
		body.put("forminfo", stub("/siitform/formFormtype/queryFormType?uuid=" + FORM, null));
		return body.fluentPut("barcode", barcode).fluentPut("barinfo", new JSONObject().fluentPut("barcode", barcode).fluentPut("datayear", datamonth.substring(0, 4))
				.fluentPut("datamonth", datamonth));
	}

	@Test
	void submitsSelectedInvoicesThenListsRescanDeletions() throws Exception {
		// a bill the business system created (SCANSTATUS 1) with its scan flow started
		String barcode = code("SS");
		JSONObject flow = flow(barcode, "0001", "1", "选票");
		// flow() sets scan to 0; only this bill starts with 1.
		flow.getJSONObject("params").put("scan", "1");
		send("/web/scanservice/saveScanFlow", flow);
		JSONObject out = send("/web/selImageSubmit/appSubBill", submit(barcode, "202405"));
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		// The version is found only if the submit set SCANSTATUS 2 and counted both images.
		String version = one(false, "select VERSIONUUID from BIZ_DEMO_BILL where BARCODE = ? and SCANSTATUS = '2' and IMAGECOUNT = 2", barcode);
		// Ordered by IMAGEINDEX: a1.jpg keeps OCR type 10 and key K-1, while a2.pdf, with no
		// invoice, gets -1 and an empty OCRUUID.
		assertEquals("a1.jpg:10:K-1,a2.pdf:-1:", one(false, "select group_concat(concat_ws(':', FILENAME, OCRTYPE, OCRUUID) order by IMAGEINDEX) from DATA_IMAGE where VERSIONUUID = ?", version));
		// submitted already: not again
		assertEquals("FRAME_SUBBILL_003", send("/web/selImageSubmit/appSubBill", submit(barcode, "202405")).getString("errorCode"));
		// A barcode that was never registered is refused with its own code.
		assertEquals("FRAME_SUBBILL_002", send("/web/selImageSubmit/appSubBill", submit(code("SS"), "202405")).getString("errorCode"));

		// the archive copy of the bill is sent back for rescan (SCANSTATUS 3), the scanning client marks an image for deletion
		assertNull(call(post("/web/selImageSubmit/getRescanDelImage").param("barcode", barcode)).get("data"));
		String image = one(false, "select TABUUID from DATA_IMAGE where VERSIONUUID = ? and FILENAME = 'a1.jpg'", version);
		// Recorded at stub: rescan type 2, deleting the image a1.jpg.
		stub("/siitscan/scantaskdeluuidapi/saveDelImage", JSON.parseObject("{barcode:'" + barcode + "',rescantype:'2',delList:[{imageuuid:'" + image + "'}]}"));
		on(true, jdbc -> jdbc.update("update BIZ_DEMO_BILL set SCANSTATUS = '3' where BARCODE = ?", barcode));
		JSONObject dels = call(post("/web/selImageSubmit/getRescanDelImage").param("barcode", barcode)).getJSONObject("data");
		// The answer carries the rescan type and the marked image's uuid and file name.
		assertEquals("2|" + image + "|a1.jpg", dels.getString("rescantype") + "|" + dels.getJSONArray("imageList").getJSONObject(0).getString("tabuuid") + "|"
				+ dels.getJSONArray("imageList").getJSONObject(0).getString("filename"));
	}
}
