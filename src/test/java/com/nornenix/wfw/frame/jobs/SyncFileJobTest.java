/*
 * Exercises the synfile endpoints end to end on a demo form. oaBill creates a bill as the OA
 * system would, then each test pushes files with synFileBarcode or saveBussFile and reads back the
 * bill table and DATA_IMAGE through SQL. forminfo and barinfo locate the bill by barcode and by
 * the current month's partition. Each test first creates its own bill, so the tests share no rows.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Outside systems sync files onto bills (synfile/saveBussInfo, findBussData, synFileBarcode, saveBussFile) */
class SyncFileJobTest extends ScanJobBase {

	/**
	 * The current month as yyyyMM, computed once per run; barinfo sends its first four digits as
	 * datayear and all six as datamonth.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

	private static JSONObject forminfo() {
		return JSON.parseObject("{tabuuid:'FT_DEMO_BILL',tablename:'BIZ_DEMO_BILL',module:'DEMO',partitionModel:'2'}").fluentPut("tablecolumn", columns());
	}

	private static JSONObject barinfo(String barcode) {
		return JSON.parseObject("{formtypeuuid:'FT_DEMO_BILL',datayear:'" + MONTH.substring(0, 4) + "',datamonth:'" + MONTH + "'}").fluentPut("barcode", barcode);
	}

	/** a bill the OA system creates through saveBussInfo */
	private String oaBill() throws Exception {
		// The tests rely on code("SY") naming a bill that does not exist yet; the error cases
		// reuse it for that reason.
		String barcode = code("SY");
		JSONObject out = send("/web/synfile/saveBussInfo", new JSONObject().fluentPut("formtype", "DEMO").fluentPut("datasource", "OA").fluentPut("forminfo", forminfo())
				.fluentPut("bussinfo", JSON.parseObject("{barcode:'" + barcode + "',branchcode:'0001',busscode:'TRAVEL',operatoruser:'tester'}")));
		// The full server answer is the failure message, so a rejected save shows its error code.
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		return barcode;
	}

	/**
	 * Builds a full-list sync body for one bill. Each file id f becomes a PDF entry with name
	 * f.pdf, path root/oa/f.pdf and md5 "M" + f. An id ending in INV also carries an invoice of
	 * type 10, which later shows up as that file's OCRTYPE.
	 */
	private static JSONObject sync(String barcode, String... files) {
		JSONObject body = JSON.parseObject("{syntype:'1',datasource:'OA',operatoruser:'tester',timerftpconfig:{synscanstatus:'1'},list:[]}")
				.fluentPut("forminfo", forminfo()).fluentPut("barinfo", barinfo(barcode));
		for (String f : files) {
			body.getJSONArray("list").add(JSON.parseObject("{fileserveruuid:'FS0001',filesize:'10',optype:'0',isfirstpage:'0',annexcode:'CONTRACT',fileuuid:'" + f
					+ "',filename:'" + f + ".pdf',savepath:'root/oa/" + f + ".pdf',ufilemd5:'M" + f + "'" + (f.endsWith("INV")
					? ",invoiceinfo:[{invoiceinfo:{invoicetype:'10',invoicecode:'011002400111',invoicenum:'12345678'}}]}" : "}")));
		}
		return body;
	}

	/**
	 * Lists one version's files as sorted "FILEUUID:OCRTYPE" pairs joined by commas, with an empty
	 * OCRTYPE for null, e.g. "F1:,F2INV:10".
	 */
	private String files(String version) {
		return one(false, "select group_concat(concat(FILEUUID, ':', coalesce(OCRTYPE, '')) order by FILEUUID) from DATA_IMAGE where VERSIONUUID = ?", version);
	}

	@Test
	void syncsFilesOntoABill() throws Exception {
		String barcode = oaBill();
		JSONObject row = send("/web/synfile/findBussData", new JSONObject().fluentPut("forminfo", forminfo()).fluentPut("barinfo", barinfo(barcode))).getJSONObject("data");
		// A bill saved through saveBussInfo reads back with SCANSTATUS 1, FLOWSTATUS 1, source
		// system OA and branch 0001.
		assertEquals("1|1|OA|0001", row.getString("SCANSTATUS") + "|" + row.getString("FLOWSTATUS") + "|" + row.getString("SOURCESYS") + "|" + row.getString("BRANCHCODE"));

		JSONObject out = send("/web/synfile/synFileBarcode", sync(barcode, "F1", "F2INV"));
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		String first = one(false, "select VERSIONUUID from BIZ_DEMO_BILL where BARCODE = ?", barcode);
		// After the first sync the bill has SCANSTATUS 2 and an IMAGECOUNT equal to the two files
		// sent.
		assertEquals("2|2", one(false, "select concat(SCANSTATUS, '|', IMAGECOUNT) from BIZ_DEMO_BILL where BARCODE = ?", barcode));
		assertEquals("F1:,F2INV:10", files(first));

		// the next sync of the full list: a new version keeps F1, drops F2INV and adds F3
		assertTrue(send("/web/synfile/synFileBarcode", sync(barcode, "F1", "F3")).getBooleanValue("status"));
		String second = one(true, "select VERSIONUUID from BIZ_DEMO_BILL where BARCODE = ?", barcode);
		assertNotEquals(first, second);
		assertEquals("F1:,F3:", files(second));
	}

	@Test
	void mountsACoverFile() throws Exception {
		String barcode = oaBill();
		// A cover upload: isfirstpage is 1, and each filelists entry names an already stored file
		// by server, path and md5.
		JSONObject body = new JSONObject().fluentPut("forminfo", forminfo()).fluentPut("barinfo", barinfo(barcode)).fluentPut("isfirstpage", "1").fluentPut("datasource", "OA")
				.fluentPut("filelists", JSON.parseArray("[{filename:'封面.pdf',fileuuid:'CV1',filesize:'7',fileserverid:'FS0001',imagesavepath:'root/cv/1.pdf',filemd5:'C1'}]"));
		JSONObject out = send("/web/synfile/saveBussFile", body);
		// The answer's data maps each filemd5 to the image id it was saved under.
		String image = out.getJSONObject("data").getString("C1");
		// The image id is the month prefix, an underscore and the DATA_IMAGE row's TABUUID.
		assertEquals(MONTH + "_" + one(false, "select TABUUID from DATA_IMAGE where BARCODE = ?", barcode), image);
		// Same fileuuid CV1, but a new size, path and md5.
		body.put("filelists", JSON.parseArray("[{filename:'封面.pdf',fileuuid:'CV1',filesize:'8',fileserverid:'FS0001',imagesavepath:'root/cv/2.pdf',filemd5:'C2'}]"));
		// The second upload returns the first image id, so the cover row is updated rather than
		// added.
		assertEquals(image, send("/web/synfile/saveBussFile", body).getJSONObject("data").getString("C2"));
		// One DATA_IMAGE row remains, holding the new path as first page at index 0.
		assertEquals("root/cv/2.pdf|1|0|1", one(false, "select concat(SAVEPATH, '|', ISFIRSTPAGE, '|', IMAGEINDEX, '|', count(*)) from DATA_IMAGE where BARCODE = ?", barcode));
		String version = "select VERSIONUUID from BIZ_DEMO_BILL where BARCODE = ?";
		String bound = one(false, "select VERSIONUUID from DATA_IMAGE where BARCODE = ?", barcode);
		// Both reads of the bill's current version equal the version the cover image is bound to.
		assertEquals(List.of(bound, bound), List.of(one(false, version, barcode), one(true, version, barcode)));

		body.put("filelists", JSON.parseArray("[]"));
		// An empty file list is rejected with FRAME_HTTPUPLOADFILE_005.
		assertEquals("FRAME_HTTPUPLOADFILE_005", send("/web/synfile/saveBussFile", body).getString("errorCode"));
		// The body is reused with only barinfo swapped to a barcode no bill has, so
		// FRAME_HTTPUPLOADFILE_003 comes from the unknown bill alone.
		body.fluentPut("barinfo", barinfo(code("SY"))).put("filelists", JSON.parseArray("[{fileuuid:'CV9'}]"));
		assertEquals("FRAME_HTTPUPLOADFILE_003", send("/web/synfile/saveBussFile", body).getString("errorCode"));
		// A sync to a bill that does not exist fails with FRAME_SYNFILE_006.
		assertEquals("FRAME_SYNFILE_006", send("/web/synfile/synFileBarcode", sync(code("SY"), "F1")).getString("errorCode"));
	}
}
