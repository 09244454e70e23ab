package com.nornenix.wfw.frame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DynamicContextHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import javax.sql.DataSource;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Base of the job tests: the whole program as it starts (MariaDB and the stand-in of stubs/ up, see README),
 * requests sent as the signed-in seeded user.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class JobTestBase {

	/** login token of the seeded user of the stand-in (stubs/src/main/resources/seed/base.json) */
	protected static final String TOKEN = "STUB-TOKEN-TESTER-0001";
	/** form type, bill and file server seeded in the stand-in and in stubs/data */
	protected static final String FORM = "FT_DEMO_BILL";
	protected static final String BARCODE = "DEMO202401000001";

	@Autowired
	protected MockMvc mvc;

	@Autowired
	private DataSource dataSource;

	/** address of the stand-in of stubs/ */
	@Value("${stub.uri}")
	protected String stub;

	/** sends the request as the seeded user and answers the body as JSON (the BizOutput envelope) */
	protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		// Every request carries the seeded user's token, so the calls pass the login check.
		MvcResult result = mvc.perform(request.header("Authorization", TOKEN)).andReturn();
		return JSONObject.parseObject(result.getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/** posts the body as JSON (a String is sent as the JSON it holds) */
	protected JSONObject send(String url, Object body) throws Exception {
		// A String body is parsed first; without that, toJSONString would send it as one quoted
		// JSON string rather than the object it holds.
		return call(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body instanceof String ? JSON.parse((String) body) : body)));
	}

	/** work on the default schema, or on siitarct */
	protected <T> T on(boolean arct, Function<JdbcTemplate, T> work) {
		// Only siitarct is pushed; with arct false the work runs on whatever schema is already
		// selected.
		if (arct) {
			DynamicContextHolder.push("siitarct");
		}
		try {
			// The template is made and used inside the push, so its queries run while siitarct is
			// selected.
			return work.apply(new JdbcTemplate(dataSource));
		} finally {
			// Popped in finally, so a failing query does not leave siitarct selected for later
			// calls.
			if (arct) {
				DynamicContextHolder.poll();
			}
		}
	}

	/**
	 * Every matching row of the chosen schema, as column-name maps.
	 */
	protected List<Map<String, Object>> rows(boolean arct, String sql, Object... args) {
		return on(arct, jdbc -> jdbc.queryForList(sql, args));
	}
}
