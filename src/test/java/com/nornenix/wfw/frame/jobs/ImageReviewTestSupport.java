/*
 * Lets the image tests create demo bills and attach files to them. newBill registers a barcode
 * with the barcode service at `stub`, then inserts the business row through both. both runs the
 * work in the default database and again under arct, which switches the datasource to siitarct for
 * the call. upload posts one file as a single chunk to attachment/upload and returns the new
 * image's uid. The remaining members are small request and query helpers.
 */
package com.nornenix.wfw.frame.jobs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DynamicContextHolder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Bills of the demo form with files uploaded through attachment/upload, for the image viewer, download and archive tests. */
abstract class ImageReviewTestSupport extends JobTestBase {

	/**
	 * Period and path prefix shared by every bill and request of the image tests.
	 */
	static final String YEAR = "2024", MONTH = "202403", V = "/da/imgview/";

	@Autowired
	protected JdbcTemplate jdbc;
	/**
	 * Plain RestTemplate for reading links and the service at `stub` over real HTTP, outside
	 * MockMvc.
	 */
	protected final RestTemplate rest = new RestTemplate();

	/** a new bill: its barcode registered at the stand-in, its business row (images kept in both databases) in both */
	protected String newBill(String prefix, String scanstatus) {
		// nanoTime after the prefix gives each call a new barcode suffix.
		String barcode = prefix + System.nanoTime();
		JSONObject bar = new JSONObject().fluentPut("barcode", barcode).fluentPut("datayear", YEAR).fluentPut("datamonth", MONTH)
				.fluentPut("formtypeuuid", FORM).fluentPut("modulename", "DEMO");
		rest.postForObject(stub + "/siittool/barcode/saveNewBill", Map.of("publicbarcodes", List.of(bar)), String.class);
		// TABUUID is "R" plus the barcode, so the same key is used in both databases.
		both(() -> jdbc.update("INSERT INTO BIZ_DEMO_BILL (TABUUID, BARCODE, DATAYEAR, DATAMONTH, FORMTYPEUUID, SCANSTATUS, BRANCHCODE, "
				+ "BRANCHNAME, IS_CONFIRM_ARCHIVE) VALUES (?, ?, ?, ?, ?, ?, '0001', '总部', '1')", "R" + barcode, barcode, YEAR, MONTH, FORM, scanstatus));
		return barcode;
	}

	/** runs in the default database, then in the archive database siitarct */
	protected void both(Runnable work) {
		work.run();
		// The lambda returns null only to fit Supplier.
		arct(() -> {
			work.run();
			return null;
		});
	}

	protected <T> T arct(Supplier<T> work) {
		// push and poll must pair; poll runs in finally so the switch to siitarct does not outlast
		// the call, even when the work throws.
		DynamicContextHolder.push("siitarct");
		try {
			return work.get();
		} finally {
			DynamicContextHolder.poll();
		}
	}

	/** uploads one file to the bill as the user does (one chunk); answers the new image's uuid */
	protected String upload(String barcode, String name, String content, String... params) throws Exception {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		MockMultipartHttpServletRequestBuilder req = multipart("/da/attachment/upload").file(new MockMultipartFile("chunk", name, null, bytes));
		// index 0 of total 1 makes the file one complete chunk; the fileHash includes nanoTime so
		// each upload gets its own hash.
		req.param("barcode", barcode).param("useraccount", "tester").param("datasource", "1").param("index", "0").param("total", "1")
				.param("filename", name).param("fileHash", barcode + name + System.nanoTime()).param("fileSize", String.valueOf(bytes.length));
		// Extra params are read in pairs as name then value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		JSONObject out = call(req);
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		return out.getJSONObject("data").getString("uid");
	}

	protected JSONObject postJson(String url, Object body) throws Exception {
		return call(json(post(url), body));
	}

	protected static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder req, Object body) {
		return req.contentType(MediaType.APPLICATION_JSON).content(com.alibaba.fastjson.JSON.toJSONString(body));
	}

	/**
	 * Collects one string field from each object in the array, in array order.
	 */
	protected static List<String> field(JSONArray items, String name) {
		return items.stream().map(o -> ((JSONObject) o).getString(name)).collect(Collectors.toList());
	}

	protected String version(String barcode) {
		return jdbc.queryForObject("select VERSIONUUID from BIZ_DEMO_BILL where BARCODE = ?", String.class, barcode);
	}
}
