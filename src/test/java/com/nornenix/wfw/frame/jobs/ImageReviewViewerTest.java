/*
 * Drives the image-review endpoints under V as a user would. Each test registers a new bill with
 * newBill, uploads small text or XML files to it with upload, and reads them back through the
 * viewer, tree, version, mark and OCR calls. The answers are cross-checked against rows read
 * through jdbc. The helpers view and viewed wrap the image query that most tests repeat: form,
 * year, month and user are fixed, and only the document level and look level vary.
 */
package com.nornenix.wfw.frame.jobs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** The image viewer (/{mode}/imgview) over files uploaded to a bill. */
class ImageReviewViewerTest extends ImageReviewTestSupport {

	/**
	 * Calls getImageByBarcode for one bill of FORM in YEAR/MONTH as user tester and returns the
	 * whole answer, so callers can read either data or errorCode; doclevel and looklevel pass
	 * through as strings such as "0" and "-1".
	 */
	private JSONObject view(String barcode, String doclevel, String looklevel) throws Exception {
		return call(get(V + "getImageByBarcode").param("formid", FORM).param("barcode", barcode).param("datayear", YEAR).param("datamonth", MONTH)
				.param("doclevel", doclevel).param("useraccount", "tester").param("looklevel", looklevel));
	}

	/**
	 * Reduces a viewer answer to the uid of each image, in the order the server lists them; an
	 * answer without data throws here instead of yielding an empty list.
	 */
	private List<String> viewed(String barcode, String doclevel, String looklevel) throws Exception {
		return field(view(barcode, doclevel, looklevel).getJSONObject("data").getJSONArray("images"), "uid");
	}

	/** a user uploads two files and opens the viewer: bill tree, current version, both images with URLs the file server answers */
	@Test
	void viewerShowsUploadedImages() throws Exception {
		String bc = newBill("IRV", "0");
		// The second upload passes an extra annextypeCode of CONTRACT; both uids are kept to match
		// against the images the viewer returns.
		String a = upload(bc, "a.txt", "first file"), b = upload(bc, "b.txt", "second", "annextypeCode", "CONTRACT");
		JSONObject node = call(get(V + "getBarcodeList").param("formid", FORM).param("barcode", bc).param("pageIndex", "1"))
				.getJSONObject("data").getJSONObject("barcodeNode");
		// The tree node must name the bill itself, the form it belongs to and status "0".
		assertEquals(List.of(bc, FORM, "0"), List.of(node.getString("barcode"), node.getString("formtypeuuid"), node.getString("status")));
		JSONObject data = view(bc, "0", "-1").getJSONObject("data");
		assertEquals(version(bc), data.getString("versionuuid"));
		JSONArray images = data.getJSONArray("images");
		// Compared as sets, so the order in which the viewer lists the two images is not checked.
		assertEquals(Set.of(a, b), Set.copyOf(field(images, "uid")));
		JSONObject first = (JSONObject) images.stream().filter(i -> a.equals(((JSONObject) i).getString("uid"))).findFirst().get();
		// Fetching the image url through rest must return exactly the uploaded text, so the URL
		// has to be reachable, not only well formed.
		assertEquals("first file", rest.getForObject(first.getString("url"), String.class));
		// Uploads to one bill yield exactly one dated version, the same one version(bc) reports.
		assertEquals(List.of(version(bc)), field(call(get(V + "getDateVersionByBarcode").param("barcode", bc)).getJSONArray("data"), "tabuuid"));
		JSONObject size = postJson(V + "getBarcodeImageTotalSize", Map.of("barcode", bc)).getJSONObject("data");
		// count is the number of files and totalsize the sum of their bytes: "first file" is 10
		// bytes and "second" 6, so 2 files and 16 in total.
		assertEquals(List.of(2, 16L), List.of(size.getIntValue("count"), size.getLongValue("totalsize")));
	}

	/** view levels: an image above the user's level (5) is hidden, level 0 is refused, a public document shows all;
	 *  level, rotation and key page are kept in both databases, values out of range are refused */
	@Test
	void viewLevelsAndImageSettings() throws Exception {
		String bc = newBill("IRL", "0");
		String a = upload(bc, "a.txt", "level a"), b = upload(bc, "b.txt", "level b");
		// Only image a is raised to role level 8; the call must report status true.
		assertEquals(true, postJson(V + "setRoleLevel", Map.of("imageuuid", a, "datamonth", MONTH, "rolelevel", 8)).getBoolean("status"));
		// On a non-public document (doclevel 0) with look level -1, a is hidden and only b is
		// listed.
		assertEquals(List.of(b), viewed(bc, "0", "-1"));
		// Look level 8 reaches image a, so both images show.
		assertEquals(2, viewed(bc, "0", "8").size());
		// A public document (doclevel 1) shows both even at look level 0.
		assertEquals(2, viewed(bc, "1", "0").size());
		// On a non-public document, look level 0 is refused with an error code instead of an empty
		// list.
		assertEquals("FRAME_LOOKIMAGE_00002", view(bc, "0", "0").getString("errorCode"));
		// Role level 11 lies outside the accepted range and is refused, while 8 was accepted
		// above.
		assertEquals("FRAME_IMAGEREVIEW_IMAGE_ROLELEVEL_ERROR",
				postJson(V + "setRoleLevel", Map.of("imageuuid", a, "datamonth", MONTH, "rolelevel", 11)).getString("errorCode"));
		// Rotation code 4 is refused; 3 is accepted by the next call and stored as LANGLE.
		assertEquals("FRAME_IMAGEREVIEW_IMAGE_ROTATE_ERROR",
				call(post(V + "postRotate").param("imageuuid", a).param("langle", "4").param("datamonth", MONTH)).getString("errorCode"));
		call(post(V + "postRotate").param("imageuuid", a).param("langle", "3").param("datamonth", MONTH));
		postJson(V + "setKeyPage", Map.of("imageuuid", a, "datamonth", MONTH, "iskey", "1"));
		// Concatenating the three columns checks every setting in one string: rotation 3, role
		// level 8 and key page 1 give "381".
		String sql = "select concat(LANGLE, ROLELEVEL, ISKEY) from DATA_IMAGE where TABUUID = ?";
		// The same query runs once directly and once through arct, and both must read "381".
		assertEquals(List.of("381", "381"), List.of(jdbc.queryForObject(sql, String.class, a), arct(() -> jdbc.queryForObject(sql, String.class, a))));
		// An unknown image uuid is answered with a not-found error rather than ignored.
		assertEquals("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND",
				postJson(V + "setKeyPage", Map.of("imageuuid", "none", "datamonth", MONTH, "iskey", "1")).getString("errorCode"));
	}

	/** a second mark replaces the first (one pen record per image), which the image refers to */
	@Test
	void penMarks() throws Exception {
		String bc = newBill("IRP", "0");
		String a = upload(bc, "a.txt", "pen");
		// The first mark answers the uuid of the pen record it created.
		String pen = postJson(V + "postImageMark", Map.of("imageuuid", a, "pendata", "[1]")).getString("data");
		// A second mark on the same image answers that same uuid, so it overwrote the record
		// instead of adding one.
		assertEquals(pen, postJson(V + "postImageMark", Map.of("imageuuid", a, "pendata", "[2]")).getString("data"));
		JSONArray marks = call(get(V + "getImgMark").param("imageid", a).param("datamonth", MONTH)).getJSONArray("data");
		// Only the latest pen data, "[2]", is listed.
		assertEquals(List.of("[2]"), field(marks, "pendata"));
		assertEquals(pen, jdbc.queryForObject("select PENUUID from DATA_IMAGE where TABUUID = ?", String.class, a));
		// The bill has a single image, so index 0 is image a; it carries a pen record and is
		// flagged hasPen "1".
		assertEquals("1", view(bc, "1", "-1").getJSONObject("data").getJSONArray("images").getJSONObject(0).getString("hasPen"));
		// Marking an unknown image fails with status false.
		assertFalse(postJson(V + "postImageMark", Map.of("imageuuid", "none", "pendata", "[3]")).getBooleanValue("status"));
	}

	/** the tree lists bills related through DATA_MAINRELATION (kept in the default database, also for a row whose images are
	 *  only in the archive database) with their images */
	@Test
	void relatedBills() throws Exception {
		String main = newBill("IRM", "0"), child = newBill("IRC", "0");
		upload(main, "main.txt", "main");
		// Main's IS_CONFIRM_ARCHIVE is set to '0' after its upload and before the child gets its
		// file.
		jdbc.update("update BIZ_DEMO_BILL set IS_CONFIRM_ARCHIVE = '0' where BARCODE = ?", main);
		String c = upload(child, "child.txt", "child");
		// The relation row is written by hand: main and child both under FORM and MONTH in module
		// DEMO, with business ids of "R" followed by each barcode and reference type contract.
		jdbc.update("insert into DATA_MAINRELATION (TABUUID, MAINBUSSUUID, MAINFORMUUID, MAINMODULE, MAINPERIODVAL, CHILDBUSSUUID, CHILDFORMUUID, "
				+ "CHILDMODULE, CHILDPERIODVAL, REFTPE) values (?, ?, ?, 'DEMO', ?, ?, ?, 'DEMO', ?, 'contract')", "REL" + main, "R" + main, FORM, MONTH, "R" + child, FORM, MONTH);
		JSONObject data = call(get(V + "getImageAndRelByBarcode").param("formid", FORM).param("barcode", main).param("datayear", YEAR)
				.param("datamonth", MONTH).param("doclevel", "0").param("useraccount", "tester").param("looklevel", "-1")).getJSONObject("data");
		// The first relation must be the child bill, listing exactly the child's uploaded image.
		JSONObject rel = data.getJSONArray("relations").getJSONObject(0);
		assertEquals(List.of(child, List.of(c)), List.of(rel.getString("barcode"), field(rel.getJSONArray("images"), "uid")));
		// getImagesList for the main bill answers the file names of the main bill and its related
		// bill.
		List<String> all = field(call(get(V + "getImagesList").param("formtypeuuid", FORM).param("barcode", main).param("datayear", YEAR)
				.param("datamonth", MONTH).param("modulename", "DEMO")).getJSONArray("data"), "name");
		// Order is checked: main's file comes before the child's.
		assertEquals(List.of("main.txt", "child.txt"), all);
	}

	/** comparing two versions lists by MD5 the files added to and removed from the newer one */
	@Test
	void versionComparison() throws Exception {
		String bc = newBill("IRCMP", "0");
		upload(bc, "a.txt", "same");
		String v1 = version(bc);
		// The bill's VERSIONUUID is cleared before the next uploads, after which version(bc) is
		// read as the newer version to compare with v1.
		jdbc.update("update BIZ_DEMO_BILL set VERSIONUUID = null where BARCODE = ?", bc);
		// Same name and content as in v1, hence the same MD5, so this file must count as neither
		// added nor removed.
		upload(bc, "a.txt", "same");
		String added = upload(bc, "c.txt", "new one");
		JSONObject data = call(post(V + "getImageComprasion").param("barcode", bc).param("oldversionid", v1).param("newversionid", version(bc))
				.param("doclevel", "1").param("useraccount", "tester").param("looklevel", "-1")).getJSONObject("data");
		// Only c.txt is new, and nothing from v1 is missing.
		assertEquals(List.of(List.of(added), List.of()), List.of(field(data.getJSONArray("addimages"), "uid"), field(data.getJSONArray("delimages"), "uid")));
		// An old version id that does not exist is refused with an error code.
		assertEquals("FRAME_IMAGEREVIEW_VERSION_NOTEXIST", call(post(V + "getImageComprasion").param("barcode", bc).param("oldversionid", "none")
				.param("newversionid", v1).param("doclevel", "1").param("useraccount", "tester").param("looklevel", "-1")).getString("errorCode"));
	}

	/** an uploaded XML file read as a node tree; the OCR results of an uploaded invoice read for the image */
	@Test
	void xbrlTreeAndOcrResults() throws Exception {
		String bc = newBill("IRX", "0");
		// The XML has root Voucher with children Invoice, which holds Code 0110, and Seller.
		String xml = upload(bc, "v.xml", "<Voucher><Invoice><Code>0110</Code></Invoice><Seller>ACME</Seller></Voucher>");
		JSONObject root = postJson(V + "findXbrlNodeTrees", Map.of("imageuuid", xml, "datamonth", MONTH)).getJSONObject("data").getJSONObject("nodes");
		assertEquals("Voucher", root.getString("nodeName"));
		JSONObject invoice = root.getJSONArray("childList").getJSONObject(0);
		// Invoice is the first child; its own first child, Code, carries 0110 as nodeValue.
		assertEquals(List.of("Invoice", "Code", "0110"), List.of(invoice.getString("nodeName"),
				invoice.getJSONArray("childList").getJSONObject(0).getString("nodeName"), invoice.getJSONArray("childList").getJSONObject(0).getString("nodeValue")));
		// A new invoice number per run; for a non-negative nanoTime it lies between 10000000 and
		// 99999999, eight digits.
		String number = String.valueOf(10000000 + System.nanoTime() % 90000000);
		String pdf = upload(bc, "inv.pdf", "%PDF-1.4\n% 发票代码: 011002400222 发票号码: " + number
				+ " 开票日期: 2024年02月01日 合计金额: 55.00 校验码: 11112222333344445555\n%%EOF\n", "isocr", "1");
		// The request parameter is spelled imgeuuid.
		JSONArray ocr = call(post(V + "getImageAllOcrResult").param("imgeuuid", pdf)).getJSONObject("data").getJSONArray("ocrinfo");
		// Exactly one OCR entry is expected, and it names bill bc.
		assertEquals(List.of(bc), field(ocr, "barcode"));
		// The number written into the PDF must come back in mainareas_2 of the first result.
		assertEquals(number, ocr.getJSONObject(0).getJSONObject("result").getJSONArray("results").getJSONObject(0).getString("mainareas_2"));
	}
}
