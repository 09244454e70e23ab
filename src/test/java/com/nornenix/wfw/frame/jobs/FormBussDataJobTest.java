/*
 * Reads one started demo bill back through the dataForm and data endpoints: the main columns and
 * child forms, the child layout, a paged child-row query, the bill row itself and its print data.
 * The layout from findChildDataList supplies the sqlkey that queryviewChildData needs, so those
 * two calls must run in that order. A second test checks table and column look-ups by name in the
 * siitframe schema, and a refused look-up for an unknown table.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A bill's business data (detail, child rows, print data) and the table look-up */
class FormBussDataJobTest extends ScanJobBase {

	@Test
	void readsABillsBusinessData() throws Exception {
		String barcode = startedBill("FB");
		String tabuuid = one(false, "select TABUUID from BIZ_DEMO_BILL where BARCODE = ?", barcode);
		JSONObject detail = call(get("/web/dataForm/queryBussInfo").param("barcode", barcode)).getJSONObject("data");
		// Each main column is flattened to "source key=value" so containsAll can check several
		// fields in any order.
		List<String> cols = new ArrayList<>();
		for (Object c : detail.getJSONArray("maincols")) {
			cols.add(((JSONObject) c).getString("colnamesourcekey") + "=" + ((JSONObject) c).getString("colsvalue"));
		}
		assertTrue(cols.containsAll(List.of("FORM_DEMO_BILLCODE=ERP-" + barcode, "BASE_BRANCH_BRANCHNAME=总部", "FORM_DEMO_FORMTYPEUUID=FORM_DEMO_BILL",
				"FORM_DEMO_FLOWSTATUS=siitform.formformtype.flowstatus.val1")), cols.toString());
		assertEquals("FT_DEMO_DETAIL", detail.getJSONArray("childform").getJSONObject(0).getString("childuuid"));

		// The layout's sqlkey is passed on to the child-data query below.
		JSONObject layout = send("/web/dataForm/findChildDataList", "{childuuid:'FT_DEMO_DETAIL',sourcekey:'DEMO_DETAIL_VIEW'}").getJSONObject("data");
		// The child form's first two columns must be ITEMNAME then ITEMAMOUNT, in that order.
		assertEquals("ITEMNAME,ITEMAMOUNT", layout.getJSONArray("collist").getJSONObject(0).getString("datacol") + ","
				+ layout.getJSONArray("collist").getJSONObject(1).getString("datacol"));
		JSONObject page = send("/web/dataForm/queryviewChildData", "{currPage:1,pageSize:1,model:{sqlkey:'" + layout.getString("sqlkey") + "',tabuuid:'"
				+ tabuuid + "',barcode:'" + barcode + "'}}").getJSONObject("data");
		// With pageSize 1 and two child rows this gives totalNum 2, totalPage 2 (2 / 1) and one
		// item on the page.
		assertEquals("2|2|1", page.getString("totalNum") + "|" + page.getString("totalPage") + "|" + page.getJSONArray("items").size());

		assertEquals("差旅报销", send("/web/dataForm/findBussInfo", "{barcode:'" + barcode + "'}").getJSONObject("data").getString("BILLTITLE"));
		// The bill is found by barcode, form type and period, and the reply must carry the same
		// TABUUID read above.
		assertEquals(tabuuid, send("/web/data/queryFormInfo", "{barcode:'" + barcode + "',formtypeuuid:'FT_DEMO_BILL',datayear:'2024',datamonth:'202405'}")
				.getJSONObject("data").getString("TABUUID"));

		JSONObject print = send("/web/dataForm/findBussPrintInfo", "{viewSourceKey:'DEMO_PRINT_VIEW',uuids:['" + tabuuid + "'],partitionValue:['202405']}")
				.getJSONObject("data").getJSONArray("details").getJSONObject(0);
		JSONObject main = print.getJSONArray("maincols").getJSONObject(0);
		assertEquals(barcode + "|SCANSTATUS_0|ERP-" + barcode, print.getString("barcode") + "|" + main.getString("SCANSTATUS") + "|" + main.getString("BILLCODE"));
		// The child amounts are listed in row order; spaces are stripped so the list reads
		// [56.0,200.4].
		assertEquals("[56.0,200.4]", print.getJSONArray("childform").getJSONObject(0).getJSONArray("childcollist").stream()
				.map(r -> ((JSONObject) r).getString("ITEMAMOUNT")).toList().toString().replace(" ", ""));
	}

	@Test
	void looksUpTablesOfItsOwnSchema() throws Exception {
		JSONArray tables = call(get("/web/dataForm/findTableExist").param("tableName", "BIZ_DEMO_BILL")).getJSONArray("data");
		// Exactly one table of that name is expected, in the siitframe schema.
		assertEquals("1:siitframe", tables.size() + ":" + tables.getJSONObject(0).getString("TABLE_SCHEMA"));
		JSONArray cols = call(get("/web/dataForm/findTableColumn").param("tableName", "BIZ_DEMO_DETAIL")).getJSONArray("data");
		// Columns come back in table order, so the whole list is compared as one string.
		assertEquals("[TABUUID, PRIMARYUUID, DATAYEAR, DATAMONTH, ITEMNAME, ITEMAMOUNT]", cols.stream().map(c -> ((JSONObject) c).getString("COLUMN_NAME")).toList().toString());
		assertFalse(call(get("/web/dataForm/findTableExist").param("tableName", "NO_SUCH_TABLE")).getBooleanValue("status"));
	}
}
