package com.nornenix.wfw.frame.jobs;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;

import java.util.Map;
import java.util.UUID;


import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/** Support of the Attachment job tests: bills of their own, uploads as the user sends them, rows of both schemas */
abstract class AttachmentJobBase extends JobTestBase {

	/** the form of the stand-in that allows PDF/OFD only, two files a bill, under 1 MB (seed/form.json) */
	static final String STRICT = "FT_DEMO_STRICT";



	/** a new bill of the form (period 202402): registered in the stand-in's barcode registry, business row in both schemas */
	String bill(String form) {
		// "ATT" plus 12 upper-case hex characters of a random UUID, so every test works on bills
		// of its own.
		String barcode = "ATT" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
		// Registered first, then the business row is written in both schemas.
		new RestTemplate().postForObject(stub + "/siittool/barcode/saveNewBill", JSON.parseObject("{publicbarcodes:[{barcode:'" + barcode
				+ "',formtypeuuid:'" + form + "',datayear:'2024',datamonth:'202402',modulename:'DEMO'}]}"), String.class);
		// Same row in the default schema and siitarct: TABUUID "T" plus the barcode, SCANSTATUS
		// '0', no images.
		for (boolean arct : new boolean[]{false, true}) {
			update(arct, "insert into BIZ_DEMO_BILL (TABUUID, BARCODE, DATAYEAR, DATAMONTH, FORMTYPEUUID, SCANSTATUS, FLOWSTATUS, IMAGECOUNT,"
					+ " BRANCHCODE, SOURCESYS, IS_CONFIRM_ARCHIVE) values (?, ?, '2024', '202402', ?, '0', '1', 0, '0001', 'ERP', '1')",
					"T" + barcode, barcode, form);
		}
		return barcode;
	}

	void update(boolean arct, String sql, Object... args) {
		on(arct, jdbc -> jdbc.update(sql, args));
	}

	Map<String, Object> row(boolean arct, String sql, Object... args) {
		// The first row; with no match get(0) throws IndexOutOfBoundsException.
		return rows(arct, sql, args).get(0);
	}

	/** one chunk of a file (index of total) as the upload page sends it; params: further name, value pairs */
	JSONObject chunk(String barcode, String name, byte[] part, int index, int total, String hash, long size, String... params) throws Exception {
		// The part is sent under the field name "chunk".
		MockMultipartHttpServletRequestBuilder r = multipart("/web/attachment/upload").file(new MockMultipartFile("chunk", name, null, part));
		// index counts from 0 up to total - 1; fileSize is the whole file's size, not the part's.
		r.param("barcode", barcode).param("useraccount", "tester").param("datasource", "WEB").param("index", String.valueOf(index))
				.param("total", String.valueOf(total)).param("filename", name).param("fileHash", hash).param("fileSize", String.valueOf(size));
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return call(r);
	}

	/** a whole file in one chunk */
	JSONObject upload(String barcode, String name, byte[] file, String... params) throws Exception {
		// A random hash per call, so each upload starts fresh instead of joining chunks of
		// another.
		return chunk(barcode, name, file, 0, 1, UUID.randomUUID().toString(), file.length, params);
	}
}
