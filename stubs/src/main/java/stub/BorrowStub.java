/*
 * Stand-in for daSiitBorrowService (Feign client SiitBorrowClient, path /borrow): borrow applications
 * {tabuuid, formUuid, book, blend:[{tabuuid}], buss:[{tabuuid, partitionValue}]}, seeded from seed/borrow.json, and the
 * downloads made under them (downs).
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;

import java.util.List;

@RestController
@RequestMapping("/borrow")
public class BorrowStub {

	private final List<JSONObject> applies;

	public BorrowStub(Store store) {
		applies = store.list("borrow", "applies");
	}

	/** The details of one application, as a one-element array (empty when unknown). */
	@GetMapping("/apply/queryBorrowDetail")
	public Object queryBorrowDetail(@RequestParam String borrowUuid) {
		return Store.ok(Store.where(applies, "tabuuid", borrowUuid));
	}

	/** Body {borrowUuid, ...}: a download made under the application, appended to its "downs"; fails when it is unknown. */
	@PostMapping("/apply/saveBorrowDownDetail")
	public Object saveBorrowDownDetail(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		List<JSONObject> apply = Store.where(applies, "tabuuid", Store.s(p.get("borrowUuid")));
		if (apply.isEmpty()) {
			return Store.fail("BORROW_001", "借阅单不存在[" + Store.s(p.get("borrowUuid")) + "]");
		}
		synchronized (apply.get(0)) {
			JSONArray downs = apply.get(0).getJSONArray("downs");
			apply.get(0).put("downs", (downs == null ? new JSONArray() : downs).fluentAdd(p.fluentPut("tabuuid", Store.uuid())));
		}
		return Store.ok(p.getString("tabuuid"));
	}
}
