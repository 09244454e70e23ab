/*
 * Stand-in for daSiitBaseService (Feign client AuthClient, path /base): sign-in by token (a plain session table
 * token -> user, no password check), users, branches, file-server records, buss/annex types, whitelist, LOV configs,
 * i18n texts, operation log and favourites. State is seeded from seed/base.json and kept in memory.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@RestController
@RequestMapping("/base")
public class BaseStub {

	private final Store store;
	private final Map<String, JSONObject> users, sessions, branches, fileservers, busstypes;
	private final List<JSONObject> whitelist, lovconfigs, favorites, operlogs = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> i18n = new ConcurrentHashMap<>();

	public BaseStub(Store store) {
		this.store = store;
		users = store.index("base", "users", "username");
		sessions = store.index("base", "sessions", "token");
		branches = store.index("base", "branches", "tabuuid");
		fileservers = store.index("base", "fileservers", "tabuuid");
		busstypes = store.index("base", "busstypes", "tabuuid");
		whitelist = store.list("base", "whitelist");
		lovconfigs = store.list("base", "lovconfigs");
		favorites = store.list("base", "favorites");
	}

	/** The signed-in user of a token: the user record with userBranch {id, sfcode, sfname} from its branch. */
	private JSONObject login(String token) {
		JSONObject session = sessions.get(Store.s(token));
		JSONObject user = session == null ? null : users.get(session.getString("username"));
		if (user == null) {
			return null;
		}
		JSONObject out = new JSONObject(true);
		out.putAll(user);
		JSONObject branch = branches.get(user.getString("branchid"));
		if (branch != null) {
			JSONObject ub = new JSONObject(true);
			ub.put("id", branch.getString("tabuuid"));
			ub.put("sfcode", branch.getString("sfcode"));
			ub.put("sfname", branch.getString("sfname"));
			out.put("userBranch", ub);
		}
		return out;
	}

	@GetMapping("/user/findLoginByUUID")
	public Object findLoginByUUID(@RequestParam String uuid) {
		JSONObject user = login(uuid);
		return user == null ? Store.fail("BASE_LOGIN_001", "登录已失效[" + uuid + "]") : Store.ok(user);
	}

	@GetMapping("/user/findLoginByUUIDRID")
	public Object findLoginByUUIDRID(@RequestParam String uuid, @RequestParam String urlticket, @RequestParam String time,
			@RequestParam String dateticket) {
		if (urlticket.isEmpty() || time.isEmpty() || dateticket.isEmpty()) {
			return Store.fail("BASE_LOGIN_002", "请求校验信息不完整");
		}
		return findLoginByUUID(uuid);
	}

	@GetMapping("/user/findByUsername")
	public Object findByUsername(@RequestParam String username) {
		return Store.ok(users.get(username));
	}

	@GetMapping("/file_server/getFileServerById")
	public Object findFileServerByUUID(@RequestParam String uuid) {
		JSONObject fs = fileservers.get(uuid);
		return fs == null ? Store.fail("BASE_FILESERVER_001", "文件服务器不存在[" + uuid + "]") : Store.ok(fs);
	}

	@PostMapping("/file_server/queryFileserverIds")
	public Object queryFileserverIds(@RequestBody(required = false) String body) {
		JSONArray out = new JSONArray();
		for (Object id : Store.arr(body)) {
			if (fileservers.containsKey(Store.s(id))) {
				out.add(fileservers.get(Store.s(id)));
			}
		}
		return Store.ok(out);
	}

	@PostMapping("/file_server/queryFileServerByBranchCode")
	public Object queryFileServerByBranchCode(@RequestParam String branchcode) {
		JSONObject branch = branchBySfcode(branchcode);
		return Store.ok(branch == null ? null : fileservers.get(branch.getString("fileserverid")));
	}

	private JSONObject branchBySfcode(String sfcode) {
		List<JSONObject> found = Store.where(branches.values(), "sfcode", sfcode);
		return found.isEmpty() ? null : found.get(0);
	}

	@GetMapping("/branch/findByUUID")
	public Object findBranchByUUID(@RequestParam String uuid) {
		return Store.ok(branches.get(uuid));
	}

	@GetMapping("/branch/findSfcode")
	public Object findBranchSfcode(@RequestParam String sfcode) {
		return Store.ok(branchBySfcode(sfcode));
	}

	@GetMapping("/branch/findOrgBranchByUseraccount")
	public Object findOrgBranchByUseraccount(@RequestParam String useraccount) {
		JSONObject user = users.get(useraccount);
		return Store.ok(user == null ? null : branches.get(user.getString("branchid")));
	}

	/** No user context reaches this call: every branch that holds data, as {branchcode, branchuuid}. */
	@PostMapping("/databranch/findDataBranchCode")
	public Object findDataBranchCode() {
		JSONArray out = new JSONArray();
		for (JSONObject b : branches.values()) {
			JSONObject row = new JSONObject(true);
			row.put("branchcode", b.getString("sfcode"));
			row.put("branchuuid", b.getString("tabuuid"));
			out.add(row);
		}
		return Store.ok(out);
	}

	@GetMapping("/bussType/findBussType")
	public Object findBussType(@RequestParam String tabuuid) {
		return Store.ok(busstypes.get(tabuuid));
	}

	/** Annex types are those the form service defines; looked up by annexTypeCode. */
	@PostMapping("/annextype/findAnnexTypeByCode")
	public Object findAnnexTypeByCode(@RequestParam String annexcode) {
		for (JSONObject form : store.list("form", "forms")) {
			for (JSONObject a : Store.where(form.getJSONArray("annextypes").toJavaList(JSONObject.class), "annexTypeCode", annexcode)) {
				return Store.ok(a);
			}
		}
		return Store.ok(null);
	}

	@PostMapping("/whitelist/findWhiteListByBillType")
	public Object findWhiteListByBillType(@RequestParam String billType, @RequestParam String shxydms) {
		for (JSONObject w : Store.where(whitelist, "billType", billType)) {
			if (shxydms.equals(w.getString("shxydm"))) {
				return Store.ok(w);
			}
		}
		return Store.ok(null);
	}

	@GetMapping("/lovConfig/queryLovConfigBySqlKey")
	public Object queryLovConfigBySqlKey(@RequestParam String sqlKey) {
		List<JSONObject> found = Store.where(lovconfigs, "sqlKey", sqlKey);
		return Store.ok(found.isEmpty() ? null : found.get(0).getJSONObject("config"));
	}

	@GetMapping("/lovConfig/queryLovConfigByLovKey")
	public Object queryLovConfigByLovKey(@RequestParam String lovKey) {
		List<JSONObject> found = Store.where(lovconfigs, "lovKey", lovKey);
		return Store.ok(found.isEmpty() ? null : found.get(0).getJSONObject("config"));
	}

	/** Stores the texts by source key; answers with the number of texts stored. */
	@PostMapping("/i18n/saveLovI18n")
	public String saveLovI18n(@RequestBody(required = false) String body) {
		JSONObject texts = Store.obj(body);
		texts.forEach((k, v) -> i18n.put(k, Store.s(v)));
		return String.valueOf(texts.size());
	}

	@PostMapping("/baseOperlogAPI/saveOperlog")
	public Object saveOperLog(@RequestBody(required = false) String body) {
		JSONObject log = Store.obj(body);
		log.putIfAbsent("tabuuid", Store.uuid());
		operlogs.add(log);
		return Store.ok(log.getString("tabuuid"));
	}

	/** The operation logs received (oldest first), those of one request URL when given. */
	@GetMapping("/baseOperlogAPI/queryOperlog")
	public Object queryOperlog(@RequestParam(required = false) String requrl) {
		return Store.ok(requrl == null ? new ArrayList<>(operlogs) : Store.where(operlogs, "requrl", requrl));
	}

	/** The i18n texts stored by source key. */
	@GetMapping("/i18n/queryLovI18n")
	public Object queryLovI18n() {
		return Store.ok(i18n);
	}

	@GetMapping("/myfavorite/queryFavoriteByBussid")
	public Object queryFavoriteByBussid(@RequestParam String bussid) {
		return Store.ok(Store.where(favorites, "bussid", bussid));
	}

	@PostMapping("/myfavorite/deleteFavoriteBatchByBussid")
	public Object deleteFavoriteBatchByBussid(@RequestBody(required = false) String body) {
		JSONArray ids = Store.arr(body);
		int before = favorites.size();
		favorites.removeIf(f -> ids.contains(f.getString("bussid")));
		return Store.ok(String.valueOf(before - favorites.size()));
	}
}
