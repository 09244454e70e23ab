/*
 * Saves demo records through formSubmit/saveInputForm and copyEntryInfo, then checks the rows in
 * BIZ_DEMO_BILL and the barcodes registered through queryBarcode. A save without IS_UPDATE creates
 * a record with a new barcode and class number. A save with IS_UPDATE '1' plus the row's TABUUID
 * and barcode edits that row, and the loop checks the edit in both databases. A copy gets a fresh
 * barcode but no image counts. DEMO_ARCH_INPUT numbers records with a running three-digit number.
 * A missing required value or an unknown branch is refused with an error code, and no row is
 * written.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Enter, edit and copy an archive record through an input form (formSubmit/saveInputForm, copyEntryInfo) */
class FormInputJobTest extends ScanJobBase {

	/**
	 * Rows are selected by BILLCODE and ordered by creation date, then barcode, so an original and
	 * its copy come back together.
	 */
	private static final String ROWS = "select TABUUID, BARCODE, BILLTITLE, CLASSNUMBER, LAST_UPDATE_BY_ACCOUNT from BIZ_DEMO_BILL where BILLCODE = ? order by CREATEDATE, BARCODE";

	@Test
	void entersEditsAndCopiesARecord() throws Exception {
		String billcode = code("FI");
		JSONObject out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_INPUT',data:{BILLCODE:'" + billcode + "',BILLTITLE:'录入',BILLAMOUNT:'88.5',DATAMONTH:'202403'}}");
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		Map<String, Object> row = rows(true, ROWS, billcode).get(0);
		String barcode = (String) row.get("BARCODE");
		assertEquals("2024·0001·DEMO·Y", row.get("CLASSNUMBER"));
		// The new barcode must be registered with data month 202403 from the saved record.
		assertEquals("202403", ((JSONObject) stub("/siittool/barcode/queryBarcode?barcode=" + barcode, null)).getString("datamonth"));

		// IS_UPDATE '1' with the existing TABUUID and barcode turns the save into an edit of that
		// row.
		out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_INPUT',data:{IS_UPDATE:'1',TABUUID:'" + row.get("TABUUID") + "',BARCODE:'" + barcode
				+ "',BRANCHCODE:'0001',BILLCODE:'" + billcode + "',BILLTITLE:'改过',DATAMONTH:'202403'}}");
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		// The edit must reach both databases and record tester as last updater in each.
		for (boolean arct : new boolean[]{false, true}) {
			assertEquals("改过|tester", rows(arct, ROWS, billcode).get(0).get("BILLTITLE") + "|" + rows(arct, ROWS, billcode).get(0).get("LAST_UPDATE_BY_ACCOUNT"));
		}

		// IMAGECOUNT and SCAN_IMAGE_COUNT are sent as 4 so the zero counts checked below show they
		// are not copied.
		out = send("/web/formSubmit/copyEntryInfo", "{sourcekey:'DEMO_INPUT',data:[{TABUUID:'" + row.get("TABUUID") + "',BARCODE:'" + barcode + "',BILLCODE:'"
				+ billcode + "',BILLTITLE:'改过',DATAMONTH:'202403',IMAGECOUNT:4,SCAN_IMAGE_COUNT:4}]}");
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		List<Map<String, Object>> copies = rows(false, ROWS, billcode);
		assertEquals(2, copies.size());
		// Creation dates may tie, so the copy is picked as whichever row's barcode differs from
		// the original.
		String copy = copies.get(0).get("BARCODE").equals(barcode) ? (String) copies.get(1).get("BARCODE") : (String) copies.get(0).get("BARCODE");
		assertTrue(!copy.equals(barcode) && copy.startsWith("DEMO"), copy);
		assertNotNull(stub("/siittool/barcode/queryBarcode?barcode=" + copy, null));
		// the copy has no images of its own
		assertEquals("0|0", one(false, "select concat_ws('|', IMAGECOUNT, SCAN_IMAGE_COUNT) from BIZ_DEMO_BILL where BARCODE = ?", copy));
	}

	@Test
	void numbersRecordsByTheArchiveRule() throws Exception {
		String title = code("FA");
		// Two saves with the same title and month 203107 must get consecutive numbers.
		for (int i = 0; i < 2; i++) {
			JSONObject out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_ARCH_INPUT',data:{BILLTITLE:'" + title + "',DATAMONTH:'203107'}}");
			assertTrue(out.getBooleanValue("status"), out.toJSONString());
		}
		List<Map<String, Object>> rows = rows(false, "select CLASSNUMBER, BARCODE, DUETIME, TABUUID from BIZ_DEMO_BILL where BILLTITLE = ? order by CLASSNUMBER", title);
		String first = (String) rows.get(0).get("CLASSNUMBER"), second = (String) rows.get(1).get("CLASSNUMBER");
		// The class number must be 2031-DEMOA- plus three digits, and the barcode DEMOA203107 plus
		// four digits.
		assertTrue(first.matches("2031-DEMOA-\\d{3}") && rows.get(0).get("BARCODE").toString().matches("DEMOA203107\\d{4}"), first);
		// "2031-DEMOA-" is 11 characters, so substring(11) is the running number; e.g.
		// 2031-DEMOA-004 and 2031-DEMOA-005 give 4 + 1 = 5.
		assertEquals(Integer.parseInt(first.substring(11)) + 1, Integer.parseInt(second.substring(11)));
		assertNotNull(rows.get(0).get("DUETIME"));
		// an edit keeps the record's number
		JSONObject out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_ARCH_INPUT',data:{IS_UPDATE:'1',TABUUID:'" + rows.get(0).get("TABUUID")
				+ "',BARCODE:'" + rows.get(0).get("BARCODE") + "',BRANCHCODE:'0001',BILLTITLE:'" + title + "',DATAMONTH:'203107'}}");
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		assertEquals(first, one(false, "select CLASSNUMBER from BIZ_DEMO_BILL where TABUUID = ?", rows.get(0).get("TABUUID")));
	}

	@Test
	void refusesRecordsWithoutRequiredValuesOrKnownBranch() throws Exception {
		// DEMO_ARCH_INPUT without BILLTITLE fails with FRAME_00067, and the message names the
		// missing field.
		JSONObject out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_ARCH_INPUT',data:{DATAMONTH:'203107'}}");
		assertEquals("FRAME_00067", out.getString("errorCode"));
		assertTrue(out.getString("errorMessage").contains("题名"));
		String billcode = code("FI");
		// Branch 9999 is unknown, so FRAME_00070 is expected, and the count below confirms no row
		// was written.
		out = send("/web/formSubmit/saveInputForm", "{sourcekey:'DEMO_INPUT',data:{BILLCODE:'" + billcode + "',BRANCHCODE:'9999',DATAMONTH:'202403'}}");
		assertEquals("FRAME_00070", out.getString("errorCode"));
		assertEquals("0", one(false, "select count(*) from BIZ_DEMO_BILL where BILLCODE = ?", billcode));
	}
}
