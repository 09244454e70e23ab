/*
 * Exercises the image download endpoints under V for one bill at a time. It uploads small text
 * files as images, requests download URLs or ZIPs, and fetches the files back over REST from the
 * file server to compare their contents. The tests cover role-level hiding, watermark and table
 * parameters in URLs, downloads recorded against a borrow application, and filtering by version
 * and annex type.
 */
package com.nornenix.wfw.frame.jobs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** Image downloads (/{mode}/imgview): single, original, by version or annex type, the whole bill. */
class ImageReviewDownloadTest extends ImageReviewTestSupport {

	/**
	 * Builds a bulk-download request that addresses a bill by form type, barcode, month and year,
	 * with confirmed archive and blank watermark and table settings.
	 */
	private MockHttpServletRequestBuilder bulk(String what, String barcode) {
		return get(V + what).param("formType", FORM).param("barcode", barcode).param("datamonth", MONTH).param("datayear", YEAR)
				.param("isConfirmArchive", "1").param("watermark", "").param("tablecontent", "").param("colwidth", "");
	}

	/**
	 * Requests one image's download URL; an empty borrow id means the download is not made under a
	 * borrow application.
	 */
	private JSONObject imageUrl(String image, String watermark, String borrow) throws Exception {
		return call(get(V + "getImgDownloadUrl").param("imgeuuid", image).param("datamonth", MONTH).param("isConfirmArchive", "1")
				.param("watermark", watermark).param("borrowuuid", borrow));
	}

	/** a user downloads one image (with the watermark settings) and the whole bill as one ZIP without the image above
	 *  the user's level (5); the file server gives the stored files */
	@Test
	void downloadImageAndWholeBill() throws Exception {
		String bc = newBill("IRD", "0");
		String a = upload(bc, "a.txt", "alpha");
		upload(bc, "b.txt", "bravo!");
		String hidden = upload(bc, "c.txt", "above the user's level");
		// Raising c.txt to level 8 is what keeps it out of both the size count and the ZIP below.
		postJson(V + "setRoleLevel", Map.of("imageuuid", hidden, "datamonth", MONTH, "rolelevel", 8));
		String url = imageUrl(a, "tester", "").getString("data");
		// The URL is expected to carry the watermark flag, the given text and a font size of 20.
		assertTrue(url.contains("&hasWater=1&waterMarkContent=tester&WATER_FONTSIZE=20"), url);
		assertEquals("alpha", rest.getForObject(url, String.class));
		JSONObject size = call(bulk("getBulkOrderDownloadSize", bc)).getJSONObject("data");
		// Two visible files total 11 bytes, which is "alpha" (5) plus "bravo!" (6); c.txt is left
		// out.
		assertEquals(List.of(2, 11L), List.of(size.getIntValue("count"), size.getLongValue("totalsize")));
		// The ZIP is read from the raw response, and the token is sent on this request only.
		MvcResult zip = mvc.perform(bulk("getBulkOrderDownloadUrl", bc).header("Authorization", TOKEN)).andReturn();
		assertEquals("attachment;filename=" + bc + ".zip", zip.getResponse().getHeader("Content-Disposition"));
		Map<String, String> files = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getResponse().getContentAsByteArray()))) {
			// Each entry is read to its end before the next one is requested, until getNextEntry
			// returns null.
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(Map.of("a.txt", "alpha", "b.txt", "bravo!"), files);
	}

	/** a download under a borrow application is recorded with it at the borrow service; an unknown application refuses it */
	@Test
	void borrowDownloads() throws Exception {
		String bc = newBill("IRB", "0");
		String a = upload(bc, "a.txt", "borrowed");
		// A known borrow id lets the URL request succeed and records the download at the borrow
		// service.
		assertTrue(imageUrl(a, "", "BORROW_DEMO_0001").getBooleanValue("status"));
		JSONArray downs = JSONObject.parseObject(rest.getForObject(stub + "/borrow/apply/queryBorrowDetail?borrowUuid=BORROW_DEMO_0001", String.class))
				.getJSONArray("data").getJSONObject(0).getJSONArray("downs");
		// The recorded download must name both the image and the requesting account, tester.
		assertTrue(downs.stream().anyMatch(d -> a.equals(((JSONObject) d).getString("imageuuid")) && "tester".equals(((JSONObject) d).getString("useraccount"))));
		JSONObject refused = imageUrl(a, "", "NO_SUCH_BORROW");
		// An unknown borrow id gives status false and the error code BORROW_001.
		assertEquals(List.of(false, "BORROW_001"), List.of(refused.getBooleanValue("status"), refused.getString("errorCode")));
	}

	/** by version, by annex type, the original with the stamped table; the bill download without a version on its row takes the latest */
	@Test
	void byVersionAnnexTypeAndOriginal() throws Exception {
		String bc = newBill("IRA", "0");
		upload(bc, "a.txt", "plain");
		String c = upload(bc, "c.txt", "contract", "annextypeCode", "CONTRACT");
		String v = version(bc);
		// Both uploads belong to the bill's current version, so the barcode endpoint returns two
		// URLs.
		assertEquals(2, call(get(V + "getImgDownloadUrlByBarcode").param("versionUuid", v).param("datamonth", MONTH).param("datayear", YEAR)
				.param("isConfirmArchive", "1")).getJSONArray("data").size());
		// The annex-type filter narrows the same version to the single contract image; this call
		// passes isConfirmArchive 0.
		JSONArray contracts = call(get(V + "getImgDownloadUrlByVersionUuid").param("versionUuid", v).param("datamonth", MONTH).param("datayear", YEAR)
				.param("isConfirmArchive", "0").param("annextypeCode", "CONTRACT")).getJSONArray("data");
		assertEquals(List.of(c), field(contracts, "uid"));
		// Each entry's url points at the file server and returns the stored content.
		assertEquals("contract", rest.getForObject(contracts.getJSONObject(0).getString("url"), String.class));
		String original = call(get(V + "getOriginalImgDownloadUrl").param("imgeuuid", c).param("datamonth", MONTH).param("isConfirmArchive", "1")
				.param("tablecontent", "归档").param("colwidth", "80")).getString("data");
		// The table text must reach the end of the URL percent-encoded, followed by the column
		// width.
		assertTrue(original.endsWith("&tablecontent=%E5%BD%92%E6%A1%A3&colwidth=80"), original);
		// Clearing the version on the bill row makes the bulk download fall back to a version it
		// chooses itself.
		jdbc.update("update BIZ_DEMO_BILL set VERSIONUUID = null where BARCODE = ?", bc);
		// The count is still 2, so the fallback found the same version's two images.
		assertEquals(2, call(bulk("getBulkOrderDownloadSize", bc)).getJSONObject("data").getIntValue("count"));
	}
}
