/*
 * Drives the attachment endpoints of one bill through MockMvc as the seeded user and checks the
 * effects in the database. The tests cover upload, listing and type counts, single and zipped
 * download, delete into the recycle bin, registering a file already on the file server, moving an
 * image to another annex type, upload limits and duplicates, and chunked uploads. Each test makes
 * its own bills with bill() and selects rows by their barcodes or ids, so tests do not read each
 * other's rows.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.utils.ConfigUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/** The attachments of one bill (/{mode}/attachment/...) */
class AttachmentUploadJobTest extends AttachmentJobBase {

	@Autowired
	private ConfigUtils configUtils;

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Asks for the first page of up to ten attachments with an empty version and returns the
	 * data.attachments array; the annex code goes in the typeflag parameter.
	 */
	private JSONArray list(String barcode, String annex) throws Exception {
		return call(get("/web/attachment/list").param("count", "10").param("page", "1").param("versionid", "")
				.param("barcode", barcode).param("typeflag", annex)).getJSONObject("data").getJSONArray("attachments");
	}

	/**
	 * Uses mvc rather than call because the body is raw file bytes, not JSON. datamonth 202402
	 * matches the period that bill() registers.
	 */
	private byte[] download(String uid) throws Exception {
		return mvc.perform(get("/web/attachment/download").param("imageid", uid).param("datamonth", "202402").header("Authorization", TOKEN))
				.andReturn().getResponse().getContentAsByteArray();
	}

	@Test
	void typeListCountsTheFilesOfEachAnnexTypeAndTheFormTellsWhatMayBeUploaded() throws Exception {
		String barcode = bill(FORM);
		upload(barcode, "c1.txt", text("contract"), "annextypeCode", "CONTRACT");
		// The CONTRACT upload must raise only its own count; counts come back as strings, with 0
		// for INVOICE.
		JSONObject data = call(get("/web/attachment/type/list").param("barcode", barcode)).getJSONObject("data");
		Map<String, String> counts = new HashMap<>();
		data.getJSONArray("typelist").forEach(t -> counts.put(((JSONObject) t).getString("annexTypeCode"), ((JSONObject) t).getString("imageCount")));
		assertEquals(Map.of("INVOICE", "0", "CONTRACT", "1"), counts);
		assertEquals("FS0001", data.getJSONObject("fileservice").getString("tabuuid"));
		// A bill of the STRICT form reports its allowed types joined by a semicolon.
		JSONObject form = call(get("/web/attachment/getCanUploadFileType").param("barcode", bill(STRICT))).getJSONObject("data");
		assertEquals("PDF;OFD", form.getString("uploadFileType"));
	}

	@Test
	void uploadStoresTheFileCountsItOnTheBillAndListShowsIt() throws Exception {
		String barcode = bill(FORM);
		JSONObject first = upload(barcode, "a.txt", text("first file"), "typeflag", "MAIN", "annextypeCode", "INVOICE");
		upload(barcode, "b.txt", text("second file"), "typeflag", "MAIN", "annextypeCode", "INVOICE");
		assertEquals(true, first.getBoolean("status"));
		// Both uploads must appear in DATA_IMAGE of the default schema and of siitarct.
		for (boolean arct : new boolean[]{false, true}) {
			assertEquals(List.of("a.txt", "b.txt"), rows(arct, "select FILENAME from DATA_IMAGE where BARCODE = ? order by FILENAME", barcode)
					.stream().map(r -> r.get("FILENAME")).toList());
		}
		Map<String, Object> buss = row(false, "select * from BIZ_DEMO_BILL where BARCODE = ?", barcode);
		// Two text files give 2 for images, pages and uploaded files, and the bill's version row
		// counts 2 attachments, stored as a string.
		assertEquals(List.of(2, 2, 2), List.of(buss.get("IMAGECOUNT"), buss.get("PAGECOUNT"), buss.get("UPLOAD_FILE_COUNT")));
		assertEquals("2", row(false, "select ATTACOUNT from DATA_VERSION where TABUUID = ?", buss.get("VERSIONUUID")).get("ATTACOUNT"));

		// The INVOICE list holds both files in upload order, its first uid is that of the first
		// upload, and the CONTRACT list is empty.
		JSONArray listed = list(barcode, "INVOICE");
		assertEquals(first.getJSONObject("data").getString("uid"), listed.getJSONObject(0).getString("uid"));
		assertEquals(List.of("a.txt", "b.txt"), listed.stream().map(a -> ((JSONObject) a).getString("name")).toList());
		assertEquals(0, list(barcode, "CONTRACT").size());
	}

	@Test
	void downloadAndDownloadZipGiveTheStoredBytes() throws Exception {
		String barcode = bill(FORM);
		String a = upload(barcode, "a.txt", text("alpha")).getJSONObject("data").getString("uid");
		String b = upload(barcode, "b.txt", text("beta")).getJSONObject("data").getString("uid");
		byte[] one = download(a);
		assertArrayEquals(text("alpha"), one);

		JSONObject p = JSONObject.parseObject("{fn:'all.zip',useraccount:'tester',images:[{imageuuid:'" + a + "',datamonth:'202402'},{imageuuid:'"
				+ b + "',datamonth:'202402'}]}");
		// The zip request names image uid and period pairs. Each entry is read in full before the
		// next one and keyed by name for comparison with the stored text.
		byte[] zip = mvc.perform(post("/web/attachment/downloadZip").contentType(MediaType.APPLICATION_JSON).content(p.toJSONString())
				.header("Authorization", TOKEN)).andReturn().getResponse().getContentAsByteArray();
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(Map.of("a.txt", "alpha", "b.txt", "beta"), entries);
	}

	@Test
	void deleteMovesTheFileToTheRecycleBinAndLowersTheCounts() throws Exception {
		String barcode = bill(FORM);
		String a = upload(barcode, "a.pdf", text("%PDF-1.4 to delete")).getJSONObject("data").getString("uid");
		upload(barcode, "b.pdf", text("%PDF-1.4 to keep"));
		// values() keeps the column order of the select, so the three numbers map to IMAGECOUNT,
		// PAGECOUNT and UPLOAD_PDF_COUNT. Both files are named .pdf and start with a PDF header.
		assertEquals(List.of(2, 2, 2), row(false, "select IMAGECOUNT, PAGECOUNT, UPLOAD_PDF_COUNT from BIZ_DEMO_BILL where BARCODE = ?", barcode).values().stream().toList());
		JSONObject res = send("/web/attachment/delete", JSONObject.parseObject("{imageids:['" + a + "'],barcode:'" + barcode + "'}"));
		assertEquals(true, res.getBoolean("status"));
		// Deleting a removes it from DATA_IMAGE in both schemas and lowers each count from 2 to 1.
		// It leaves a recycle-bin row with its shown name plus one stored SQL row keyed by its
		// uid.
		for (boolean arct : new boolean[]{false, true}) {
			assertEquals(List.of(Map.of("FILENAME", "b.pdf")), rows(arct, "select FILENAME from DATA_IMAGE where BARCODE = ?", barcode));
		}
		assertEquals(List.of(1, 1, 1), row(false, "select IMAGECOUNT, PAGECOUNT, UPLOAD_PDF_COUNT from BIZ_DEMO_BILL where BARCODE = ?", barcode).values().stream().toList());
		assertEquals("a.pdf", row(false, "select SHOWNAME from data_recyclebin where TABUUID = ?", a).get("SHOWNAME"));
		assertEquals(1, rows(false, "select * from data_recyclebin_sql where RECYCLEUUID = ?", a).size());
	}

	@Test
	void saveRegistersAFileAlreadyOnTheFileServer() throws Exception {
		String barcode = bill(FORM);
		// No bytes are sent. A random 32-hex MD5 makes the registered row easy to find, and FS0001
		// is the file server the type list reports.
		String md5 = UUID.randomUUID().toString().replace("-", "");
		JSONObject p = JSONObject.parseObject("{barcode:'" + barcode + "',typeflag:'MAIN',filename:'scan.pdf',filesize:'2048',filemd5:'" + md5
				+ "',savepath:'root/2024/02/" + barcode + "/scan.pdf',fileserviceid:'FS0001',useraccount:'tester'}");
		assertEquals(true, send("/web/attachment/save", p).getBoolean("status"));
		for (boolean arct : new boolean[]{false, true}) {
			Map<String, Object> img = row(arct, "select * from DATA_IMAGE where FILEMD5 = ?", md5);
			assertEquals(List.of(barcode, "scan.pdf", "FS0001", "MAIN"), List.of(img.get("BARCODE"), img.get("FILENAME"), img.get("FILESERVERUUID"), img.get("TYPEFLAG")));
		}
	}

	@Test
	void setImageAnnexTypeFilesTheImageUnderThatAnnexTypeInTheScanTask() throws Exception {
		String barcode = bill(FORM);
		String uid = upload(barcode, "p.txt", text("page"), "typeflag", "MAIN").getJSONObject("data").getString("uid");
		// The annex type is set with form parameters, not JSON, and the scan task then lists the
		// image under the CONTRACT type's display name.
		assertEquals(true, call(post("/web/attachment/setImageAnnexType").param("imageuuid", uid).param("annexcode", "CONTRACT")).getBoolean("status"));
		assertEquals("CONTRACT", row(false, "select ANNEXCODE from DATA_IMAGE where TABUUID = ?", uid).get("ANNEXCODE"));
		String task = send("/web/dataForm/findTaskInfo", new JSONObject().fluentPut("barcode", barcode)).toJSONString();
		assertEquals(true, task.contains("\"annexTypeName\":\"合同\""), task);
	}

	@Test
	void uploadRefusesATypeTheFormDoesNotAllowABillAtItsLimitAndASecondFileOfTheSameName() throws Exception {
		String strict = bill(STRICT);
		// STRICT refuses a .txt with 00006, takes two PDFs and refuses the third with FRAME_00074.
		assertEquals("FRAME_FILEUPLOAD_00006", upload(strict, "note.txt", text("x")).getString("errorCode"));
		assertEquals(true, upload(strict, "a.pdf", text("%PDF-1.4 a")).getBoolean("status"));
		assertEquals(true, upload(strict, "b.pdf", text("%PDF-1.4 b")).getBoolean("status"));
		assertEquals("FRAME_00074", upload(strict, "c.pdf", text("%PDF-1.4 c")).getString("errorCode"));

		String barcode = bill(FORM);
		upload(barcode, "same.txt", text("one"), "typeflag", "MAIN");
		// A second file with the same name and type flag is refused, and the image count stays at
		// 1.
		JSONObject again = upload(barcode, "same.txt", text("two"), "typeflag", "MAIN");
		assertEquals("FRAME_FILEUPLOAD_ATTACHMENT_DUPLICATE", again.getString("errorCode"));
		assertEquals(1, row(false, "select IMAGECOUNT from BIZ_DEMO_BILL where BARCODE = ?", barcode).get("IMAGECOUNT"));
		// the same content under another name is taken, with a warning
		JSONObject copy = upload(barcode, "copy.txt", text("one"), "typeflag", "MAIN");
		assertEquals(List.of(true, "FRAME_FILEUPLOAD_SAMEFILE"), List.of(copy.getBoolean("status"), copy.getString("errorCode")));
	}

	@Test
	void statusStartsTheUploadAgainThenChunksAreKeptUntilTheLastArrivesAndMergedInOrder() throws Exception {
		String barcode = bill(FORM);
		// The hash ties the chunks to one upload; total 3 and size 13 match the parts, which are 4
		// + 4 + 5 bytes.
		String hash = UUID.randomUUID().toString();
		byte[][] parts = {text("one-"), text("two-"), text("three")};
		// A stale chunk 0 and then chunk 2 are sent before status. status takes the hash as plain
		// text and answers uploadedChunks at the top level, not under data.
		chunk(barcode, "big.txt", text("old-"), 0, 3, hash, 13);
		chunk(barcode, "big.txt", parts[2], 2, 3, hash, 13);
		// asking for the status starts the upload again: the chunks sent before it are forgotten
		JSONObject status = call(post("/web/attachment/status").contentType(MediaType.TEXT_PLAIN).content(hash));
		assertEquals(0, status.getJSONArray("uploadedChunks").size());
		chunk(barcode, "big.txt", parts[1], 1, 3, hash, 13);
		chunk(barcode, "big.txt", parts[0], 0, 3, hash, 13);
		chunk(barcode, "big.txt", parts[0], 0, 3, hash, 13); // sent again
		// With chunk 2 missing, nothing is registered yet, even though chunk 0 arrived twice.
		assertEquals(0, rows(false, "select * from DATA_IMAGE where BARCODE = ?", barcode).size());

		// The last missing chunk triggers the merge, which follows index order rather than arrival
		// order, so the download reads one-two-three.
		String uid = chunk(barcode, "big.txt", parts[2], 2, 3, hash, 13).getJSONObject("data").getString("uid");
		byte[] merged = download(uid);
		assertEquals("one-two-three", new String(merged, StandardCharsets.UTF_8));
	}

	@Test
	void chunksOfAFileOf500MbOrMoreGoStraightToTheFileServerAndTheLastOneRegistersIt() throws Exception {
		String barcode = bill(FORM), hash = UUID.randomUUID().toString();
		// A declared size of 600,000,000 bytes is above 500 MB, so the first chunk answers with no
		// data and the last one registers the file.
		assertEquals(null, chunk(barcode, "huge.txt", text("part one,"), 0, 2, hash, 600_000_000L).get("data"));
		String uid = chunk(barcode, "huge.txt", text("part two"), 1, 2, hash, 600_000_000L).getJSONObject("data").getString("uid");
		// IMAGESIZE records the declared size as a string, not the 17 bytes actually sent.
		assertEquals("600000000", row(false, "select IMAGESIZE from DATA_IMAGE where TABUUID = ?", uid).get("IMAGESIZE"));
		byte[] file = download(uid);
		assertEquals("part one,part two", new String(file, StandardCharsets.UTF_8));
		// Files.delete throws on a folder that still has entries, so this also asserts that the
		// chunk folder is empty.
		Files.delete(Paths.get(configUtils.getConfig("FILE_CONVERT_TMP_DIR"), "uploadtmp", hash)); // the code leaves the empty chunk folder
	}
}
