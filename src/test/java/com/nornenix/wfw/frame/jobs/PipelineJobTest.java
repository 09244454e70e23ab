/*
 * Exercises the request pipeline from the outside. Most requests run through mvc via send, json
 * and call. The upload-limit check instead writes raw HTTP to the running server on port, since
 * the limit has to be hit from the declared length before any body is read. One test each covers
 * the root echo, signed-ticket logins, refusals with their language and logging, and errors that
 * the global handler turns into JSON answers. The refusal log entries are read back from the
 * service at stub, keyed by request URL.
 */
package com.nornenix.wfw.frame.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;
import org.springframework.util.unit.DataSize;
import org.springframework.web.client.RestTemplate;

/** The root echo and the request pipeline (SiitApiFilter, APIInterceptor, LogRequestError, GlobalExceptionHandler) */
class PipelineJobTest extends JobTestBase {

	/**
	 * An endpoint that answers a PNG once the caller is logged in, so success is easy to tell
	 * apart from a JSON error.
	 */
	private static final String SHOW = "/web/barcodeImage/showBarcode";

	/**
	 * The configured ignored URLs; the root endpoint must echo this exact value.
	 */
	@Value("${ignoreurls}")
	private String ignoreurls;

	/**
	 * Port of the running server, used only for the raw socket upload.
	 */
	@LocalServerPort
	private int port;

	/**
	 * Runs the request through mvc and returns the raw response, so status and content type stay
	 * checkable.
	 */
	private MockHttpServletResponse send(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	/**
	 * Reads the body as UTF-8, which the Chinese error messages need.
	 */
	private static JSONObject json(MockHttpServletResponse r) throws Exception {
		return JSON.parseObject(r.getContentAsString(UTF_8));
	}

	@Test
	void rootIsAnIgnoredUrlAndAnswersTheSetting() throws Exception {
		MockHttpServletResponse r = send(post("/"));
		assertEquals(200, r.getStatus());
		assertEquals(ignoreurls, r.getContentAsString(UTF_8));
	}

	@Test
	void ticketSignsUriTokenAndRequestId() throws Exception {
		String id = UUID.randomUUID().toString();
		// The ticket is the hex MD5 of "WEBROOT", the request URI, the token and the request id,
		// concatenated in that order.
		String ticket = DigestUtils.md5DigestAsHex(("WEBROOT" + SHOW + TOKEN + id).getBytes(UTF_8));
		// signed caller: logged in through findLoginByUUIDRID
		assertTrue(send(signed(id, ticket).header("SIIT-RequestTime", "20240115120000")).getContentType().startsWith("image/png"));
		// signed caller without SIIT-RequestTime: the signed login refuses, its error is answered
		assertEquals("BASE_LOGIN_002", json(send(signed(id, ticket))).getString("errorCode"));
		// ticket of another request id: not signed, plain login by the token
		String other = DigestUtils.md5DigestAsHex(("WEBROOT" + SHOW + TOKEN + id + "0").getBytes(UTF_8));
		// Hashing the id with an appended "0" gives a ticket that does not match, so the request
		// falls back to the token login and still gets the image.
		assertTrue(send(signed(id, other)).getContentType().startsWith("image/png"));
	}

	/**
	 * Each signed request carries the token, request id, ticket and a fixed time ticket "TT";
	 * callers add SIIT-RequestTime themselves when needed.
	 */
	private static MockHttpServletRequestBuilder signed(String id, String ticket) {
		return get(SHOW).param("barcode", "X1").header("Authorization", TOKEN).header("SIIT-RequestID", id)
				.header("SIIT-RequestTicket", ticket).header("SIIT-RequestTimeTicket", "TT");
	}

	@Test
	void refusalIsAnsweredInTheLanguageAskedAndAnUnsignedOneIsLogged() throws Exception {
		// a signed-in request first on this thread: SiitApiFilter must clear its user afterwards
		assertTrue(mvc.perform(get(SHOW).param("barcode", "X2").header("Authorization", TOKEN)).andReturn()
				.getResponse().getContentType().startsWith("image/png"));
		// A random path that is unique to this run, so the log query below finds only this test's
		// entries.
		String url = "/web" + UUID.randomUUID().toString().replace("-", "") + "/barcodeImage/showBarcode";
		String id = UUID.randomUUID().toString();
		// No Authorization header, English requested, and a known request id to look up in the
		// log.
		JSONObject en = json(send(get(url).header("Language", "en_US").header("SIIT-RequestID", id)));
		assertEquals("SYS_00001", en.getString("errorCode"));
		assertTrue(en.getString("errorMessage").startsWith("Logon is invalid"), en.getString("errorMessage"));
		// no Language header: back to zh_CN
		assertTrue(json(send(get(url))).getString("errorMessage").startsWith("尊敬的用户"));
		// a wrong token is refused too, but only requests without any token are logged as unauthorised
		assertEquals("SYS_00001", json(send(get(url).header("Authorization", "NO-SUCH-TOKEN"))).getString("errorCode"));

		// Log entries are read back from the service at stub, filtered by the request URL.
		JSONArray logs = JSON.parseObject(new RestTemplate().getForObject(stub + "/base/baseOperlogAPI/queryOperlog?requrl={u}",
				String.class, url)).getJSONArray("data");
		// Two entries: the English request and the default-language one, both without a token; the
		// wrong-token request is not among them.
		assertEquals(2, logs.size());
		// The first entry is the English request, identified by its request id; its account is
		// recorded as OperUser.
		JSONObject log = logs.getJSONObject(0);
		assertEquals("非授权访问", log.getString("opertype"));
		assertEquals(id, log.getString("requestuuid"));
		assertEquals("OperUser", log.getString("useraccount"));
	}

	@Test
	void errorsAreAnsweredByTheGlobalHandler(@Value("${spring.servlet.multipart.max-file-size}") String fileLimit,
			@Value("${spring.servlet.multipart.max-request-size}") DataSize requestLimit) throws Exception {
		// A truncated JSON body cannot be parsed and is answered as FRAME_SYS_002.
		assertEquals("FRAME_SYS_002", call(post("/web/dataBrach/saveObj").contentType(MediaType.APPLICATION_JSON)
				.content("{\"useruuid\":")).getString("errorCode"));

		// an upload declaring more than the limit, to the real server: refused from its length, so a few bytes are sent
		try (Socket s = new Socket("localhost", port)) {
			String b = "uploadlimit";
			// Content-Length claims one byte more than max-request-size, while only the multipart
			// head and a few PDF bytes are actually written.
			s.getOutputStream().write(("POST /web/attachment/upload HTTP/1.1\r\nHost: localhost\r\nAuthorization: " + TOKEN
					+ "\r\nContent-Type: multipart/form-data; boundary=" + b + "\r\nContent-Length: " + (requestLimit.toBytes() + 1)
					+ "\r\n\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"chunk\"; filename=\"a.pdf\"\r\n\r\n%PDF-1.4\n")
					.getBytes(UTF_8));
			// Bounds the wait so that a server still reading the body fails the test after 60
			// seconds instead of hanging it.
			s.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
			String line = in.readLine();
			// The HTTP status is 200; the refusal travels in the JSON body.
			assertTrue(line.contains(" 200"), line);
			// Skips the status and header lines up to the first line beginning with {, which is
			// the JSON body.
			while (line != null && !line.startsWith("{")) {
				line = in.readLine();
			}
			JSONObject biz = JSON.parseObject(line);
			assertEquals("FRAME_SYS_005", biz.getString("errorCode"));
			// The message is the configured max-file-size text, not the request limit that was
			// exceeded.
			assertEquals(fileLimit, biz.getString("errorMessage"));
		}
	}
}
