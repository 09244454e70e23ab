/*
 * Stand-in for daSiitScanService (Feign client SiitScanClient, path /siitscan): scan tasks (by task uuid and by
 * barcode), upload-status records of the scanning client (saveObj answers an upload it has seen before with the same
 * record) and the rescan deletion lists per barcode (written by the scanning client: seeded from seed/scan.json and
 * saveDelImage).
 */
package stub;

import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@RestController
@RequestMapping("/siitscan")
public class ScanStub {

	private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>(), uploads = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> deletions;

	public ScanStub(Store store) {
		deletions = store.index("scan", "deletions", "barcode");
	}

	/** Body ScanTaskDTO (or nothing, when the caller has no task to send). Data = the saved task. */
	@PostMapping("/service/saveTask")
	public Object saveTask(@RequestBody(required = false) String body) {
		JSONObject t = Store.obj(body);
		if (t.isEmpty()) {
			return Store.ok(null);
		}
		if (Store.s(t.get("barcode")).isEmpty()) {
			return Store.fail("SCAN_TASK_001", "扫描任务缺少条码");
		}
		String id = Store.s(t.get("taskuuid")).isEmpty() ? Store.uuid() : t.getString("taskuuid");
		t.put("tabuuid", id);
		t.put("taskstatus", "0");
		t.put("createtime", Store.now());
		tasks.put(id, t);
		return Store.ok(t);
	}

	/** Raw body = barcode: its latest task, or null. */
	@PostMapping("/service/getTaskByBarcode")
	public Object getTaskByBarcode(@RequestBody(required = false) String body) {
		JSONObject last = null;
		for (JSONObject t : Store.where(tasks.values(), "barcode", Store.raw(body))) {
			if (last == null || t.getString("createtime").compareTo(last.getString("createtime")) >= 0) {
				last = t;
			}
		}
		return Store.ok(last);
	}

	/** Raw body = task uuid. */
	@PostMapping("/service/deleteTask")
	public Object deleteTask(@RequestBody(required = false) String body) {
		return tasks.remove(Store.raw(body)) == null ? Store.fail("SCAN_TASK_002", "扫描任务不存在[" + Store.raw(body) + "]") : Store.ok("1");
	}

	/** Raw body = barcode: removes all its tasks. */
	@PostMapping("/service/deleteTaskByBarcode")
	public Object deleteTaskByBarcode(@RequestBody(required = false) String body) {
		String barcode = Store.raw(body);
		int before = tasks.size();
		tasks.values().removeIf(t -> barcode.equals(t.getString("barcode")));
		return Store.ok(String.valueOf(before - tasks.size()));
	}

	/**
	 * Body = the client's siitdata plus username. One upload is (task id tabuuid, barcode, createtime): the first call
	 * creates its record with status "0", later calls answer the stored record (status "1" once it succeeded).
	 */
	@PostMapping("/scanUploadstatusApi/saveObj")
	public Object saveObj(@RequestBody(required = false) String body) {
		JSONObject d = Store.obj(body);
		if (Store.s(d.get("barcode")).isEmpty()) {
			return Store.fail("SCAN_UPLOAD_001", "上传状态缺少条码");
		}
		String key = Store.s(d.get("tabuuid")) + "|" + d.getString("barcode") + "|" + Store.s(d.get("createtime"));
		return Store.ok(uploads.computeIfAbsent(key, k -> new JSONObject(true).fluentPut("tabuuid", Store.uuid())
				.fluentPut("taskuuid", Store.s(d.get("tabuuid"))).fluentPut("barcode", d.getString("barcode"))
				.fluentPut("formtypeuuid", Store.s(d.get("formtypeuuid"))).fluentPut("scanorder", Store.s(d.get("scanorder")))
				.fluentPut("createtime", Store.s(d.get("createtime"))).fluentPut("username", Store.s(d.get("username")))
				.fluentPut("status", "0").fluentPut("updatetime", Store.now())));
	}

	/** Body = a record saveObj gave, with its new status ("1" done, "2" failed). */
	@PostMapping("/scanUploadstatusApi/updateObj")
	public Object updateObj(@RequestBody(required = false) String body) {
		JSONObject d = Store.obj(body);
		for (JSONObject rec : Store.where(uploads.values(), "tabuuid", d.getString("tabuuid"))) {
			rec.put("status", Store.s(d.get("status")));
			rec.put("updatetime", Store.now());
			return Store.ok(rec);
		}
		return Store.fail("SCAN_UPLOAD_002", "上传状态不存在[" + d.getString("tabuuid") + "]");
	}

	/** Body {barcode, delList:[{imageuuid}], rescantype}: the images the scanning client marks for deletion in a rescan. */
	@PostMapping("/scantaskdeluuidapi/saveDelImage")
	public Object saveDelImage(@RequestBody(required = false) String body) {
		JSONObject d = Store.obj(body);
		if (Store.s(d.get("barcode")).isEmpty()) {
			return Store.fail("SCAN_DEL_001", "删除清单缺少条码");
		}
		deletions.put(d.getString("barcode"), d);
		return Store.ok(d);
	}

	/** Body = the barcode record: {delList:[{imageuuid}], rescantype} of that barcode, or null. */
	@PostMapping("/scantaskdeluuidapi/findDelImageByBarcode")
	public Object findDelImageByBarcode(@RequestBody(required = false) String body) {
		return Store.ok(deletions.get(Store.s(Store.obj(body).get("barcode"))));
	}
}
