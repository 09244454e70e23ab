/*
 * Stand-in for daSiitBorrowService (Feign client SiitBorrowClient, path /borrow): borrow applications
 * {tabuuid, formUuid, book, blend:[{tabuuid}], buss:[{tabuuid, partitionValue}]}, seeded from seed/borrow.json.
 */
package stub;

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
}
