/*
 * Drives the control endpoints through MockMvc against real bills. The tests check a LOV config,
 * pages of a form's list filtered by title, date range or month, the Excel export of the same
 * filter, and a native page query run directly in a transaction. Each test creates bills under a
 * fresh random title, so every count it asserts covers only its own rows.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** LOV configs, a page of a form's list with a filter, its Excel export */
class ControlListJobTest extends ControlJobBase {

	@Autowired
	private BaseNativeSqlRepository<?, ?> baseNativeSqlRepository;
	@Autowired
	private PlatformTransactionManager transactionManager;

	@Test
	void lovConfigListPageAndExcelOfTheSameRows() throws Exception {
		// The LOV config is fetched by key, and the test requires that its query SQL is not sent
		// to the client.
		JSONObject lov = call(get("/web/control/findSelControl").param("controlkey", "DEMO_BILL_LOV")).getJSONObject("data");
		assertFalse(lov.containsKey("querysql"));
		assertEquals("单据标题", stubGet("/base/i18n/queryLovI18n").getJSONObject("data").getString("LOV_DEMO_BILL_BILLTITLE"));
		assertEquals(true, call(get("/web/control/selectData")).getBoolean("status"));

		String title = "CTLL-" + UUID.randomUUID();
		Map<String, Object> row = bill(title);
		// list takes the page number, the page size, an order and the filter model; null here
		// leaves the order to the server.
		JSONObject page = list(1, 10, null, Map.of("BILLTITLE", title));
		// Exactly one row is expected because the title was generated just above and is not shared
		// with any other bill.
		assertEquals(1, page.getIntValue("totalNum"));
		assertEquals(row.get("BARCODE"), page.getJSONArray("items").getJSONObject(0).getString("BARCODE"));

		// The export is given the same list key as both sqlKey and sourcekey, together with the
		// same filter, so its rows should match the page above.
		byte[] xls = mvc.perform(post("/web/control/expexcel").header("Authorization", TOKEN).contentType(MediaType.APPLICATION_JSON)
				.content(new JSONObject().fluentPut("sqlKey", LIST).fluentPut("sourcekey", LIST).fluentPut("version", "1")
						.fluentPut("model", Map.of("BILLTITLE", title)).toJSONString()))
				.andReturn().getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// titles of the view's shown columns, the remark row, one row per bill; statuses shown by their names
		assertEquals("[条码, 单据编号, 单据标题, 金额, 账期, 扫描状态]", cells(sheet, 0).toString());
		// getLastRowNum is zero-based: row 0 holds the titles, row 1 the remark and row 2 the one
		// bill, so 2 means exactly one data row.
		assertEquals(2, sheet.getLastRowNum());
		// bill() is expected to store an amount of 5, which HSSF prints as "5.0", and a month of
		// 202403.
		assertEquals(List.of(row.get("BARCODE"), row.get("BILLCODE"), title, "5.0", "202403", "未扫描"), cells(sheet, 2));
	}

	@Test
	void pagesAreCutInTheRequestedOrderAndDateRangesFilter() throws Exception {
		String title = "CTLP-" + UUID.randomUUID();
		List<String> barcodes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			barcodes.add((String) bill(title).get("BARCODE"));
		}
		Map<String, Object> model = Map.of("BILLTITLE", title);
		// Three rows at two per page give totalPage 2, with two rows on page 1 and one on page 2;
		// "BARCODE-" asks for barcode order.
		JSONObject first = list(1, 2, "BARCODE-", model), last = list(2, 2, "BARCODE-", model);
		assertEquals(3, first.getIntValue("totalNum"));
		assertEquals(2, first.getIntValue("totalPage"));
		List<String> seen = barcodes(first.getJSONArray("items"));
		seen.addAll(barcodes(last.getJSONArray("items")));
		// Matching the joined pages to the reverse-sorted barcodes shows the order is descending
		// and that the pages neither overlap nor skip a row.
		barcodes.sort(java.util.Comparator.reverseOrder());
		assertEquals(barcodes, seen);

		String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
		// The range from yesterday to today includes rows created during this test, while one
		// ending yesterday excludes them.
		assertEquals(3, list(1, 10, null, Map.of("BILLTITLE", title, "CREATEDATE", List.of(yesterday, today))).getIntValue("totalNum"));
		assertEquals(0, list(1, 10, null, Map.of("BILLTITLE", title, "CREATEDATE", List.of("2001-01-01", yesterday))).getIntValue("totalNum"));
		// The bills carry month 202403, so filtering by 202402 must find none.
		assertEquals(0, list(1, 10, null, Map.of("BILLTITLE", title, "DATAMONTH", "202402")).getIntValue("totalNum"));

		// a quoted text in a page's SQL is kept as written
		String lower = "ctlq-" + UUID.randomUUID(), where = " from BIZ_DEMO_BILL where BILLTITLE = '" + lower + "'";
		bill(lower);
		// The lambda cannot throw checked exceptions, so any failure from the repository is
		// rethrown wrapped.
		PageView<?> page = new TransactionTemplate(transactionManager).execute(s -> {
			try {
				// The arguments are the page SQL, the count SQL, no parameters, page 1 and a page
				// size of 10.
				return baseNativeSqlRepository.getMapPageBySql("select BARCODE" + where, "select count(*)" + where, null, 1, 10);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The lower-case title is unique, so the row is found only if the literal reaches the
		// database unchanged.
		assertEquals(1, page.getItems().size());
	}

	private static List<String> barcodes(JSONArray items) {
		List<String> out = new ArrayList<>();
		items.forEach(o -> out.add(((JSONObject) o).getString("BARCODE")));
		return out;
	}

	/**
	 * Reads a sheet row's cells in order as their display text, which covers both the title row
	 * and data rows.
	 */
	private static List<String> cells(HSSFSheet sheet, int row) {
		List<String> out = new ArrayList<>();
		sheet.getRow(row).forEach(c -> out.add(c.toString()));
		return out;
	}
}
