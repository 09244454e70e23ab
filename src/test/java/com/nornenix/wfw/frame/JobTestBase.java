package com.nornenix.wfw.frame;

import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.nio.charset.StandardCharsets;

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

	/** sends the request as the seeded user and answers the body as JSON (the BizOutput envelope) */
	protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		MvcResult result = mvc.perform(request.header("Authorization", TOKEN)).andReturn();
		return JSONObject.parseObject(result.getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
