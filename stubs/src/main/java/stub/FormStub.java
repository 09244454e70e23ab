/*
 * Stand-in for daSiitFormService (Feign client FrameSiitFormClient, path /siitform): the form definitions (form type
 * with its columns, document categories, annex types, child forms, book forms, match rule), links between forms and
 * the view documents (input, list, child and print views). Read only; seeded from seed/form.json.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.*;

@RestController
@RequestMapping("/siitform")
public class FormStub {

	private final Map<String, JSONObject> forms = new LinkedHashMap<>();
	private final List<JSONObject> links, views;

	public FormStub(Store store) {
		for (JSONObject f : store.list("form", "forms")) {
			forms.put(f.getJSONObject("formtype").getString("tabuuid"), f);
		}
		links = store.list("form", "links");
		views = store.list("form", "views");
	}

	private JSONArray part(String formuuid, String key) {
		JSONObject f = forms.get(formuuid);
		JSONArray a = f == null ? null : f.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private JSONObject formtype(String formuuid) {
		JSONObject f = forms.get(formuuid);
		return f == null ? null : f.getJSONObject("formtype");
	}

	/** The columns of a form, each carrying its formtypeuuid. */
	private JSONArray columns(String formuuid) {
		JSONObject ft = formtype(formuuid);
		JSONArray out = new JSONArray();
		if (ft != null) {
			for (Object c : ft.getJSONArray("tablecolumn")) {
				JSONObject col = (JSONObject) ((JSONObject) c).clone();
				col.put("formtypeuuid", formuuid);
				out.add(col);
			}
		}
		return out;
	}

	private JSONObject view(String sourcekey, String kind) {
		for (JSONObject v : Store.where(views, "sourcekey", sourcekey)) {
			if (kind.equals(v.getString("kind"))) {
				return v;
			}
		}
		return null;
	}

	@GetMapping("/formFormtype/queryFormType")
	public Object queryFormType(@RequestParam String uuid) {
		JSONObject ft = formtype(uuid);
		return ft == null ? Store.fail("FORM_TYPE_001", "表单类型不存在[" + uuid + "]") : Store.ok(ft);
	}

	@GetMapping("/formBusstype/findBussListByFormuuid")
	public Object findBussListByFormuuid(@RequestParam String formuuid) {
		return Store.ok(part(formuuid, "busstypes"));
	}

	@GetMapping("/annextype/findBussListByFormuuid")
	public Object findAnnextypeListByFormuuid(@RequestParam String formuuid) {
		return Store.ok(part(formuuid, "annextypes"));
	}

	@GetMapping("/bookform/getBookFormList")
	public Object getBookFormList(@RequestParam String formuuid) {
		return forms.containsKey(formuuid) ? Store.ok(part(formuuid, "bookforms")) : Store.fail("FORM_TYPE_001", "表单类型不存在[" + formuuid + "]");
	}

	@GetMapping("/formChildform/getChildFormList")
	public Object getChildFormList(@RequestParam String formtypeuuid) {
		JSONArray out = new JSONArray();
		for (Object c : part(formtypeuuid, "childforms")) {
			JSONObject child = (JSONObject) ((JSONObject) c).clone();
			child.remove("columns");
			out.add(child);
		}
		return Store.ok(out);
	}

	private JSONObject childform(String childformuuid) {
		for (String formuuid : forms.keySet()) {
			for (JSONObject c : Store.where(part(formuuid, "childforms").toJavaList(JSONObject.class), "tabuuid", childformuuid)) {
				return c;
			}
		}
		return null;
	}

	/** {viewshowcols:[{coluuid}], childformcols, childform}: the shown columns are the view's, or all of them. */
	@GetMapping("/formViewlist/qeuryViewChildConfig")
	public Object qeuryViewChildConfig(@RequestParam String childformuuid, @RequestParam String sourcekey) {
		JSONObject child = childform(childformuuid);
		if (child == null) {
			return Store.ok(null);
		}
		JSONArray cols = child.getJSONArray("columns"), shown = new JSONArray();
		JSONObject v = view(sourcekey, "child");
		List<Object> keep = v == null || v.getJSONArray("showcols") == null ? null : v.getJSONArray("showcols");
		for (Object c : cols) {
			String id = ((JSONObject) c).getString("tabuuid");
			if (keep == null || keep.contains(id)) {
				shown.add(new JSONObject(true).fluentPut("coluuid", id));
			}
		}
		JSONObject info = (JSONObject) child.clone();
		info.remove("columns");
		return Store.ok(new JSONObject(true).fluentPut("viewshowcols", shown).fluentPut("childformcols", cols).fluentPut("childform", info));
	}

	/** Raw body = input view sourcekey: {formtypecolinfo, viewcolinfo, formtypeinfo} of the form the view belongs to. */
	@PostMapping("/formViewlist/inputViewConfig")
	public Object inputViewConfig(@RequestBody(required = false) String body) {
		String sourcekey = Store.raw(body);
		JSONObject v = view(sourcekey, "input");
		if (v == null || formtype(v.getString("formuuid")) == null) {
			return Store.fail("FORM_VIEW_001", "录入页面配置不存在[" + sourcekey + "]");
		}
		return Store.ok(new JSONObject(true).fluentPut("formtypecolinfo", columns(v.getString("formuuid")))
				.fluentPut("viewcolinfo", v.getJSONArray("viewcolinfo")).fluentPut("formtypeinfo", formtype(v.getString("formuuid"))));
	}

	@GetMapping("/formViewlist/findinViewJson")
	public Object findinViewJson(@RequestParam String sourcekey) {
		JSONObject v = view(sourcekey, "list");
		return Store.ok(v == null ? null : v.getJSONObject("doc"));
	}

	@GetMapping("/formViewlist/initViewJson")
	public Object initViewJson(@RequestParam String sourcekey) {
		return findinViewJson(sourcekey);
	}

	/** {showcollist:[{columnname, columntip, remark}], statusmap} of a list view's form (its showcols, or all). */
	@GetMapping("/formViewlist/findShowCols")
	public Object findShowCols(@RequestParam String sourcekey) {
		JSONObject v = view(sourcekey, "list");
		if (v == null) {
			return Store.ok(null);
		}
		List<Object> keep = v.getJSONArray("showcols");
		JSONArray out = new JSONArray();
		for (Object c : columns(v.getString("formuuid"))) {
			JSONObject col = (JSONObject) c;
			if (keep == null || keep.contains(col.getString("columnname"))) {
				out.add(new JSONObject(true).fluentPut("columnname", col.getString("columnname"))
						.fluentPut("columntip", col.getString("columntip")).fluentPut("remark", Store.s(col.get("remark"))));
			}
		}
		JSONObject statusmap = v.getJSONObject("statusmap");
		return Store.ok(new JSONObject(true).fluentPut("showcollist", out).fluentPut("statusmap", statusmap == null ? new JSONObject() : statusmap));
	}

	/** {tabuuid, printname, table}: the list view's print name and its form type. */
	@GetMapping("/formViewlist/findBySourcekey")
	public Object findBySourcekey(@RequestParam String sourcekey) {
		JSONObject v = view(sourcekey, "list");
		if (v == null) {
			return Store.ok(null);
		}
		return Store.ok(new JSONObject(true).fluentPut("tabuuid", v.getString("tabuuid")).fluentPut("printname", Store.s(v.get("printname")))
				.fluentPut("table", formtype(v.getString("formuuid"))));
	}

	@GetMapping("/formPrint/createPrintJsonFile")
	public Object createPrintJsonFile(@RequestParam String sourcekey, @RequestParam String viewUuid) {
		JSONObject v = view(sourcekey, "print");
		return Store.ok(v == null ? null : v.getJSONObject("doc"));
	}

	@GetMapping("/formFormcolumn/findFormAllColumnByuuid")
	public Object findFormAllColumnByuuid(@RequestParam String uuid) {
		return forms.containsKey(uuid) ? Store.ok(columns(uuid)) : Store.fail("FORM_TYPE_001", "表单类型不存在[" + uuid + "]");
	}

	/** Body = column uuids: those columns, of main or child forms. */
	@PostMapping("/formFormcolumn/queryColumnlist")
	public Object queryColumnlist(@RequestBody(required = false) String body) {
		JSONArray ids = Store.arr(body), out = new JSONArray();
		for (String formuuid : forms.keySet()) {
			List<Object> all = new ArrayList<>(columns(formuuid));
			for (Object c : part(formuuid, "childforms")) {
				all.addAll(((JSONObject) c).getJSONArray("columns"));
			}
			for (Object c : all) {
				if (ids.contains(((JSONObject) c).getString("tabuuid"))) {
					out.add(c);
				}
			}
		}
		return Store.ok(out);
	}

	/** The columns the recycle bin shows: the form's recyclebincols, as {columnname, columntip}. */
	@GetMapping("/formFormcolumn/queryRecycleBinCol")
	public Object queryRecycleBinCol(@RequestParam String formuuid) {
		if (!forms.containsKey(formuuid)) {
			return Store.fail("FORM_TYPE_001", "表单类型不存在[" + formuuid + "]");
		}
		List<Object> keep = part(formuuid, "recyclebincols");
		JSONArray out = new JSONArray();
		for (Object c : columns(formuuid)) {
			JSONObject col = (JSONObject) c;
			if (keep.contains(col.getString("columnname"))) {
				out.add(new JSONObject(true).fluentPut("columnname", col.getString("columnname")).fluentPut("columntip", col.getString("columntip")));
			}
		}
		return Store.ok(out);
	}

	/** tableName = form uuid: the display tip of the column, or null. */
	@PostMapping("/formFormcolumn/findTableColumntip")
	public Object findTableColumntip(@RequestParam String tableName, @RequestParam String columnName) {
		for (JSONObject c : Store.where(columns(tableName).toJavaList(JSONObject.class), "columnname", columnName)) {
			return Store.ok(c.getString("columntip"));
		}
		return Store.ok(null);
	}

	/** The forms linked below this one, as [{childFormUuid}]. */
	@GetMapping("/formLinkform/queryRelationTableToMain")
	public Object queryRelationTableToMain(@RequestParam String formUuid) {
		return Store.ok(Store.where(links, "mainFormUuid", formUuid));
	}

	/** The forms this one is linked below, as [{mainFormUuid}]; null when there is none. */
	@GetMapping("/formLinkform/queryRelationTableToChile")
	public Object queryRelationTableToChile(@RequestParam String formUuid) {
		List<JSONObject> found = Store.where(links, "childFormUuid", formUuid);
		return Store.ok(found.isEmpty() ? null : found);
	}

	@GetMapping("/formmatch/queryformmatchByformuuid")
	public Object queryformmatchByformuuid(@RequestParam String formuuid) {
		JSONObject f = forms.get(formuuid);
		return Store.ok(f == null ? null : f.getJSONObject("match"));
	}
}
