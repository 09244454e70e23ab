/*
 * Stand-in for daSiitAppService (Feign client SiitAppClient, path /app): a plain OCR engine and the invoice OCR store.
 * The "OCR" reads the labelled invoice fields (发票代码, 发票号码, 开票日期, 合计金额, 校验码) from the text of the file
 * bytes; it recognises nothing in images or compressed PDF streams. Saved OCR/check data, image-invoice links and
 * e-invoice histories are kept in memory; the duplicate check looks invoices up by (code, number).
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RestController
@RequestMapping("/app")
public class AppStub {

	/** OCR area keys: 1 invoice code, 2 number, 3 date, 8 total amount, 19 check code (last 6 digits). */
	private static final String[][] AREAS = {
			{"1", "发票代码[:：]?\\s*(\\d{12})"},
			{"2", "发票号码[:：]?\\s*(\\d{20}|\\d{8})"},
			{"3", "开票日期[:：]?\\s*(\\d{4})\\s*[年./-]\\s*(\\d{1,2})\\s*[月./-]\\s*(\\d{1,2})"},
			{"8", "合计金额[:：]?\\s*[¥￥]?\\s*(\\d+(?:\\.\\d{1,2})?)"},
			{"19", "校验码[:：]?\\s*([\\d ]{6,})"}};

	private final Map<String, JSONObject> ocrdata = new ConcurrentHashMap<>(), checkdata = new ConcurrentHashMap<>();
	/** "code|number" -> fileuuid of the registered invoice. */
	private final Map<String, String> invoices = new ConcurrentHashMap<>();
	private final List<JSONObject> imageinvoices = Collections.synchronizedList(new ArrayList<>()),
			histories = Collections.synchronizedList(new ArrayList<>());

	static String area(String text, String key, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			return "";
		}
		if ("3".equals(key)) {
			return String.format("%s年%02d月%02d日", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		String v = m.group(1).replace(" ", "");
		return "19".equals(key) ? v.substring(v.length() - 6) : v;
	}

	/**
	 * Body {filename, file (base64)}. data.result = {file_id, results:[{type, signature, ischeck, areas:[{vkey, result}]}]}.
	 * type: "28" for a 20-digit number (fully digital invoice), "11" for another .pdf/.ofd e-invoice, "04" otherwise;
	 * signature "1" when the file carries a PDF (/ByteRange) or OFD (Signatures.xml) signature; ischeck "1" when every
	 * field needed for the online check was read.
	 */
	@PostMapping("/uploadfile/toOcrRecognition")
	public Object toOcrRecognition(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		byte[] file = Store.s(p.get("file")).isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(p.getString("file"));
		if (file.length == 0) {
			return Store.fail("APP_OCR_001", "识别文件为空[" + Store.s(p.get("filename")) + "]");
		}
		String text = new String(file, StandardCharsets.UTF_8), name = Store.s(p.get("filename")).toLowerCase();
		JSONArray areas = new JSONArray();
		Map<String, String> found = new HashMap<>();
		for (String[] a : AREAS) {
			found.put(a[0], area(text, a[0], a[1]));
			areas.add(new JSONObject(true).fluentPut("vkey", a[0]).fluentPut("result", found.get(a[0])));
		}
		JSONArray results = new JSONArray();
		if (!found.get("1").isEmpty() || !found.get("2").isEmpty()) {
			String type = found.get("2").length() == 20 ? "28" : name.endsWith(".pdf") || name.endsWith(".ofd") ? "11" : "04";
			boolean complete = !found.get("2").isEmpty() && !found.get("3").isEmpty() && !found.get("8").isEmpty();
			results.add(new JSONObject(true).fluentPut("type", type)
					.fluentPut("signature", text.contains("/ByteRange") || text.contains("Signatures.xml") ? "1" : "0")
					.fluentPut("ischeck", complete ? "1" : "0").fluentPut("areas", areas));
		}
		JSONObject result = new JSONObject(true).fluentPut("file_id", Store.uuid()).fluentPut("filename", p.getString("filename"))
				.fluentPut("results", results);
		return Store.ok(new JSONObject(true).fluentPut("result", result));
	}

	/** Body InvoiceCheckDTO: the fileuuid of the invoice already registered with that code and number, or null. */
	@PostMapping("/uploadfile/ocrduplicatechecking")
	public Object ocrduplicatechecking(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		return Store.ok(invoices.get(Store.s(p.get("invoicecode")) + "|" + Store.s(p.get("invoicenum"))));
	}

	/** Body = the OCR data {result:{file_id, results}} plus operator, barcode, branchcode, ischeckresult. */
	@PostMapping("/uploadfile/saveOcrdataToOcrInfo")
	public Object saveOcrdataToOcrInfo(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		JSONObject result = p.getJSONObject("result");
		String fileuuid = result == null ? "" : Store.s(result.get("file_id"));
		if (fileuuid.isEmpty()) {
			return Store.fail("APP_OCR_002", "OCR结果没有file_id");
		}
		ocrdata.put(fileuuid, p);
		for (Object r : result.getJSONArray("results") == null ? new JSONArray() : result.getJSONArray("results")) {
			Map<String, String> a = new HashMap<>();
			for (Object area : ((JSONObject) r).getJSONArray("areas")) {
				a.put(((JSONObject) area).getString("vkey"), Store.s(((JSONObject) area).get("result")));
			}
			if (!Store.s(a.get("2")).isEmpty()) {
				invoices.put(Store.s(a.get("1")) + "|" + a.get("2"), fileuuid);
			}
		}
		return Store.ok(fileuuid);
	}

	/** Body = the verified invoice {fpdm, fphm, ...} plus fplx, barcode, branchcode, fileuuid, operator. */
	@PostMapping("/uploadfile/saveCheckdataToOcrInfo")
	public Object saveCheckdataToOcrInfo(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		String fileuuid = Store.s(p.get("fileuuid"));
		if (fileuuid.isEmpty() || Store.s(p.get("fphm")).isEmpty()) {
			return Store.fail("APP_OCR_003", "核验数据缺少fileuuid或发票号码");
		}
		checkdata.put(fileuuid, p);
		invoices.put(Store.s(p.get("fpdm")) + "|" + p.getString("fphm"), fileuuid);
		return Store.ok(fileuuid);
	}

	/** The OCR records and then the verified invoices saved for a bill (barcodes are unique, the period is not compared). */
	@GetMapping("/uploadfile/findOcrInfo")
	public Object findOcrInfo(@RequestParam String datayear, @RequestParam String datamonth, @RequestParam String barcode) {
		List<JSONObject> out = Store.where(ocrdata.values(), "barcode", barcode);
		out.addAll(Store.where(checkdata.values(), "barcode", barcode));
		return Store.ok(out);
	}

	/** The invoice of a file: its verified data, or else the fields its OCR read; null when unknown. */
	@PostMapping("/uploadfile/findInvoiceByfileid")
	public Object findInvoiceByfileid(@RequestParam String fileid) {
		if (checkdata.containsKey(fileid)) {
			return Store.ok(checkdata.get(fileid));
		}
		JSONObject ocr = ocrdata.get(fileid);
		if (ocr == null) {
			return Store.ok(null);
		}
		JSONObject out = new JSONObject(true).fluentPut("fileuuid", fileid).fluentPut("barcode", ocr.getString("barcode"));
		JSONArray results = ocr.getJSONObject("result").getJSONArray("results");
		if (results != null && !results.isEmpty()) {
			JSONObject r = results.getJSONObject(0);
			out.put("fplx", r.getString("type"));
			String[] names = {"1", "fpdm", "2", "fphm", "3", "kprq", "8", "je", "19", "jym"};
			for (Object area : r.getJSONArray("areas")) {
				for (int i = 0; i < names.length; i += 2) {
					if (names[i].equals(((JSONObject) area).getString("vkey"))) {
						out.put(names[i + 1], ((JSONObject) area).getString("result"));
					}
				}
			}
		}
		return Store.ok(out);
	}

	/** Body {ocruuid, list:[node]}: appends the e-invoice flow nodes. */
	@PostMapping("/einvoicehistory/save")
	public Object saveHistory(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		JSONArray list = p.getJSONArray("list");
		if (Store.s(p.get("ocruuid")).isEmpty() || list == null) {
			return Store.fail("APP_HISTORY_001", "缺少ocruuid或流转节点");
		}
		for (Object n : list) {
			histories.add(((JSONObject) n).fluentPut("ocruuid", p.getString("ocruuid")));
		}
		return Store.ok(String.valueOf(list.size()));
	}

	/** Body [{barcode, fileuuid, ocruuid, invoiceinfo, optype}]: links images to invoices. */
	@PostMapping({"/synFile/saveImageOcrInfo", "/synFile/saveMatchImageOcrInfo"})
	public Object saveImageOcrInfo(@RequestBody(required = false) String body) {
		JSONArray rows = Store.arr(body);
		for (Object r : rows) {
			if (Store.s(((JSONObject) r).get("barcode")).isEmpty() || Store.s(((JSONObject) r).get("fileuuid")).isEmpty()) {
				return Store.fail("APP_SYN_001", "影像发票信息缺少barcode或fileuuid");
			}
		}
		rows.forEach(r -> imageinvoices.add((JSONObject) r));
		return Store.ok(String.valueOf(rows.size()));
	}
}
