package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

/** Jobs 15, 16: archive return and its approval through the workflow engine; information entries */
class ControlApprovalJobTest extends ControlJobBase {

	private JSONObject engine(String processId) {
		return JSON.parseObject(new RestTemplate().postForObject(stub + "/siitjbpm/getStepItem?processId=" + processId, null, String.class));
	}

	@Test
	void returnStartsTheProcessOnceAndApprovalEndsIt() throws Exception {
		Map<String, Object> row = bill("H11F-" + UUID.randomUUID());
		String tabuuid = (String) row.get("TABUUID");
		Map<String, Object> selection = Map.of("FORMTYPEUUID", FORM, "TABUUID", tabuuid, "BRANCHCODE", "0001", "DATAYEAR", "2024",
				"DATAMONTH", "202403", "BARCODE", row.get("BARCODE"));
		assertEquals(true, send("/web/control/batchFileReturn", Map.of("multipleSelection", List.of(selection))).getBoolean("status"));
		assertEquals(true, send("/web/control/batchFileReturn", Map.of("multipleSelection", List.of(selection))).getBoolean("status"));

		List<Map<String, Object>> relations = rows(true, "select * from DATA_PROCESS_RELATION where BUSSUUID = ?", tabuuid);
		assertEquals(1, relations.size()); // one open process per record
		assertEquals(List.of("fileReturn", "0", "tester"), List.of(relations.get(0).get("PROCESSKEY"), relations.get(0).get("ISEND"),
				relations.get(0).get("CREATEBY")));
		for (boolean arct : new boolean[] {false, true}) {
			assertEquals("2", rows(arct, "select FLOWSTATUS from BIZ_DEMO_BILL where TABUUID = ?", tabuuid).get(0).get("FLOWSTATUS"));
		}
		Map<String, Object> query = Map.of("TABUUID", tabuuid, "FORMTYPEUUID", FORM, "PROCESSKEY", "fileReturn");
		String processId = send("/web/control/queryFileProcess", query).getString("data");
		assertEquals(relations.get(0).get("PROCESSID"), processId);
		// submitted past the application to the reviewer's node, whose only way out is the end
		assertEquals("audit", engine(processId).getJSONArray("data").getJSONObject(0).getString("preStepId"));

		JSONObject approve = new JSONObject().fluentPut("result", "0").fluentPut("remark", "同意")
				.fluentPut("multipleSelection", List.of(Map.of("FORMTYPEUUID", FORM, "TABUUID", tabuuid, "BRANCHCODE", "0001", "PROCESSKEY", "fileReturn")));
		assertEquals(true, send("/web/control/doFileApproval", approve).getBoolean("status"));
		assertEquals("JBPM_002", engine(processId).getString("errorCode")); // finished
		assertEquals(1, operlogs("/web/control/doFileApproval", tabuuid));
	}

	@Test
	void infoEntriesAreCountedPerUserDayFormTypeAndContent() throws Exception {
		String word = "H11I-" + UUID.randomUUID(), barcode = "H11I-" + UUID.randomUUID();
		List<Map<String, String>> entries = List.of(Map.of("formuuid", FORM, "opertype", "1", "infocontent", word, "moduletype", "search"),
				Map.of("formuuid", FORM, "opertype", "2", "bussuuid", "B-" + barcode, "barcode", barcode, "moduletype", "view"));
		assertEquals(true, send("/web/control/saveOrUpdateInfo", entries).getBoolean("status"));
		send("/web/control/saveOrUpdateInfo", entries.subList(0, 1));
		assertEquals(List.of(Map.of("OPERNUM", 2, "CREATEUSER", "tester")), rows(false,
				"select OPERNUM, CREATEUSER from DATA_INFOMANAGEMENT where INFOCONTENT = ?", word));
		assertEquals(List.of(Map.of("OPERNUM", 1, "OPERTYPE", "2")), rows(false,
				"select OPERNUM, OPERTYPE from DATA_INFOMANAGEMENT where BARCODE = ?", barcode));
	}
}
