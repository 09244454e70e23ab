package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** The web-scan client records a scanned batch for a bill (dataForm/UploadImage, findTaskInfo, queryFileServerUuid) */
class ScanUploadJobTest extends ScanJobBase {

	@Test
	void recordsAScannedBatch() throws Exception {
		String barcode = startedBill("SU");
		String task = ((JSONObject) stub("/siitscan/service/getTaskByBarcode", barcode)).getString("tabuuid");
		JSONObject fs = call(get("/web/dataForm/queryFileServerUuid").param("barcode", barcode)).getJSONObject("data");
		// For a bill of branch 0001 the answer holds the file server, branch code, branch name and
		// the bill code as stored.
		assertEquals("FS0001|0001|总部|" + barcode, fs.getString("fileserveruuid") + "|" + fs.getString("billbranchcode") + "|"
				+ fs.getString("billbranchname") + "|" + fs.getString("billcode"));

		JSONObject batch = JSON.parseObject(upload(barcode, task));
		// the imported PDF is an e-invoice the client read (OCR); rows queued before the first image is stored must not be lost
		batch.getJSONArray("images").getJSONObject(1).put("ocrMap", JSON.parseArray("[{type:'01',areas:{'1':{result:'011002400111'},'2':{result:'12345678'},"
				+ "'3':{result:'2024-01-15'},'7':{result:'100.00'},'9':{result:'113.00'}},"
				+ "items:[{rownum:'1',areas:{'11':{name:'货物名称',result:'办公用品'},'14':{result:'2'},'16':{result:'100.00'}}}]}]"));
		JSONObject out = send("/web/dataForm/UploadImage", batch);
		assertTrue(out.getBooleanValue("status"), out.toJSONString());
		// SCANSTATUS 2, two images, one file and one PDF, scanned by tester under this task. The
		// row is read from the archive schema through the version join.
		assertEquals("2|2|1|1|tester|" + task, one(true, "select concat_ws('|', SCANSTATUS, IMAGECOUNT, UPLOAD_FILE_COUNT, UPLOAD_PDF_COUNT, SCANUSER, TASKID)"
				+ " from BIZ_DEMO_BILL b join DATA_VERSION v on v.TABUUID = b.VERSIONUUID where b.BARCODE = ?", barcode));
		// The MAIN image gets ISATTA 1 and the ATTACH image 2. The file type comes from the
		// extension.
		assertEquals("p1.jpg:1:JPG:INVOICE,p2.pdf:2:PDF:CONTRACT", one(true, "select group_concat(concat_ws(':', FILENAME, ISATTA, FILETYPE, ANNEXTYPECODE)"
				+ " order by IMAGEINDEX) from DATA_IMAGE where BARCODE = ?", barcode));
		// A stored batch removes the bill's scan task.
		assertNull(stub("/siitscan/service/getTaskByBarcode", barcode));
		// the invoice's item rows keep what was read
		assertEquals("1|办公用品|2|100.00", one(false, "select concat_ws('|', r.ROWNO, r.HWMC, r.SL, r.JE) from DATA_TAXADDROWS r"
				+ " join DATA_TAXADD t on t.TABUUID = r.INVOICEUUID where t.BARCODE = ?", barcode));

		// the client sends the same batch again: answered at once, no second version
		assertTrue(send("/web/dataForm/UploadImage", upload(barcode, task)).getBooleanValue("status"));
		// The repeated batch must not add a version.
		assertEquals("1", one(true, "select count(*) from DATA_VERSION where BARCODE = ?", barcode));

		JSONObject info = send("/web/dataForm/findTaskInfo", "{barcode:'" + barcode + "'}").getJSONObject("data");
		// the images under the bill's business types, the OCR'd invoice with what was read
		StringBuilder found = new StringBuilder();
		for (Object t : info.getJSONArray("subtypes")) {
			JSONObject image = ((JSONObject) t).getJSONArray("images").getJSONObject(0);
			found.append(((JSONObject) t).getString("typename")).append(':').append(image.getString("imgname")).append(':')
					.append(image.getJSONObject("subtype").getString("annexTypeName")).append(' ');
		}
		// Each type ends with a space, including the last.
		assertEquals("主件:p1.jpg:发票 附件:p2.pdf:合同 ", found.toString());
		// Index 1 is the attachment type, which holds the OCR'd PDF.
		JSONObject invoice = info.getJSONArray("subtypes").getJSONObject(1).getJSONArray("images").getJSONObject(0).getJSONArray("invoices").getJSONObject(0);
		assertEquals("1|011002400111|12345678|2024-01-15|100.00", String.join("|", invoice.getString("type"), invoice.getString("invoicecode"),
				invoice.getString("invoicenum"), invoice.getString("invoicedate"), invoice.getString("amount")));
		assertEquals("首次扫描", info.getString("scanremark"));
	}

	@Test
	void refusesBatchesOfBillsItCannotScan() throws Exception {
		// the business system has not started the bill's flow
		String barcode = code("SU");
		send("/web/scanservice/saveScanFlow", flow(barcode, "0001", "0", "未提交"));
		// FLOWSTATUS 0 means the flow is not started, so both the batch and the task lookup are
		// refused.
		assertEquals("FRAME_00008", send("/web/dataForm/UploadImage", upload(barcode, "")).getString("errorCode"));
		assertEquals("FRAME_00008", send("/web/dataForm/findTaskInfo", "{barcode:'" + barcode + "'}").getString("errorCode"));
		// a rescan task of another scanning client
		String other = startedBill("SU");
		// The bill's task is replaced by a scantype 1 task with a new id. The batch for MY-TASK
		// then no longer matches the current task.
		stub("/siitscan/service/deleteTaskByBarcode", other);
		stub("/siitscan/service/saveTask", JSON.parseObject("{barcode:'" + other + "',scantype:'1',taskuuid:'" + code("T") + "'}"));
		assertEquals("FRAME_00071", send("/web/dataForm/UploadImage", upload(other, "MY-TASK")).getString("errorCode"));
		// Neither refused batch may create a version.
		assertEquals("0", one(true, "select count(*) from DATA_VERSION where BARCODE in (?, ?)", barcode, other));
		// a barcode nobody registered: no new-bill plug-in for the form, and the default one refuses a labelled batch
		String unknown = code("SU");
		// FRAME_WEBSCAN_00007 is the refusal when the barcode is unknown and no new-bill plug-in
		// exists for the form.
		assertEquals("FRAME_WEBSCAN_00007", send("/web/dataForm/UploadImage", upload(unknown, "")).getString("errorCode"));
		JSONObject labelled = JSON.parseObject(upload(unknown, "")).fluentPut("label", "L1");
		assertEquals("FRAME_WEBSCAN_00011", send("/web/dataForm/UploadImage", labelled).getString("errorCode"));
		// The refused batches must not register the barcode.
		assertNull(stub("/siittool/barcode/queryBarcode?barcode=" + unknown, null));
		// its scan client still learns the file server of the user's branch
		JSONObject fs = call(get("/web/dataForm/queryFileServerUuid").param("barcode", unknown)).getJSONObject("data");
		// An unknown barcode has no bill branch, so the branch code is empty.
		assertEquals("FS0001|", fs.getString("fileserveruuid") + "|" + fs.getString("billbranchcode"));
	}
}
