/*
 * Tests batch upload, where the file name before its extension is the barcode of the bill the file
 * is filed under, together with the form's attachment type list that reports this naming rule.
 * Results are checked in DATA_IMAGE of siitarct and in BIZ_DEMO_BILL of the default schema.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/** Batch upload into a form's records, the file name naming the record */
class AttachmentBatchJobTest extends AttachmentJobBase {

	/**
	 * Every call sends the same form, source, user, data source and MAIN type. params adds
	 * alternating name, value pairs, and the file body differs for each name.
	 */
	private JSONObject batch(String name, String... params) throws Exception {
		var r = multipart("/web/attachment/batchUpload").file(new MockMultipartFile("file", name, null, ("file " + name).getBytes(StandardCharsets.UTF_8)))
				.param("formUuid", FORM).param("sourcekey", "DEMO_INPUT").param("useraccount", "tester").param("datasource", "WEB").param("typeflag", "MAIN");
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return call(r);
	}

	@Test
	void typeListTellsTheFileNameRuleAndBatchUploadFilesEachFileUnderTheBillItNames() throws Exception {
		JSONObject types = call(get("/web/attachment/getAttachmentTypeList").param("formUuid", FORM)).getJSONObject("data");
		assertEquals(List.of("XX.后缀名", "BIZ_DEMO_BILL", "FS0001"), List.of(types.getString("configrule"),
				types.getJSONObject("formInfo").getString("tablename"), types.getJSONObject("fileservice").getString("tabuuid")));
		assertEquals(List.of("INVOICE", "CONTRACT"), types.getJSONArray("typelist").stream().map(t -> ((JSONObject) t).getString("annexTypeCode")).toList());

		// Two fresh bills are used: only the first response's barcode is checked, and the second
		// only for success. Both must then have exactly one image row and a count of one by
		// tester.
		String first = bill(FORM), second = bill(FORM);
		assertEquals(first, batch(first + ".txt").getJSONObject("data").getString("barcode"));
		assertEquals(true, batch(second + ".txt").getBoolean("status"));
		for (String barcode : List.of(first, second)) {
			assertEquals(List.of(Map.of("FILENAME", barcode + ".txt")), rows(true, "select FILENAME from DATA_IMAGE where BARCODE = ?", barcode));
			Map<String, Object> buss = row(false, "select IMAGECOUNT, SCANUSER from BIZ_DEMO_BILL where BARCODE = ?", barcode);
			assertEquals(List.of(1, "tester"), List.of(buss.get("IMAGECOUNT"), buss.get("SCANUSER")));
		}
	}

	@Test
	void batchUploadRefusesANameThatNamesNoRecordAndSkipsFilledRecordsWhenAsked() throws Exception {
		assertEquals("FRAME_FILEUPLOAD_00012", batch("NO-SUCH-BILL.txt").getString("errorCode"));
		String barcode = bill(FORM);
		batch(barcode + ".txt");
		// With isIgnored set to 1, a bill that already has its file is skipped, and its
		// default-schema image rows stay at one.
		assertEquals("FRAME_FILEUPLOAD_SKIP", batch(barcode + ".txt", "isIgnored", "1").getString("errorCode"));
		assertEquals(1, rows(false, "select * from DATA_IMAGE where BARCODE = ?", barcode).size());
	}
}
