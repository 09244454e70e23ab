/*
 * Declares a Feign client for daSiitBorrowService with two endpoints: one reads a borrow record by
 * its UUID, and the other saves borrow download detail posted as a JSON body. No fallback class is
 * configured, unlike SiitAppClient, so callers must deal with failed calls themselves.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name="daSiitBorrowService",contextId="frameDaSiitBorrowClient")
public interface SiitBorrowClient {

	 /**
	  * A GET call: borrowUuid goes into the query string, and the detail comes back inside
	  * BizOutput.
	  */
	 @RequestMapping(value = "/borrow/apply/queryBorrowDetail", method = RequestMethod.GET)
	 public BizOutput queryBorrowDetail(@RequestParam("borrowUuid") String borrowUuid);
	 
	 /**
	  * 保存借阅明细
	  * @param params
	  */
	 @RequestMapping(value = "/borrow/apply/saveBorrowDownDetail", method = RequestMethod.POST)
	 public BizOutput saveBorrowDownDetail(@RequestBody JSONObject params);
}
