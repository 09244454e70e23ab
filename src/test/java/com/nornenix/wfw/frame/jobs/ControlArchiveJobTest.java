/*
 * Exercises the image-browsing endpoints of the control API on bills entered through the program.
 * One test uploads a loose image and two typed images, reads the record's image tree and counts
 * the images through the list view. It then reorders the tree, checks the stored order in both
 * schemas and asks for an issuer XBRL file. The other test reads an archived record's tree, the
 * seeded audit's tree, the upload link and the test user's watermark text.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Image trees of records and audits, image lists, reordering, XBRL check, upload link, watermark */
class ControlArchiveJobTest extends ControlJobBase {

	/**
	 * Posts the form key as sourcekey together with the given model, and returns the data array.
	 * Both tree endpoints take this same body.
	 */
	private JSONArray tree(String url, Map<String, Object> model) throws Exception {
		return send(url, new JSONObject().fluentPut("sourcekey", FORM).fluentPut("model", model)).getJSONArray("data");
	}

	@Test
	void browseTheImagesOfARecordAndReorderThem() throws Exception {
		String title = "CTLA-" + UUID.randomUUID();
		Map<String, Object> row = bill(title);
		String barcode = (String) row.get("BARCODE"), tabuuid = (String) row.get("TABUUID");
		// inv1 is uploaded before inv2, and the annex node is expected to list them in that order.
		String loose = upload(barcode, "loose.png", null), inv1 = upload(barcode, "inv1.png", "INVOICE"), inv2 = upload(barcode, "inv2.png", "INVOICE");

		// the record node: the loose image, then the annex-type node 发票 holding its two images
		JSONObject node = tree("/web/control/queryImageNodeList", Map.of("TABUUID", tabuuid)).getJSONObject(0);
		// QZ0001 is checked as the first entry of the record node's archivalStamp.
		assertEquals(List.of(barcode, FORM, "QZ0001"), List.of(node.getString("barcode"), node.getString("formid"), node.getJSONArray("archivalStamp").getString(0)));
		JSONArray kids = node.getJSONArray("childList");
		// The loose image sits directly under the record, ahead of the annex-type nodes, with
		// isAnnextype 0 and the record's TABUUID as its parent.
		assertEquals(List.of(loose, "0", tabuuid), List.of(kids.getJSONObject(0).getString("tabuuid"), kids.getJSONObject(0).getString("isAnnextype"), kids.getJSONObject(0).getString("nodePid")));
		JSONObject annex = kids.getJSONObject(1);
		assertEquals(List.of("发票", "INVOICE", "1"), List.of(annex.getString("nodeName"), annex.getString("nodeCode"), annex.getString("isAnnextype")));
		assertEquals(inv1, annex.getJSONArray("childList").getJSONObject(0).getString("tabuuid"));
		assertEquals(inv2, annex.getJSONArray("childList").getJSONObject(1).getString("tabuuid"));

		JSONObject byList = new JSONObject().fluentPut("sqlKey", LIST).fluentPut("selControl", LIST).fluentPut("sourcekey", LIST)
				.fluentPut("version", "1").fluentPut("model", Map.of("BILLTITLE", title));
		// Both lookups, filtered by title through the list view, find the three uploads.
		assertEquals(3, send("/web/control/getImagesInfo", byList).getJSONArray("data").size());
		assertEquals(3, send("/web/control/getVoucherImage", byList).getJSONArray("data").size());

		// drop the annex type first, then inv2 before inv1, then the loose image: in both schemas
		String version = annex.getString("versionuuid");
		JSONArray order = new JSONArray();
		// The annex-type entry carries the version and the period, and the expected result puts
		// INVOICE at type index 1.
		order.add(new JSONObject().fluentPut("isAnnextype", "1").fluentPut("nodeCode", "INVOICE").fluentPut("versionuuid", version)
				.fluentPut("datamonth", "202403").fluentPut("datayear", "2024"));
		order.add(new JSONObject().fluentPut("tabuuid", inv2).fluentPut("nodePid", annex.getString("tabuuid")).fluentPut("bussid", tabuuid)
				.fluentPut("nodeCode", "INVOICE").fluentPut("showIndex", 1));
		// Each image entry names its parent node and the business id, and the loose image has no
		// node code.
		order.add(new JSONObject().fluentPut("tabuuid", loose).fluentPut("nodePid", tabuuid).fluentPut("bussid", tabuuid));
		assertEquals(true, send("/web/control/updateImageNodeSort", order).getBoolean("status"));
		// The same order must be written to both the default schema and the archive schema.
		for (boolean arct : new boolean[] {false, true}) {
			// Each value reads FILENAME=ANNEXTYPECODE/ANNEXTYPEINDEX/ANNEXTYPEFILEINDEX. For
			// example, loose.png=/0/3 means no type, type index 0 and file index 3.
			assertEquals(List.of("inv1.png=INVOICE/1/1", "inv2.png=INVOICE/1/2", "loose.png=/0/3"), rows(arct,
					"select concat(FILENAME, '=', ANNEXTYPECODE, '/', ANNEXTYPEINDEX, '/', ANNEXTYPEFILEINDEX) i from DATA_IMAGE"
							+ " where VERSIONUUID = ? order by FILENAME", version).stream().map(m -> m.get("i")).collect(java.util.stream.Collectors.toList()));
		}
		// The sort is logged once, found by inv2's id in its request parameters.
		assertEquals(1, operlogs("/web/control/updateImageNodeSort", inv2));

		// no issuer XBRL file in the version
		JSONObject xbrl = send("/web/control/queryXBRLInfoIsExists", Map.of("barcode", barcode, "datayear", "2024", "datamonth", "202403",
				"versionuuid", version)).getJSONObject("data");
		// An empty imageuuid, rather than a missing data object, signals that no file was found.
		assertEquals("", xbrl.getString("imageuuid"));
	}

	@Test
	void archivedRecordsAuditsLinksAndWatermark() throws Exception {
		Map<String, Object> row = bill("CTLB-" + UUID.randomUUID());
		String tabuuid = (String) row.get("TABUUID");
		upload((String) row.get("BARCODE"), "a.png", null);
		// an archived record is shown as a relation of its own form, images read from the default schema
		JSONObject node = tree("/web/control/queryImageNodeList", Map.of("TABUUID", tabuuid, "isArchive", "1")).getJSONObject(0);
		assertEquals(FORM, node.getString("formid"));
		// The node name is prefixed with the relation label and the form's name, and only the one
		// uploaded image is listed under it.
		assertTrue(node.getString("nodeName").startsWith("(关联-演示单据)"), node.getString("nodeName"));
		assertEquals(1, node.getJSONArray("childList").size());

		// the seeded audit: its book, holding the seeded record
		JSONObject book = tree("/web/control/queryAuditImageNodeList", Map.of("auditUuid", "AUDIT_DEMO_0001")).getJSONObject(0);
		assertEquals("DEMO-2024-0001", book.getString("nodeName"));
		// The book's first child is the seeded record BARCODE.
		assertEquals(BARCODE, book.getJSONArray("childList").getJSONObject(0).getString("barcode"));

		JSONObject link = send("/web/control/getUploadAddress", Map.of("BARCODE", BARCODE)).getJSONObject("data");
		// The link must carry the barcode and the requesting user's account as query parameters.
		assertTrue(link.getString("url").contains("barcode=" + BARCODE + "&useraccount=tester"), link.toString());
		// The watermark text is tab-separated, with the user name, the organisation and the
		// account in its first three fields.
		String[] mark = call(get("/web/control/getWaterMark")).getString("data").split("\t");
		assertEquals(List.of("测试用户", "总部", "tester"), List.of(mark[0], mark[1], mark[2]));
	}
}
