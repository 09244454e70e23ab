/*
 * Checks the batch delete of records into the recycle bin. A deleted bill, its image and its
 * version must leave both schemas. What remains is a parent bin entry for the record, a child
 * entry for the image, stored inserts that restore them and a barcode release, after which the
 * stub barcode service no longer knows the barcode. Records marked archived, or with status 2,
 * must be refused with an error code and left in place.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Deleting records moves them, their images and version into the recycle bin */
class ControlRecycleBinJobTest extends ControlJobBase {

	/**
	 * Returns the first row listed for a title, as the list view shows it. The delete is then sent
	 * this exact object.
	 */
	private JSONObject listed(String title) throws Exception {
		return list(1, 10, null, Map.of("BILLTITLE", title)).getJSONArray("items").getJSONObject(0);
	}

	/**
	 * The count is cast to Long, the type the rows helper yields here for count(*).
	 */
	private long count(boolean arct, String table, String col, Object val) {
		return (Long) rows(arct, "select count(*) n from " + table + " where " + col + " = ?", val).get(0).get("n");
	}

	@Test
	void deleteBatchInfoMovesTheRecordAndItsImagesIntoTheRecycleBin() throws Exception {
		String title = "CTLR-" + UUID.randomUUID();
		Map<String, Object> row = bill(title);
		String barcode = (String) row.get("BARCODE"), tabuuid = (String) row.get("TABUUID");
		String image = upload(barcode, "r.png", null);
		JSONObject selected = listed(title);

		JSONObject r = send("/web/control/deleteBatchInfo", Map.of("multipleSelection", List.of(selected)));
		assertEquals(true, r.getBoolean("status"), r.toString());
		// Both schemas are checked, since deletion must clear the default copy and the archive
		// copy.
		for (boolean arct : new boolean[] {false, true}) {
			assertEquals(0, count(arct, "BIZ_DEMO_BILL", "TABUUID", tabuuid));
			assertEquals(0, count(arct, "DATA_IMAGE", "BARCODE", barcode));
			assertEquals(0, count(arct, "DATA_VERSION", "BUSSID", tabuuid));
		}
		// DELTYPE 2 marks the record entry and DELTYPE 1 the image entry.
		Map<String, Object> parent = rows(false, "select * from DATA_RECYCLEBIN where BUSSUUID = ? and DELTYPE = '2'", tabuuid).get(0);
		assertEquals(List.of(barcode, FORM, "U0001"), List.of(parent.get("SHOWNAME"), parent.get("FORMUUID"), parent.get("USERUUID")));
		Map<String, Object> child = rows(false, "select * from DATA_RECYCLEBIN where BUSSUUID = ? and DELTYPE = '1'", tabuuid).get(0);
		// The image entry points to the record entry through PID.
		assertEquals(List.of(image, "r.png", parent.get("TABUUID")), List.of(child.get("TABUUID"), child.get("SHOWNAME"), child.get("PID")));

		// what restores them: the row as listed, the image and version rows as stored, the released barcode
		List<Map<String, Object>> sqls = rows(false, "select * from DATA_RECYCLEBIN_SQL where RECYCLEUUID in (?, ?) order by INSERTSQL",
				parent.get("TABUUID"), image);
		// Ordered by the INSERTSQL text, the four rows are the bill, image and version inserts,
		// with PUBLIC_BARCODE sorting last.
		assertEquals(4, sqls.size());
		assertTrue(((String) sqls.get(0).get("INSERTSQL")).startsWith("INSERT INTO BIZ_DEMO_BILL ("));
		// The record's restore parameters must equal the listed row that was sent to the delete.
		assertEquals(selected, JSON.parseObject((String) sqls.get(0).get("INSERTSQLPARAM")));
		assertTrue(((String) sqls.get(1).get("INSERTSQL")).startsWith("INSERT INTO DATA_IMAGE ("));
		assertEquals("r.png", JSON.parseObject((String) sqls.get(1).get("INSERTSQLPARAM")).getString("FILENAME"));
		assertTrue(((String) sqls.get(2).get("INSERTSQL")).startsWith("INSERT INTO DATA_VERSION ("));
		assertEquals(barcode, JSON.parseObject((String) sqls.get(3).get("INSERTSQLPARAM")).getString("barcode"));
		// The fourth row is a barcode-release marker rather than SQL, and its parameters hold the
		// barcode.
		assertEquals("PUBLIC_BARCODE", sqls.get(3).get("INSERTSQL"));
		// the shown columns: name, form, the form's recycle-bin columns, creation time
		assertEquals("SHOWNAME,FORMNAME,BARCODE,BILLCODE,BILLTITLE,DATAMONTH,CREATETIME", rows(false,
				"select group_concat(SHOWKEY order by SHOWINDEX) k from DATA_RECYCLEBIN_ALT where RECYCLEUUID = ?", parent.get("TABUUID")).get(0).get("k"));
		// After deletion the stub barcode service returns no data for the barcode.
		assertNull(stubGet("/siittool/barcode/queryBarcode?barcode=" + barcode).get("data"));
		assertEquals(1, operlogs("/web/control/deleteBatchInfo", tabuuid));
	}

	@Test
	void archivedOrStatusLockedRecordsAreNotDeleted() throws Exception {
		String title = "CTLS-" + UUID.randomUUID();
		String tabuuid = (String) bill(title).get("TABUUID");
		// Each lock is merged into the listed row, so the refusal is decided from the values in
		// the sent selection.
		for (Map<String, String> lock : List.of(Map.of("IS_ARCHIVE", "1"), Map.of("STATUS", "2"))) {
			JSONObject selected = listed(title).fluentPutAll(lock);
			JSONObject r = send("/web/control/deleteBatchInfo", Map.of("multipleSelection", List.of(selected)));
			// Both locks give the same error code.
			assertEquals("FRAME_FrameControlLovApi_00004", r.getString("errorCode"));
		}
		// The bill stays in both schemas, and nothing enters the recycle bin.
		assertEquals(1, count(false, "BIZ_DEMO_BILL", "TABUUID", tabuuid));
		assertEquals(1, count(true, "BIZ_DEMO_BILL", "TABUUID", tabuuid));
		assertEquals(0, count(false, "DATA_RECYCLEBIN", "BUSSUUID", tabuuid));
	}
}
