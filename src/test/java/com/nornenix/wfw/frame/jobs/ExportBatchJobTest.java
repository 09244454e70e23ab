/*
 * Drives list exports through /web/control/getData with MockMvc and follows the export batch that
 * results through the exportBatch endpoints. The export helper builds the list request with two
 * Excel columns. Adding isFileExport and a fileExportType turns the export into a recorded batch,
 * which batchOf finds again through the detail row carrying the bill's barcode. The first test
 * checks the batch and its detail row and reads the catalogue workbook back from the file server.
 * It then acts as the packing step by uploading a file and setting STATUS 2, downloads the file
 * whole and by byte range, and deletes the batch. The second test checks that delete and re-export
 * are refused in the wrong status, that re-export resets a failed batch, and that another
 * account's batch stays out of the list.
 */
package com.nornenix.wfw.frame.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.UpAndDownFile;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Export batches recorded by the @ExportExcel aspect; list, download, delete, re-export; their operation logs */
class ExportBatchJobTest extends ControlJobBase {

	/**
	 * Path prefix shared by all export batch endpoints.
	 */
	private static final String EB = "/siitcams/exportBatch/";

	/** the demo list of the bills titled so, exported by the aspect: as a batch when a file export type is given */
	private MockHttpServletResponse export(String title, String fileExportType) throws Exception {
		// LIST serves as sqlKey, selControl and sourcekey. The model filters by BILLTITLE so only
		// the test's own bill is exported. excelExportProp names the two columns whose headers
		// form the workbook's first row.
		JSONObject p = new JSONObject().fluentPut("currPage", 1).fluentPut("pageSize", 10).fluentPut("sqlKey", LIST).fluentPut("selControl", LIST)
				.fluentPut("sourcekey", LIST).fluentPut("version", "1").fluentPut("model", Map.of("BILLTITLE", title)).fluentPut("excelExportProp",
						"[{\"columnName\":\"BARCODE\",\"columnComment\":\"条码\"},{\"columnName\":\"BILLTITLE\",\"columnComment\":\"标题\"}]");
		// Without a file export type the response body is the workbook itself, which the second
		// test reads directly.
		if (fileExportType != null) {
			p.fluentPut("isFileExport", "1").fluentPut("fileExportType", fileExportType);
		}
		return mvc.perform(post("/web/control/getData").header("Authorization", TOKEN).contentType(MediaType.APPLICATION_JSON)
				.content(p.toJSONString())).andReturn().getResponse();
	}

	/**
	 * The barcode is matched in EXPORT_BATCH_DATA_DETAIL and joined back to its batch; get(0)
	 * throws IndexOutOfBoundsException when no batch was recorded for that barcode.
	 */
	private Map<String, Object> batchOf(Object barcode) {
		return rows(false, "select b.* from EXPORT_BATCH b join EXPORT_BATCH_DATA_DETAIL d on d.BATCHUUID = b.TABUUID where d.BARCODE = ?",
				barcode).get(0);
	}

	/**
	 * Fetches the first page of ten items, filtered by one model key, and returns the data part of
	 * the reply.
	 */
	private JSONObject page(String what, String key, Object value) throws Exception {
		return send(EB + what, Map.of("currPage", 1, "pageSize", 10, "model", Map.of(key, value))).getJSONObject("data");
	}

	/**
	 * Requests the batch's stored file; with a range, the Range header is added so the
	 * partial-content path is exercised.
	 */
	private MockHttpServletResponse down(String id, String range) throws Exception {
		MockHttpServletRequestBuilder r = post(EB + "downExportFileBatch").header("Authorization", TOKEN)
				.contentType(MediaType.APPLICATION_JSON).content("{\"tabuuid\":\"" + id + "\"}");
		return mvc.perform(range == null ? r : r.header("Range", range)).andReturn().getResponse();
	}

	/**
	 * Reads the first two cells of a row as strings, for comparing the header row and data rows.
	 */
	private static List<String> row(HSSFSheet sheet, int i) {
		return List.of(sheet.getRow(i).getCell(0).toString(), sheet.getRow(i).getCell(1).toString());
	}

	@Test
	void anExportedListBecomesABatchThatIsListedDownloadedAndDeleted() throws Exception {
		String title = "EXPE-" + UUID.randomUUID();
		Map<String, Object> bill = bill(title);
		export(title, "dataArchive");
		Map<String, Object> batch = batchOf(bill.get("BARCODE"));
		// TASKCODE must be the creator's account, the current yyyyMM and a three-digit sequence,
		// as the regex below checks.
		String id = (String) batch.get("TABUUID"), task = (String) batch.get("TASKCODE");
		assertEquals(List.of("0", "0", "tester"), List.of(batch.get("STATUS"), batch.get("EXPORTTYPE"), batch.get("CREATEBY")));
		assertTrue(task.matches("tester" + new SimpleDateFormat("yyyyMM").format(new Date()) + "\\d{3}"), task);
		Map<String, Object> data = rows(false, "select * from EXPORT_BATCH_DATA_DETAIL where BATCHUUID = ?", id).get(0);
		assertEquals(List.of(FORM, "0001", "2024", "202403"), List.of(data.get("FORMTYPEUUID"), data.get("BRANCHCODE"), data.get("DATAYEAR"),
				data.get("DATAMONTH")));

		// listed with its catalogue, which went to the file server and holds the exported rows
		assertEquals(id, page("queryPageView", "taskcode", task).getJSONArray("items").getJSONObject(0).getString("tabuuid"));
		// The batch's single file detail is the catalogue workbook. Its saved path is turned into
		// a viewing URL on file server FS0001 so its rows can be read.
		JSONObject file = page("queryFileDetailPageView", "batchuuid", id).getJSONArray("items").getJSONObject(0);
		assertEquals("文件目录.xls", file.getString("filename"));
		BaseFileserverVO fs = stubGet("/base/file_server/getFileServerById?uuid=FS0001").getObject("data", BaseFileserverVO.class);
		HSSFSheet sheet = new HSSFWorkbook(new URL(ImageReviewService.getImageReviewUrlNew(fs, file.getString("originalsavepath"), "0"))
				.openStream()).getSheetAt(0);
		assertEquals(List.of("条码", "标题"), row(sheet, 0));
		assertEquals(List.of(bill.get("BARCODE"), title), row(sheet, 1));
		// Listing the file details must leave exactly one operation log for this batch.
		assertEquals(1, operlogs(EB + "queryFileDetailPageView", id));

		// the packing worker (outside this service) stores the package on the file server and marks the batch packed
		Path local = Files.createTempDirectory("export").resolve("pack.zip");
		byte[] zip = ("zip of " + id).getBytes(UTF_8);
		// Uploads the bytes and their MD5 under the file server's local path plus the temp path.
		// The update then marks the batch packed (STATUS 2) with that path and file name, as the
		// packing step would.
		assertTrue(UpAndDownFile.httpPostUploadNew(fs.getServiceaddress() + "/filecenter/uploadFile", fs.getLocalpath() + "/" + local,
				fs.getSavetype(), zip, MD5Util.getFileMD5String(zip)).isStatus());
		update("update EXPORT_BATCH set STATUS = '2', SAVEPATH = ?, FILESERVERUUID = 'FS0001', ISENCRYP = '0', FILENAME = 'pack.zip'"
				+ " where TABUUID = ?", local.toString(), id);
		assertArrayEquals(zip, down(id, null).getContentAsByteArray());
		// bytes=4-6 is inclusive, so it covers 3 bytes from offset 4 of "zip of …", which are "of
		// ". The reply must be 206 with Content-Range bytes 4-6/total.
		MockHttpServletResponse part = down(id, "bytes=4-6");
		assertEquals(List.of(206, "of ", "bytes 4-6/" + zip.length), List.of(part.getStatus(), part.getContentAsString(), part.getHeader("Content-Range")));
		// Offsets run 0 to length-1, so a range ending at zip.length lies past the last byte and
		// 416 is expected.
		assertEquals(416, down(id, "bytes=4-" + zip.length).getStatus());

		// a batch exported later keeps its number when this one is deleted; the next export takes a new one
		Object later = bill(title + "-2").get("BARCODE");
		export(title + "-2", "dataArchive");
		assertEquals(true, send(EB + "deleteExportFileBatch", Map.of("tabuuid", id)).getBoolean("status"));
		assertFalse(Files.exists(local));
		Object next = bill(title + "-3").get("BARCODE");
		export(title + "-3", "dataArchive");
		assertNotEquals(batchOf(later).get("TASKCODE"), batchOf(next).get("TASKCODE"));
		// Each entry is a table and its key column, completed to "select count(*) n from <table>
		// where <column> = ?"; each must count zero for the deleted batch.
		for (String t : List.of("EXPORT_BATCH where TABUUID", "EXPORT_BATCH_DATA_DETAIL where BATCHUUID", "EXPORT_BATCH_FILE_DETAIL where BATCHUUID")) {
			assertEquals(0L, rows(false, "select count(*) n from " + t + " = ?", id).get(0).get("n"), t);
		}
		assertEquals(1, operlogs(EB + "deleteExportFileBatch", id));
	}

	@Test
	void onlyPackedBatchesAreDeletedOnlyFailedOnesReExportedAndOnlyOwnOnesListed() throws Exception {
		String title = "EXPX-" + UUID.randomUUID();
		Object barcode = bill(title).get("BARCODE");
		// without a file export the aspect answers the workbook itself
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(export(title, null).getContentAsByteArray())).getSheetAt(0);
		assertEquals(List.of(barcode, title), row(sheet, 1));

		export(title, "dataArchive");
		String id = (String) batchOf(barcode).get("TABUUID");
		// A real temp file as save path lets the test see whether a command removes the stored
		// file.
		Path local = Files.createTempFile("export", ".zip");
		update("update EXPORT_BATCH set SAVEPATH = ? where TABUUID = ?", local.toString(), id);
		assertEquals("FORM_SYS001", send(EB + "deleteExportFileBatch", Map.of("tabuuid", id)).getString("errorCode")); // not packed
		assertEquals("FORM_SYS001", send(EB + "reExportFileBatch", Map.of("tabuuid", id)).getString("errorCode")); // not failed
		// The refused delete must leave the batch row in place.
		assertEquals(1L, rows(false, "select count(*) n from EXPORT_BATCH where TABUUID = ?", id).get(0).get("n"));

		// STATUS 6 on the batch and its file details is the failed state that lets re-export go
		// ahead.
		update("update EXPORT_BATCH set STATUS = '6' where TABUUID = ?", id);
		update("update EXPORT_BATCH_FILE_DETAIL set STATUS = '6' where BATCHUUID = ?", id);
		assertEquals(true, send(EB + "reExportFileBatch", Map.of("tabuuid", id)).getBoolean("status"));
		// Re-export must remove the old file and put the batch and its file details back to STATUS
		// 0.
		assertFalse(Files.exists(local));
		assertEquals(List.of(Map.of("STATUS", "0")), rows(false, "select STATUS from EXPORT_BATCH where TABUUID = ?", id));
		assertEquals(List.of(Map.of("STATUS", "0")), rows(false, "select STATUS from EXPORT_BATCH_FILE_DETAIL where BATCHUUID = ?", id));

		String other = "EXPO-" + UUID.randomUUID();
		// A batch of another account is inserted with its uuid as task code. Listing by that code
		// must find nothing, as only the caller's batches are listed.
		update("insert into EXPORT_BATCH (TABUUID, TASKCODE, STATUS, CREATEBY, CREATETIME) values (?, ?, '0', 'other', now())", other, other);
		assertEquals(0, page("queryPageView", "taskcode", other).getIntValue("totalNum"));
	}
}
