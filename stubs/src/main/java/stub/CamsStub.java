/*
 * Stand-in for daSiitCamsService (Feign client SiitCamsServiceClient, path /siitcams): the archive side - numbering
 * and naming rules per (form, ruleType), buss rules, books (volumes) with their business rows, boxes holding books,
 * e-file lists, book audits, fonds codes per (form, branch) and the full-text task queue. Seeded from seed/cams.json.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.*;

@RestController
@RequestMapping("/siitcams")
public class CamsStub {

	private final List<JSONObject> barcoderules, bussrules, archives, tasks = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, JSONObject> books, boxes, efiles, audits;

	public CamsStub(Store store) {
		barcoderules = store.list("cams", "barcoderules");
		bussrules = store.list("cams", "bussrules");
		archives = store.list("cams", "archives");
		books = store.index("cams", "books", "tabuuid");
		boxes = store.index("cams", "boxes", "tabuuid");
		efiles = store.index("cams", "efiles", "tabuuid");
		audits = store.index("cams", "audits", "tabuuid");
	}

	private static List<JSONObject> where(List<JSONObject> rows, String f1, String v1, String f2, String v2) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : Store.where(rows, f1, v1)) {
			if (v2.equals(r.getString(f2))) {
				out.add(r);
			}
		}
		return out;
	}

	/** The ordered rules {rulestype, rulesValue, rulesname} of a form and rule type (10, 13, 15, 16 ...). */
	@GetMapping("/barcoderules/getBarcodeRules")
	public Object getBarcodeRules(@RequestParam String formtypeUuid, @RequestParam String ruleType) {
		JSONArray out = new JSONArray();
		for (JSONObject r : where(barcoderules, "formtypeUuid", formtypeUuid, "ruleType", ruleType)) {
			out.addAll(r.getJSONArray("rules"));
		}
		return Store.ok(out);
	}

	@GetMapping("/bussRules/findFromTypeBussRules")
	public Object findBussRules(@RequestParam String formtypeUuid, @RequestParam String ruleType) {
		return Store.ok(where(bussrules, "formtypeUuid", formtypeUuid, "ruleType", ruleType));
	}

	@PostMapping("/book/queryBookAndFile")
	public Object queryBookAndFile(@RequestBody(required = false) String body) {
		JSONArray out = new JSONArray();
		for (Object id : Store.arr(body)) {
			if (books.containsKey(Store.s(id))) {
				out.add(books.get(Store.s(id)));
			}
		}
		return Store.ok(out);
	}

	private List<JSONObject> booksOfBox(String boxUuid) {
		return Store.where(books.values(), "boxUuid", boxUuid);
	}

	@PostMapping("/box/queryBoxListByUuid")
	public Object queryBoxListByUuid(@RequestBody(required = false) String body) {
		JSONArray out = new JSONArray();
		for (Object id : Store.arr(body)) {
			if (boxes.containsKey(Store.s(id))) {
				out.add(boxes.get(Store.s(id)));
			}
		}
		return Store.ok(out);
	}

	/** The boxes with bussMap = the business rows of the books they hold. */
	@PostMapping("/box/queryBoxAndFile")
	public Object queryBoxAndFile(@RequestBody(required = false) String body) {
		JSONArray out = new JSONArray();
		for (Object id : Store.arr(body)) {
			JSONObject box = boxes.get(Store.s(id));
			if (box != null) {
				JSONArray buss = new JSONArray();
				booksOfBox(box.getString("tabuuid")).forEach(b -> buss.addAll(b.getJSONArray("bussMap")));
				out.add(((JSONObject) box.clone()).fluentPut("bussMap", buss));
			}
		}
		return Store.ok(out);
	}

	/** The books of the box with that code (all books held in a box when no code is given). */
	@GetMapping("/book/getBoxBookInfo")
	public Object getBoxBookInfo(@RequestParam(required = false) String boxCode) {
		JSONArray out = new JSONArray();
		for (JSONObject box : boxCode == null ? boxes.values() : Store.where(boxes.values(), "boxCode", boxCode)) {
			out.addAll(booksOfBox(box.getString("tabuuid")));
		}
		return Store.ok(out);
	}

	@GetMapping("/box/queryBoxInfo")
	public Object queryBoxInfo(@RequestParam String boxUuid, @RequestParam String formUuid) {
		JSONObject box = boxes.get(boxUuid);
		return Store.ok(box != null && formUuid.equals(box.getString("formUuid")) ? box : null);
	}

	/** Raw body = e-file uuid. */
	@PostMapping("/fileList/findByTabuuid")
	public Object findByFileListTabuuid(@RequestBody(required = false) String body) {
		JSONObject f = efiles.get(Store.raw(body));
		return f == null ? Store.fail("CAMS_EFILE_001", "电子文件不存在[" + Store.raw(body) + "]") : Store.ok(f);
	}

	/** Body = the e-file: its business rows [{DATAMONTH, DATAYEAR, TABUUID}]. */
	@PostMapping("/fileList/queryAllDataByFileUUid")
	public Object queryAllDataByFileUUid(@RequestBody(required = false) String body) {
		JSONObject f = efiles.get(Store.s(Store.obj(body).get("tabuuid")));
		return Store.ok(f == null ? new JSONArray() : f.getJSONArray("bussMap"));
	}

	/** {books:[{tabuuid, formUuid, bookYear, bookPeriod, bookCode}], <book tabuuid>:[{tabuuid, partitionValue}]}. */
	@GetMapping("/audit/queryBookAuditDetail")
	public Object queryBookAuditDetail(@RequestParam String auditUuid) {
		JSONObject audit = audits.get(auditUuid);
		if (audit == null) {
			return Store.ok(null);
		}
		JSONObject out = new JSONObject(true);
		JSONArray list = new JSONArray();
		for (Object id : audit.getJSONArray("bookUuids")) {
			JSONObject book = books.get(Store.s(id));
			if (book == null) {
				continue;
			}
			JSONObject b = (JSONObject) book.clone();
			b.remove("bussMap");
			list.add(b);
			JSONArray rows = new JSONArray();
			for (Object r : book.getJSONArray("bussMap")) {
				JSONObject row = (JSONObject) r;
				String period = Store.s(row.get("DATAMONTH")).isEmpty() ? row.getString("DATAYEAR") : row.getString("DATAMONTH");
				rows.add(new JSONObject(true).fluentPut("tabuuid", row.getString("TABUUID")).fluentPut("partitionValue", period));
			}
			out.put(book.getString("tabuuid"), rows);
		}
		out.put("books", list);
		return Store.ok(out);
	}

	@PostMapping("/generalArchive/queryGeneralArchiveRelateFor")
	public Object queryGeneralArchiveRelateFor(@RequestParam String formUUID, @RequestParam String branchuuid) {
		return Store.ok(where(archives, "formUUID", formUUID, "branchuuid", branchuuid));
	}

	/** Body ImageArchiveTaskDTO: queued for full-text indexing. Data = task id. */
	@PostMapping("/fullText/addImageArchiveTask")
	public Object addImageArchiveTask(@RequestBody(required = false) String body) {
		JSONObject t = Store.obj(body);
		if (Store.s(t.get("bussId")).isEmpty() || Store.s(t.get("formUuid")).isEmpty()) {
			return Store.fail("CAMS_FULLTEXT_001", "全文检索任务缺少bussId或formUuid");
		}
		t.put("tabuuid", Store.uuid());
		t.put("createTime", Store.time(t.get("createTime")));
		tasks.add(t);
		return Store.ok(t.getString("tabuuid"));
	}
}
