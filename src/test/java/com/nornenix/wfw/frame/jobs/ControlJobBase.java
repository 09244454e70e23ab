package com.nornenix.wfw.frame.jobs;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;


import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/** Support of the Control and ExportBatch job tests: bills made through the program, the two schemas, the stand-in */
abstract class ControlJobBase extends JobTestBase {

	/** the list view of the demo form in the stand-in (seed/form.json) */
	static final String LIST = "DEMO_BILL_LIST";



	int update(String sql, Object... args) {
		// The flag is fixed to false, so these writes go to the default schema only.
		return on(false, jdbc -> jdbc.update(sql, args));
	}

	JSONObject stubGet(String path) {
		return JSON.parseObject(new RestTemplate().getForObject(stub + path, String.class));
	}

	/** the operation logs the stand-in received for the URL whose request parameters hold the text */
	long operlogs(String url, String text) {
		// reqparam holds the request parameters in Base64. It is decoded as UTF-8 and matched by
		// substring, so the text must be unique (a random UUID) or other tests' logs are counted
		// too.
		return stubGet("/base/baseOperlogAPI/queryOperlog?requrl=" + url).getJSONArray("data").stream()
				.filter(l -> new String(Base64.getDecoder().decode(((JSONObject) l).getString("reqparam")), StandardCharsets.UTF_8).contains(text)).count();
	}

	/** a bill of the demo form entered through the input form; answers its business row */
	Map<String, Object> bill(String title) throws Exception {
		// The random bill code is the only handle used to find the row again; the save response is
		// not read.
		String code = "CTL-" + UUID.randomUUID();
		send("/web/formSubmit/saveInputForm", new JSONObject().fluentPut("sourcekey", "DEMO_INPUT")
				.fluentPut("data", Map.of("BILLCODE", code, "BILLTITLE", title, "DATAMONTH", "202403", "BILLAMOUNT", "5")));
		return rows(false, "select * from BIZ_DEMO_BILL where BILLCODE = ?", code).get(0);
	}

	/** uploads a small PNG to the bill (annex type optional); answers the image id */
	String upload(String barcode, String name, String annex) throws Exception {
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
		MockMultipartHttpServletRequestBuilder r = multipart("/web/attachment/upload").file(new MockMultipartFile("chunk", name, "image/png", png));
		// One chunk, index 0 of total 1, so the upload finishes in a single request. Every call
		// sends the same bytes, so the fileHash is made random each time.
		r.param("barcode", barcode).param("useraccount", "tester").param("datasource", "web").param("index", "0").param("total", "1")
				.param("filename", name).param("fileHash", UUID.randomUUID().toString()).param("fileSize", String.valueOf(png.length))
				.param("typeflag", "BT_DEMO_MAIN");
		// annextypeCode is sent only when given; without it the image sits loose under the record.
		return call(annex == null ? r : r.param("annextypeCode", annex)).getJSONObject("data").getString("uid");
	}

	/** a page of the demo list, filtered by the model */
	JSONObject list(int page, int size, String sort, Map<String, Object> model) throws Exception {
		JSONObject p = new JSONObject().fluentPut("currPage", page).fluentPut("pageSize", size).fluentPut("sqlKey", LIST)
				.fluentPut("selControl", LIST).fluentPut("sourcekey", LIST).fluentPut("version", "1").fluentPut("querysort", sort);
		return send("/web/control/getData", p.fluentPut("model", model)).getJSONObject("data");
	}
}
