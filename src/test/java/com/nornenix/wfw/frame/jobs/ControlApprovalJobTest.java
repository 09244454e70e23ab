/*
 * Drives the archive-return approval and the information-entry counter through the controller
 * endpoints, with a stub workflow engine that calls back into this running server. A bill is
 * entered and returned from the archive twice, and only one process relation may open. The test
 * then approves it and follows the engine's callback into both schemas, while a second bill is
 * rejected and must stay unchanged. The information test posts a search entry and a view entry,
 * then checks that resending an entry raises its count instead of adding a row.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.nornenix.wfw.frame.utils.JbpmUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

/** Archive return and its approval through the workflow engine; information entries */
class ControlApprovalJobTest extends ControlJobBase {

	@LocalServerPort
	private int port;

	@Autowired
	private JbpmUtils jbpmUtils;

	/**
	 * Posts to the stub engine directly, outside MockMvc, and parses its JSON answer. The approval
	 * test reads preStepId from the data array while the process runs, and errorCode once it has
	 * finished.
	 */
	private JSONObject engine(String processId) {
		return JSON.parseObject(new RestTemplate().postForObject(stub + "/siitjbpm/getStepItem?processId=" + processId, null, String.class));
	}

	/** a bill of the demo form returned from the archive (batchFileReturn): the selection to approve it with */
	private Map<String, Object> returned(String title) throws Exception {
		Map<String, Object> row = bill(title);
		String tabuuid = (String) row.get("TABUUID");
		Map<String, Object> selection = Map.of("FORMTYPEUUID", FORM, "TABUUID", tabuuid, "BRANCHCODE", "0001", "DATAYEAR", "2024",
				"DATAMONTH", "202403", "BARCODE", row.get("BARCODE"));
		// The same selection is sent twice on purpose. The caller expects exactly one process
		// relation afterwards, so the second return must not start another process.
		assertEquals(true, send("/web/control/batchFileReturn", Map.of("multipleSelection", List.of(selection))).getBoolean("status"));
		assertEquals(true, send("/web/control/batchFileReturn", Map.of("multipleSelection", List.of(selection))).getBoolean("status"));
		// The answer holds the keys that doFileApproval needs for a selection, including the
		// process key fileReturn, rather than the period and barcode columns sent to the return.
		return Map.of("FORMTYPEUUID", FORM, "TABUUID", tabuuid, "BRANCHCODE", "0001", "PROCESSKEY", "fileReturn");
	}

	/** the process row in siitarct and the bill in both schemas, as [ISEND, FLOWSTATUS, IS_CONFIRM_ARCHIVE, FLOWSTATUS in the default schema] */
	private List<Object> outcome(String tabuuid) {
		// Builds a fixed layout: ISEND from the process relation, then the two bill columns in the
		// order the assertions rely on, then one FLOWSTATUS for each matching default-schema row.
		// A bill missing from the default schema therefore makes the list one shorter.
		List<Object> found = new ArrayList<>(List.of(rows(true, "select ISEND from DATA_PROCESS_RELATION where BUSSUUID = ?", tabuuid).get(0).get("ISEND")));
		found.addAll(rows(true, "select FLOWSTATUS, IS_CONFIRM_ARCHIVE from BIZ_DEMO_BILL where TABUUID = ?", tabuuid).get(0).values());
		rows(false, "select FLOWSTATUS from BIZ_DEMO_BILL where TABUUID = ?", tabuuid).forEach(r -> found.add(r.get("FLOWSTATUS")));
		return found;
	}

	@Test
	void returnStartsTheProcessOnceAndApprovalEndsIt() throws Exception {
		// the engine calls back this running program
		ReflectionTestUtils.setField(jbpmUtils, "servicePath", "http://localhost:" + port);
		Map<String, Object> approved = returned("CTLF-" + UUID.randomUUID());
		String tabuuid = (String) approved.get("TABUUID");

		List<Map<String, Object>> relations = rows(true, "select * from DATA_PROCESS_RELATION where BUSSUUID = ?", tabuuid);
		assertEquals(1, relations.size()); // one open process per record
		// ISEND 0 means the process is still open, and CREATEBY must be the test user who sent the
		// return.
		assertEquals(List.of("fileReturn", "0", "tester"), List.of(relations.get(0).get("PROCESSKEY"), relations.get(0).get("ISEND"),
				relations.get(0).get("CREATEBY")));
		Object confirmed = rows(true, "select IS_CONFIRM_ARCHIVE from BIZ_DEMO_BILL where TABUUID = ?", tabuuid).get(0).get("IS_CONFIRM_ARCHIVE");
		// Before approval the process is open and FLOWSTATUS is 2 in both schemas.
		// IS_CONFIRM_ARCHIVE is taken as the return left it, since only its later value is
		// asserted.
		assertEquals(Arrays.asList("0", "2", confirmed, "2"), outcome(tabuuid));
		Map<String, Object> query = Map.of("TABUUID", tabuuid, "FORMTYPEUUID", FORM, "PROCESSKEY", "fileReturn");
		String processId = send("/web/control/queryFileProcess", query).getString("data");
		// queryFileProcess must find the same process id that the relation row stored.
		assertEquals(relations.get(0).get("PROCESSID"), processId);
		// submitted past the application to the reviewer's node, whose only way out is the end
		assertEquals("audit", engine(processId).getJSONArray("data").getJSONObject(0).getString("preStepId"));

		// In this test, result 0 approves and result 1 rejects.
		JSONObject approve = new JSONObject().fluentPut("result", "0").fluentPut("remark", "同意").fluentPut("multipleSelection", List.of(approved));
		assertEquals(true, send("/web/control/doFileApproval", approve).getBoolean("status"));
		assertEquals("JBPM_002", engine(processId).getString("errorCode")); // finished
		// Exactly one operation log for the approval carries this bill's id in its request
		// parameters.
		assertEquals(1, operlogs("/web/control/doFileApproval", tabuuid));
		// the engine's callback closed the process and returned the bill: gone from the default schema
		assertEquals(List.of("1", "1", "0"), outcome(tabuuid));

		// a rejection ends the process abnormally: no callback, nothing changes
		Map<String, Object> rejected = returned("CTLR-" + UUID.randomUUID());
		// The snapshot taken before rejecting lets the check compare against whatever the return
		// left, not against fixed values.
		List<Object> before = outcome((String) rejected.get("TABUUID"));
		JSONObject reject = new JSONObject().fluentPut("result", "1").fluentPut("remark", "不同意").fluentPut("multipleSelection", List.of(rejected));
		assertEquals(true, send("/web/control/doFileApproval", reject).getBoolean("status"));
		assertEquals(before, outcome((String) rejected.get("TABUUID")));
	}

	@Test
	void infoEntriesAreCountedPerUserDayFormTypeAndContent() throws Exception {
		String word = "CTLI-" + UUID.randomUUID(), barcode = "CTLI-" + UUID.randomUUID();
		// One search entry is keyed by its text and one view entry by a barcode. Both come from
		// the same user on the same day for the same form.
		List<Map<String, String>> entries = List.of(Map.of("formuuid", FORM, "opertype", "1", "infocontent", word, "moduletype", "search"),
				Map.of("formuuid", FORM, "opertype", "2", "bussuuid", "B-" + barcode, "barcode", barcode, "moduletype", "view"));
		assertEquals(true, send("/web/control/saveOrUpdateInfo", entries).getBoolean("status"));
		// Resending only the search entry must raise its OPERNUM to 2 rather than add a row. The
		// view entry, sent once, stays at 1.
		send("/web/control/saveOrUpdateInfo", entries.subList(0, 1));
		// CREATEUSER tester shows that the entry is stored under the requesting user.
		assertEquals(List.of(Map.of("OPERNUM", 2, "CREATEUSER", "tester")), rows(false,
				"select OPERNUM, CREATEUSER from DATA_INFOMANAGEMENT where INFOCONTENT = ?", word));
		assertEquals(List.of(Map.of("OPERNUM", 1, "OPERTYPE", "2")), rows(false,
				"select OPERNUM, OPERTYPE from DATA_INFOMANAGEMENT where BARCODE = ?", barcode));
	}
}
