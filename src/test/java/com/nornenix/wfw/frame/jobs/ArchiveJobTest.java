package com.nornenix.wfw.frame.jobs;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Archiving bills (autoActiveApi/autoActive) and invoices (invoicestatus/Active, exceptionInvoice). */
class ArchiveJobTest extends ImageReviewTestSupport {

	/**
	 * SCANSTATUS, IS_ARCHIVE and REMARK joined by '/', a null remark as empty; an archived bill
	 * without remark reads "4/1/".
	 */
	private String state(String barcode) {
		return jdbc.queryForObject("select concat(SCANSTATUS, '/', IS_ARCHIVE, '/', coalesce(REMARK, '')) from BIZ_DEMO_BILL where BARCODE = ?", String.class, barcode);
	}

	/**
	 * The pair [status, errorCode] of a response.
	 */
	private List<Object> outcome(JSONObject biz) {
		return List.of(biz.getBooleanValue("status"), biz.getString("errorCode"));
	}

	/** a scanned bill is archived (SCANSTATUS 4, IS_ARCHIVE 1); archiving it again, a bill not yet scanned or an unknown one is refused */
	@Test
	void autoActive() throws Exception {
		// The second argument ends up as SCANSTATUS, as the state checks below show.
		String bc = newBill("ARA", "2"), notScanned = newBill("ARN", "1");
		JSONObject done = postJson("/da/autoActiveApi/autoActive", Map.of("barcode", bc, "remark", "auto"));
		// On success data is the barcode prefixed with "R".
		assertEquals("R" + bc, done.getString("data"));
		assertEquals("4/1/", state(bc));
		// Archiving again gives the same refusal as a bill not yet scanned.
		assertEquals(List.of(false, "FRAME_AUTOACTIVE_00003"), outcome(postJson("/da/autoActiveApi/autoActive", Map.of("barcode", bc))));
		assertEquals(List.of(false, "FRAME_AUTOACTIVE_00003"), outcome(postJson("/da/autoActiveApi/autoActive", Map.of("barcode", notScanned))));
		// A refused bill keeps its state.
		assertEquals("1/0/", state(notScanned));
		assertEquals(List.of(false, "FRAME_AUTOACTIVE_00002"), outcome(postJson("/da/autoActiveApi/autoActive", Map.of("barcode", "AR_UNKNOWN"))));
	}

	/** the invoice platform archives items given by barcode or imageID (= barcode), refuses a discarded one;
	 *  exception invoices go back to rescan with the remark, archived ones are refused */
	@Test
	void invoiceStatus() throws Exception {
		// Bills with SCANSTATUS 1 and 3 are archived, 5 is refused, 2 is the one sent back as an
		// exception.
		String byBarcode = newBill("ARI", "1"), byImageId = newBill("ARJ", "3"), discarded = newBill("ARD", "5"), wrong = newBill("ARE", "2");
		JSONObject active = postJson("/da/invoicestatus/Active", List.of(Map.of("barcode", byBarcode), Map.of("imageID", byImageId)));
		// data counts the items archived.
		assertEquals(2, active.getIntValue("data"));
		assertEquals(List.of("4/1/", "4/1/"), List.of(state(byBarcode), state(byImageId)));
		assertEquals(List.of(false, "FRAME_PYPT_00002"), outcome(postJson("/da/invoicestatus/Active", List.of(Map.of("barcode", discarded)))));
		assertEquals("5/0/", state(discarded));
		assertEquals(List.of(false, "FRAME_PYPT_00001"), outcome(postJson("/da/invoicestatus/Active", List.of(Map.of("imageID", "AR_UNKNOWN")))));
		assertEquals(1, postJson("/da/invoicestatus/exceptionInvoice", List.of(Map.of("barcode", wrong, "remark", "模糊"))).getIntValue("data"));
		// The exception sets SCANSTATUS 3 and stores the given remark.
		assertEquals("3/0/模糊", state(wrong));
		// The bill archived above is refused by imageID.
		assertEquals(List.of(false, "FRAME_PYPT_00004"), outcome(postJson("/da/invoicestatus/exceptionInvoice", List.of(Map.of("imageID", byBarcode)))));
	}
}
