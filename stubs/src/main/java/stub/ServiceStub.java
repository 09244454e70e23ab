/*
 * Stand-in for daSiitServiceService (Feign client SiitServiceServiceClient, paths /siitinservice and /siitservice):
 * a plain tax-invoice check against the invoice master data of seed/service.json, the notification log of sendBill and
 * scaninvoiceStatus, the upload-page ticket, the bills known to the integration (QueryBillInfo registers their barcode
 * in the barcode registry of the tool stand-in) and the XBRL-node -> column mapping per form and child form.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

@RestController
public class ServiceStub {

	private final ToolStub tool;
	private final List<JSONObject> invoices, bills, xbrl, notices = Collections.synchronizedList(new ArrayList<>());
	private final JSONObject uploadpage;

	public ServiceStub(Store store, ToolStub tool) {
		this.tool = tool;
		invoices = store.list("service", "invoices");
		bills = store.list("service", "bills");
		xbrl = store.list("service", "xbrl");
		uploadpage = store.seed("service").getJSONObject("uploadpage");
	}

	private static String digits(Object o) {
		return Store.s(o).replaceAll("\\D", "");
	}

	private static boolean sameAmount(String a, String b) {
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Body InvoiceCheckDTO {invoicecode, invoicenum, totalamount, invoicedate, checkcode}: the invoice of that code and
	 * number whose amount (je), date and last six check-code digits agree, in the tax vocabulary {fpdm, fphm, ...}.
	 */
	@PostMapping("/siitinservice/siitServiceApi/checkInvoice")
	public Object checkInvoice(@RequestBody(required = false) String body) {
		JSONObject q = Store.obj(body);
		for (JSONObject inv : Store.where(invoices, "fphm", Store.s(q.get("invoicenum")))) {
			if (!Store.s(q.get("invoicecode")).equals(Store.s(inv.get("fpdm")))) {
				continue;
			}
			String jym = digits(inv.get("jym")), code = digits(q.get("checkcode"));
			if (!sameAmount(Store.s(q.get("totalamount")), Store.s(inv.get("je")))) {
				return Store.fail("SERVICE_CHECK_002", "发票金额不一致");
			}
			if (!digits(q.get("invoicedate")).equals(digits(inv.get("kprq")))) {
				return Store.fail("SERVICE_CHECK_003", "开票日期不一致");
			}
			if (!code.isEmpty() && !jym.endsWith(code)) {
				return Store.fail("SERVICE_CHECK_004", "校验码不一致");
			}
			return Store.ok(inv.clone());
		}
		return Store.fail("SERVICE_CHECK_001", "查无此票[" + Store.s(q.get("invoicecode")) + "/" + Store.s(q.get("invoicenum")) + "]");
	}

	private Object notice(String kind, String body) {
		JSONObject n = Store.obj(body);
		if (Store.s(n.get("barcode")).isEmpty()) {
			return Store.fail("SERVICE_NOTICE_001", "通知缺少条码");
		}
		n.put("noticekind", kind);
		n.put("noticeuuid", Store.uuid());
		n.put("noticetime", Store.now());
		notices.add(n);
		return Store.ok(n.getString("noticeuuid"));
	}

	@PostMapping("/siitinservice/siitServiceApi/sendBill")
	public Object sendBill(@RequestBody(required = false) String body) {
		return notice("sendBill", body);
	}

	@PostMapping("/siitinservice/siitServiceApi/scaninvoiceStatus")
	public Object scaninvoiceStatus(@RequestBody(required = false) String body) {
		return notice("scaninvoiceStatus", body);
	}

	/** Body {safety:{time, ticket, clientcode, barcode, useraccount}, params}: checks the ticket, answers {url}. */
	@PostMapping("/siitservice/uploadFile/uploadPage")
	public Object uploadPage(@RequestBody(required = false) String body) {
		JSONObject safety = Store.obj(body).getJSONObject("safety");
		if (safety == null || !uploadpage.getString("clientcode").equals(safety.getString("clientcode"))) {
			return Store.fail("SERVICE_UPLOADPAGE_001", "客户端编码不正确");
		}
		String time = Store.s(safety.get("time")), barcode = Store.s(safety.get("barcode")), user = Store.s(safety.get("useraccount"));
		String expect = Store.md5(time + safety.getString("clientcode") + barcode + user + uploadpage.getString("clientkey"));
		if (!expect.equalsIgnoreCase(Store.s(safety.get("ticket")))) {
			return Store.fail("SERVICE_UPLOADPAGE_002", "校验码不正确");
		}
		String url = uploadpage.getString("url") + "?barcode=" + URLEncoder.encode(barcode, StandardCharsets.UTF_8) + "&useraccount="
				+ URLEncoder.encode(user, StandardCharsets.UTF_8) + "&time=" + time + "&ticket=" + expect;
		return Store.ok(new JSONObject(true).fluentPut("url", url).fluentPut("barcode", barcode).fluentPut("useraccount", user));
	}

	/** Body {barcode, useraccount}: a bill known here gets its barcode registered; data = that barcode record. */
	@PostMapping("/siitinservice/findBillApi/QueryBillInfo")
	public Object queryBillInfo(@RequestBody(required = false) String body) {
		String barcode = Store.s(Store.obj(body).get("barcode"));
		for (JSONObject bill : Store.where(bills, "barcode", barcode)) {
			return Store.ok(tool.saveBarcode((JSONObject) bill.clone()));
		}
		return Store.fail("SERVICE_BILL_001", "单据不存在[" + barcode + "]");
	}

	private JSONObject mapping(String formtypeuuid) {
		List<JSONObject> found = Store.where(xbrl, "formtypeuuid", formtypeuuid);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The XBRL child tables of a form: [{childformuuid, tablename}]. */
	@GetMapping("/siitinservice/serFormtype/queryChildFormList")
	public Object queryChildFormList(@RequestParam String formtypeuuid) {
		JSONObject m = mapping(formtypeuuid);
		JSONArray out = new JSONArray();
		for (Object c : m == null ? new JSONArray() : m.getJSONArray("children")) {
			out.add(new JSONObject(true).fluentPut("childformuuid", ((JSONObject) c).getString("childformuuid"))
					.fluentPut("tablename", ((JSONObject) c).getString("tablename")));
		}
		return Store.ok(out);
	}

	@GetMapping("/siitinservice/serFormtype/queryChildFormColumnList")
	public Object queryChildFormColumnList(@RequestParam String childformuuid) {
		for (JSONObject m : xbrl) {
			for (JSONObject c : Store.where(m.getJSONArray("children").toJavaList(JSONObject.class), "childformuuid", childformuuid)) {
				return Store.ok(c.getJSONArray("columns"));
			}
		}
		return Store.ok(new JSONArray());
	}

	/** Body PageView {currPage, pageSize, model:{formtypeuuid}}: one page of the form's XBRL column mapping. */
	@PostMapping("/siitinservice/serFormtype/queryMainColumnList")
	public Object queryMainColumnList(@RequestBody(required = false) String body) {
		JSONObject page = Store.obj(body);
		JSONObject model = page.getJSONObject("model"), m = model == null ? null : mapping(Store.s(model.get("formtypeuuid")));
		JSONArray all = m == null ? new JSONArray() : m.getJSONArray("main");
		int size = Integer.parseInt(Store.s(page.get("pageSize")).isEmpty() ? "1000" : page.getString("pageSize"));
		int cur = Integer.parseInt(Store.s(page.get("currPage")).isEmpty() ? "1" : page.getString("currPage"));
		JSONArray items = new JSONArray();
		items.addAll(all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size)));
		return Store.ok(new JSONObject(true).fluentPut("currPage", String.valueOf(cur)).fluentPut("pageSize", String.valueOf(size))
				.fluentPut("totalCount", String.valueOf(all.size())).fluentPut("items", items));
	}
}
