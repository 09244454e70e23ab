/*
 * Sends two match files for a bill through synFileBarcode with scanmatch 1, reads them back
 * through findMatchImageByBarcode as a plain list and in viewer form, and records a compare
 * result. m1 reuses the uploaded image's save path and MD5, so it downloads with that image's
 * content and is the one paired in the viewer; m2 has a different MD5. An update for an unknown
 * match uuid must be refused.
 */
package com.nornenix.wfw.frame.jobs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Second-comparison ("match") images of a bill, synced through synfile/synFileBarcode (scanmatch=1). */
class ImageReviewMatchTest extends ImageReviewTestSupport {

	/** the match images are listed; the viewer pairs a bill image with the match image of the same MD5; a result set on one is stored */
	@Test
	void matchImages() throws Exception {
		String bc = newBill("IRMT", "0");
		String a = upload(bc, "a.txt", "to compare");
		// Each column value is turned into text with String.valueOf, so a null column would become
		// the text "null".
		Map<String, String> image = jdbc.queryForMap("select SAVEPATH, FILEMD5 from DATA_IMAGE where TABUUID = ?", a).entrySet().stream()
				.collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> String.valueOf(e.getValue())));
		// forminfo names the business table, its key column and partition model, and barinfo ties
		// the sync to this bill and period.
		JSONObject sync = new JSONObject().fluentPut("scanmatch", "1").fluentPut("datasource", "ERP")
				.fluentPut("forminfo", Map.of("tablename", "BIZ_DEMO_BILL", "partitionModel", "2", "tablecolumn", List.of(Map.of("columnname", "TABUUID"))))
				.fluentPut("barinfo", Map.of("barcode", bc, "datayear", YEAR, "datamonth", MONTH, "formtypeuuid", FORM))
				.fluentPut("list", List.of(
						Map.of("filename", "m1.txt", "fileuuid", "F1", "filesize", "10", "fileserveruuid", "FS0001", "savepath", image.get("SAVEPATH"), "ufilemd5", image.get("FILEMD5")),
						Map.of("filename", "m2.txt", "fileuuid", "F2", "filesize", "3", "fileserveruuid", "FS0001", "savepath", image.get("SAVEPATH"), "ufilemd5", "other")));
		assertTrue(postJson("/da/synfile/synFileBarcode", sync).getBooleanValue("status"));
		JSONArray matches = call(post(V + "findMatchImageByBarcode").param("barcode", bc)).getJSONArray("data");
		assertEquals(List.of("m1.txt", "m2.txt"), field(matches, "name"));
		// m1 points at the uploaded file's path, so its link returns that file's content.
		assertEquals("to compare", rest.getForObject(matches.getJSONObject(0).getString("url"), String.class));
		String m1 = matches.getJSONObject(0).getString("uid");
		// With isview 1 the viewer form is returned, and only m1, whose MD5 matches the bill
		// image, appears as a match.
		JSONObject view = call(post(V + "findMatchImageByBarcode").param("barcode", bc).param("isview", "1")).getJSONObject("data");
		assertEquals(List.of(m1), field(view.getJSONArray("images"), "matchImageUUId"));
		assertTrue(postJson(V + "updateMatchImageResult", Map.of("tabuuid", m1, "datamonth", MONTH, "matchresult", "1")).getBooleanValue("status"));
		assertEquals("1", jdbc.queryForObject("select MATCHRESULT from DATA_IMAGE_MATCH where TABUUID = ?", String.class, m1));
		// After the update m1's state is "1", while m2, which has no result, shows an empty
		// string.
		assertEquals(List.of("1", ""), field(call(post(V + "findMatchImageByBarcode").param("barcode", bc)).getJSONArray("data"), "state"));
		// An unknown tabuuid must be refused with FRAME_00001.
		JSONObject unknown = postJson(V + "updateMatchImageResult", Map.of("tabuuid", "none", "datamonth", MONTH, "matchresult", "1"));
		assertEquals(List.of(false, "FRAME_00001"), List.of(unknown.getBooleanValue("status"), unknown.getString("errorCode")));
	}
}
