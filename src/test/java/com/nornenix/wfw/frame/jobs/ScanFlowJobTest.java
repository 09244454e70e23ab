/*
 * Pushes bills as the business system does, through saveScanFlow with bodies from flow. The rows
 * are checked in both schemas via one, and the barcode record and scan task are checked through
 * stub. One test follows a started bill through a bill-number change and a second push. The other
 * sends bodies missing the company, the bill date or a required title, and checks that each is
 * refused and leaves nothing behind.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The business system starts a scan (/scanservice/saveScanFlow) and corrects the bill number (updateBillCode) */
class ScanFlowJobTest extends ScanJobBase {

	/**
	 * Joins one row into a single '|' string, so a single assertion can compare both schemas.
	 */
	private static final String BILL = "select concat_ws('|', BILLCODE, BILLTITLE, DATAYEAR, DATAMONTH, FLOWSTATUS, BRANCHNAME, SOURCESYS) from BIZ_DEMO_BILL where BARCODE = ?";

	@Test
	void startsScanThenUpdatesTheBill() throws Exception {
		String barcode = startedBill("SF");
		// Traced from flow and startedBill: bill number ERP- plus the barcode, title 差旅报销, year
		// and month from billdate 2024-05-20, flow status 1, branch name from branchinfo and
		// source system ERP01 from safety.clientcode.
		String row = "ERP-" + barcode + "|差旅报销|2024|202405|1|总部|ERP01";
		assertEquals(List.of(row, row), List.of(one(false, BILL, barcode), one(true, BILL, barcode)));
		String tabuuid = one(false, "select TABUUID from BIZ_DEMO_BILL where BARCODE = ?", barcode);
		// startedBill sends two details, 机票 and 餐费, both stored under the bill's TABUUID in period
		// 202405.
		assertEquals("2", one(false, "select count(*) from BIZ_DEMO_DETAIL where PRIMARYUUID = ? and DATAMONTH = '202405'", tabuuid));
		// group_concat sorts the OPTYPE values, so the two queued operations compare in a fixed
		// order.
		assertEquals("LINKAGREEMENT,SYNCSCANNED", one(false, "select group_concat(OPTYPE order by OPTYPE) from DATA_WAITRELATION where BARCODE = ?", barcode));
		assertEquals("202405", ((JSONObject) stub("/siittool/barcode/queryBarcode?barcode=" + barcode, null)).getString("datamonth"));
		JSONObject task = (JSONObject) stub("/siitscan/service/getTaskByBarcode", barcode);
		assertEquals("0|DEMO|0001", task.getString("scantype") + "|" + task.getString("formcode") + "|" + task.getString("branchcode"));

		// Only the bill number changes; the form info names the table and partition model 2, and
		// the barcode info gives the period.
		JSONObject out = send("/web/scanservice/updateBillCode", "{billcode:'NEW-1',formtypeinfo:{tablename:'BIZ_DEMO_BILL',partitionModel:'2'},"
				+ "barcodeinfo:{barcode:'" + barcode + "',datayear:'2024',datamonth:'202405'}}");
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		assertEquals("NEW-1", one(true, "select BILLCODE from BIZ_DEMO_BILL where BARCODE = ?", barcode));

		// the bill is pushed again: existing row updated in both schemas, its details replaced
		out = send("/web/scanservice/saveScanFlow", flow(barcode, "0001", "1", "差旅报销(改)", "住宿:300"));
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		row = "ERP-" + barcode + "|差旅报销(改)|2024|202405|1|总部|ERP01";
		assertEquals(List.of(row, row), List.of(one(false, BILL, barcode), one(true, BILL, barcode)));
		// Only the new detail 住宿 remains, because the two details of the first push were removed.
		assertEquals("住宿", one(false, "select group_concat(ITEMNAME) from BIZ_DEMO_DETAIL where PRIMARYUUID = ?", tabuuid));
	}

	@Test
	void refusesBillsWithoutCompanyPeriodOrRequiredValue() throws Exception {
		// A new barcode that no call has registered.
		String barcode = code("SF");
		JSONObject out = send("/web/scanservice/saveScanFlow", flow(barcode, "", "1", "无机构"));
		assertEquals("FRAME_STARTFLOW_00002", out.getString("errorCode"));
		JSONObject noDate = flow(barcode, "0001", "1", "无日期");
		// Without billdate, the partition column in columns(), no period can be derived.
		noDate.getJSONObject("params").remove("billdate");
		assertEquals("FRAME_00026", send("/web/scanservice/saveScanFlow", noDate).getString("errorCode"));
		JSONObject noTitle = flow(barcode, "0001", "1", "");
		// columns() starts with TABUUID, BARCODE, BILLCODE and BILLTITLE, so index 3 is the title,
		// which is passed empty here.
		noTitle.getJSONObject("forminfo").getJSONArray("tablecolumn").getJSONObject(3).put("isNull", "1"); // BILLTITLE required
		assertEquals("FRAME_STARTFLOW_00001", send("/web/scanservice/saveScanFlow", noTitle).getString("errorCode"));
		// None of the three refusals left a bill row, a barcode record or a scan task.
		assertEquals("0", one(false, "select count(*) from BIZ_DEMO_BILL where BARCODE = ?", barcode));
		assertNull(stub("/siittool/barcode/queryBarcode?barcode=" + barcode, null));
		assertNull(stub("/siitscan/service/getTaskByBarcode", barcode));
	}
}
