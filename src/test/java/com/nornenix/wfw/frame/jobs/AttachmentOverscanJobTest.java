/*
 * Checks the finish-scan endpoint: after uploads it must mark the bill scanned in both schemas. It
 * must refuse an unknown barcode or a bill without images and leave that bill unchanged.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Finish scanning, the bill is marked scanned and sent on */
class AttachmentOverscanJobTest extends AttachmentJobBase {

	/**
	 * Sends a JSON body carrying user tester and the barcode.
	 */
	private JSONObject overscan(String barcode) throws Exception {
		return send("/web/attachment/overscan", new JSONObject().fluentPut("useraccount", "tester").fluentPut("barcode", barcode));
	}

	@Test
	void overscanMarksTheBillScannedWithItsImageCountAndSendsItOn() throws Exception {
		String barcode = bill(FORM);
		upload(barcode, "a.txt", "a".getBytes(StandardCharsets.UTF_8));
		upload(barcode, "b.txt", "b".getBytes(StandardCharsets.UTF_8));
		JSONObject res = overscan(barcode);
		assertEquals(true, res.getBoolean("status"));
		assertTrue(res.getString("data").matches("[0-9a-f]{32}"), res.toJSONString()); // the notice the business system got
		// The two uploads must give SCANSTATUS 2, the scanning user and IMAGECOUNT 2 in the
		// default schema and in siitarct alike.
		for (boolean arct : new boolean[]{false, true}) {
			Map<String, Object> buss = row(arct, "select SCANSTATUS, SCANUSER, IMAGECOUNT from BIZ_DEMO_BILL where BARCODE = ?", barcode);
			assertEquals(List.of("2", "tester", 2), List.of(buss.get("SCANSTATUS"), buss.get("SCANUSER"), buss.get("IMAGECOUNT")));
		}
	}

	@Test
	void overscanNeedsAKnownBillWithImages() throws Exception {
		// An unknown barcode is refused with 006 and a new bill with no images with 008, and
		// SCANSTATUS stays at the 0 that bill() inserted.
		assertEquals("FRAME_HTTPUPLOADFILE_006", overscan("NO-SUCH-BILL").getString("errorCode"));
		String barcode = bill(FORM);
		assertEquals("FRAME_HTTPUPLOADFILE_008", overscan(barcode).getString("errorCode"));
		assertEquals("0", row(false, "select SCANSTATUS from BIZ_DEMO_BILL where BARCODE = ?", barcode).get("SCANSTATUS"));
	}
}
