/*
 * Checks, through the web API and direct SQL, how a user's data-branch rows in data_databranch are
 * kept. The first test expects saveObj to add or update one branch per user and branch uuid when
 * optype is "1", remove it on "2", and leave rows alone otherwise. The test reads each result back
 * through branches as sorted "uuid=code" strings. The second test seeds a row created one day
 * earlier, so synRoleBranch treats the list as stale and replaces it with what findDataBranchCode
 * returns. It then checks that a second call on the same day changes nothing.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** A user's data-branch rights in data_databranch */
class DataBranchJobTest extends JobTestBase {

	@Autowired
	private DataSource dataSource;

	/**
	 * Renders each row as "BRANCHUUID=BRANCHCODE" ordered by branch uuid, so assertions compare a
	 * plain list; a user with no rows gives an empty list.
	 */
	private List<String> branches(String user) {
		return new JdbcTemplate(dataSource).queryForList("select concat(BRANCHUUID, '=', BRANCHCODE) from data_databranch"
				+ " where USERUUID = ? order by BRANCHUUID", String.class, user);
	}

	/**
	 * Posts one change to saveObj and returns its reply, whose status the first test checks.
	 */
	private JSONObject saveObj(String user, String branch, String code, String optype) throws Exception {
		JSONObject p = new JSONObject().fluentPut("useruuid", user).fluentPut("branchuuid", branch).fluentPut("optype", optype);
		return send("/web/dataBrach/saveObj", p.fluentPut("branchcode", code));
	}

	@Test
	void saveObjAddsUpdatesAndRemovesOneBranchOfAUser() throws Exception {
		// A random user keeps this test's rows apart from seeded or earlier rows, so the exact
		// list can be asserted.
		String user = "U-" + UUID.randomUUID();
		saveObj(user, "BR-A", "A01", "1");
		saveObj(user, "BR-B", "B01", "1");
		// Saving BR-A again with code A02 must update the existing row rather than add a second
		// one, as the following list shows.
		assertEquals(true, saveObj(user, "BR-A", "A02", "1").getBoolean("status"));
		assertEquals(List.of("BR-A=A02", "BR-B=B01"), branches(user));
		saveObj(user, "BR-B", null, "2");
		saveObj(user, "BR-A", "A03", "9"); // neither add nor remove
		assertEquals(List.of("BR-A=A02"), branches(user));
	}

	@Test
	void synRoleBranchReplacesAStaleListByTheBranchesOfBaseOncePerDay() throws Exception {
		JdbcTemplate db = new JdbcTemplate(dataSource);
		String user = "U0001"; // userkey of the seeded user
		// Deleting first makes the run repeatable; the single seeded row, dated 86 400 000 ms (24
		// hours) back, marks the last sync as an earlier day.
		db.update("delete from data_databranch where USERUUID = ?", user);
		db.update("insert into data_databranch (TABUUID, USERUUID, BRANCHUUID, BRANCHCODE, CREATETIME) values (?, ?, 'OLD', 'OLD01', ?)",
				UUID.randomUUID().toString(), user, new Timestamp(System.currentTimeMillis() - 86_400_000L));
		List<String> expected = new ArrayList<>();
		// The expected list comes from the same endpoint whose data the sync is expected to copy,
		// so the test does not depend on its contents.
		for (Object o : JSON.parseObject(new RestTemplate().postForObject(stub + "/base/databranch/findDataBranchCode", null,
				String.class)).getJSONArray("data")) {
			expected.add(((JSONObject) o).getString("branchuuid") + "=" + ((JSONObject) o).getString("branchcode"));
		}
		// Sorted so it can be compared with the ordered rows from branches.
		expected.sort(null);

		assertEquals(true, send("/web/data/synRoleBranch", new JSONObject()).getBoolean("status"));
		assertEquals(expected, branches(user));

		// synced today already: a second call leaves the rows as they are
		db.update("insert into data_databranch (TABUUID, USERUUID, BRANCHUUID, BRANCHCODE, CREATETIME) values (?, ?, 'ZZ-EXTRA', 'X', now())",
				UUID.randomUUID().toString(), user);
		send("/web/data/synRoleBranch", new JSONObject());
		expected.add("ZZ-EXTRA=X");
		assertEquals(expected, branches(user));
		// Removes the extra row so the seeded user does not carry it into later tests.
		db.update("delete from data_databranch where USERUUID = ? and BRANCHUUID = 'ZZ-EXTRA'", user);
	}
}
