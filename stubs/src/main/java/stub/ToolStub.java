/*
 * Stand-in for daSiitToolService (Feign client SiitToolsClient, path /siittool): public configs, the public barcode
 * registry, history flow, operation/work logs, the alert-mail outbox and the sequence generator of findNextBarcode. State is seeded from
 * seed/tool.json and kept in memory.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RestController
@RequestMapping("/siittool")
public class ToolStub {

	private static final Pattern NUM = Pattern.compile("--num--(\\d+)");

	private final List<JSONObject> configs;
	/** Barcode records by barcode; also written by the integration stand-in (QueryBillInfo). */
	final Map<String, JSONObject> barcodes;
	private final List<JSONObject> histories, operations = Collections.synchronizedList(new ArrayList<>()),
			works = Collections.synchronizedList(new ArrayList<>()), mails = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Integer> counters = new ConcurrentHashMap<>();

	public ToolStub(Store store) {
		configs = store.list("tool", "configs");
		barcodes = store.index("tool", "barcodes", "barcode");
		histories = store.list("tool", "histories");
	}

	@PostMapping("/config/allConfig")
	public Object allConfig() {
		return Store.ok(configs);
	}

	/** Body {vkey}: the config rows of that key (an array). */
	@PostMapping("/config/findConfig")
	public Object findConfig(@RequestBody(required = false) String body) {
		return Store.ok(Store.where(configs, "ckey", Store.obj(body).getString("vkey")));
	}

	@GetMapping("/barcode/queryBarcode")
	public Object queryBarcode(@RequestParam String barcode) {
		return Store.ok(barcodes.get(barcode));
	}

	@GetMapping("/barcode/delBarcode")
	public Object delBarcode(@RequestParam String barcode) {
		return Store.ok(barcodes.remove(barcode) == null ? "0" : "1");
	}

	/** Inserts or updates a barcode record by its barcode. */
	JSONObject saveBarcode(JSONObject rec) {
		String barcode = rec.getString("barcode");
		if (Store.s(barcode).isEmpty()) {
			throw new IllegalArgumentException("barcode is empty");
		}
		return barcodes.compute(barcode, (k, old) -> {
			JSONObject r = old == null ? new JSONObject(true) : old;
			rec.forEach((f, v) -> {
				if (v != null && !Store.s(v).isEmpty()) {
					r.put(f, v);
				}
			});
			r.put("tabuuid", old != null ? old.getString("tabuuid") : Store.s(rec.get("tabuuid")).isEmpty() ? Store.uuid() : rec.getString("tabuuid"));
			r.put("createtime", old != null ? old.getString("createtime") : Store.time(rec.get("createtime")));
			return r;
		});
	}

	private JSONObject saveHistory(JSONObject h) {
		if (Store.s(h.get("barcode")).isEmpty()) {
			throw new IllegalArgumentException("history without barcode");
		}
		h.put("tabuuid", Store.s(h.get("tabuuid")).isEmpty() ? Store.uuid() : h.getString("tabuuid"));
		h.put("createtime", Store.time(h.get("createtime")));
		histories.add(h);
		return h;
	}

	/** Body {publicbarcodes:[record], historys:[PublicHistoryflowDTO]}: upserts the barcodes, appends the histories. */
	@PostMapping("/barcode/saveNewBill")
	public Object saveNewBill(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		JSONArray bars = p.getJSONArray("publicbarcodes"), hist = p.getJSONArray("historys");
		try {
			JSONObject out = new JSONObject(true);
			JSONArray saved = new JSONArray();
			for (int i = 0; bars != null && i < bars.size(); i++) {
				saved.add(saveBarcode(bars.getJSONObject(i)));
			}
			for (int i = 0; hist != null && i < hist.size(); i++) {
				saveHistory(hist.getJSONObject(i));
			}
			out.put("publicbarcodes", saved);
			out.put("historycount", String.valueOf(hist == null ? 0 : hist.size()));
			return Store.ok(out);
		} catch (IllegalArgumentException e) {
			return Store.fail("TOOL_BARCODE_001", e.getMessage());
		}
	}

	@PostMapping("/historyflow/saveHistory")
	public Object saveHistory(@RequestBody(required = false) String body) {
		try {
			return Store.ok(saveHistory(Store.obj(body)).getString("tabuuid"));
		} catch (IllegalArgumentException e) {
			return Store.fail("TOOL_HISTORY_001", e.getMessage());
		}
	}

	@PostMapping("/operation/addHisOperationBatch")
	public Object addHisOperationBatch(@RequestBody(required = false) String body) {
		JSONArray rows = Store.arr(body);
		rows.forEach(r -> operations.add((JSONObject) r));
		return Store.ok(String.valueOf(rows.size()));
	}

	/** Each row is a history entry carrying workType/workCount: both logs are appended. */
	@PostMapping("/historyflow/addHistoryWorkBatch")
	public Object addHistoryWorkBatch(@RequestBody(required = false) String body) {
		JSONArray rows = Store.arr(body);
		try {
			for (Object r : rows) {
				JSONObject row = (JSONObject) r;
				works.add(row);
				saveHistory((JSONObject) row.clone());
			}
		} catch (IllegalArgumentException e) {
			return Store.fail("TOOL_HISTORY_001", e.getMessage());
		}
		return Store.ok(String.valueOf(rows.size()));
	}

	/** Body {userip, requstUrl}: an unauthorised-access alert, kept in the outbox (nothing is sent). */
	@PostMapping("/logRequest/sendMail")
	public Object sendMail(@RequestBody(required = false) String body) {
		JSONObject mail = Store.obj(body).fluentPut("tabuuid", Store.uuid()).fluentPut("createtime", Store.now());
		mails.add(mail);
		return Store.ok(mail.getString("tabuuid"));
	}

	/**
	 * barcode = a template such as "DEMO20240101--num--6"; formtypeuuid carries the form typecode. Each "--num--N" is
	 * replaced by the next N-digit number of the counter kept per (template, typecode), skipping registered barcodes.
	 */
	@GetMapping("/barcode/findNextBarcode")
	public Object findNextBarcode(@RequestParam String barcode, @RequestParam String formtypeuuid) {
		Matcher m = NUM.matcher(barcode);
		if (!m.find()) {
			return Store.fail("TOOL_BARCODE_002", "条码模板没有流水号[" + barcode + "]");
		}
		String out;
		do {
			String num = String.format("%0" + m.group(1) + "d", counters.merge(barcode + "|" + formtypeuuid, 1, Integer::sum));
			if (num.length() > Integer.parseInt(m.group(1))) {
				return Store.fail("TOOL_BARCODE_003", "流水号已用完[" + barcode + "]");
			}
			out = m.replaceFirst(num);
		} while (barcodes.containsKey(out));
		return Store.ok(out);
	}
}
