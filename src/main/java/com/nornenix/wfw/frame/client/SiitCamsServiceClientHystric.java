/*
 * Serves as the fallback for SiitCamsServiceClient. Each method discards its arguments and returns
 * a new BizOutput with error code Hystric_001 and no data. By their names, the methods cover form
 * label trees, business and barcode rules, borrow and book-audit details, book, box and file
 * lookups, and image archive task submission. None of them write to the logger, so a failure can
 * be seen only through the returned code. Being a Spring component lets Feign find it as the
 * fallback bean.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class SiitCamsServiceClientHystric implements SiitCamsServiceClient {

	private static Logger logger=LoggerFactory.getLogger(SiitCamsServiceClientHystric.class);

	@Override
	public BizOutput getCustomLabelTreeByForm(String formId) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput saveBussRules(JSONArray bussRule) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput findBussRules(@RequestParam("formtypeUuid") String formtypeUuid, @RequestParam("ruleType") String ruleType) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBorrowDetail(@RequestParam("borrowUuid") String borrowUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBookInfo(String bookUuid, String formUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBookAuditDetail(String auditUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput getBarcodeRules(String formtypeUuid, String ruleType) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryAllDataByFileUUid(JSONObject eFileDTO) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput findByFileListTabuuid(String formUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * The list of book UUIDs is ignored, so callers get the same empty error result whether the
	 * list holds one entry, many, or none.
	 */
	@Override
	public BizOutput queryBookAndFile(List<String> bookUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBoxListByUuid(List<String> boxUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBoxAndFile(List<String> boxUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput getBoxBookInfo(String boxCode) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * The DTO is not stored or retried, so no archive task exists after this returns; only
	 * Hystric_001 tells the caller that the submission did not happen.
	 */
	@Override
	public BizOutput addImageArchiveTask(ImageArchiveTaskDTO imageArchiveTaskDTO) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput queryBoxInfo(@RequestParam("boxUuid") String boxUuid, @RequestParam("formUuid") String formUuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * Like every method in this class, it gives back the error code alone, so a caller that reads
	 * the data without checking the code finds nothing.
	 */
	@Override
	public BizOutput queryGeneralArchiveRelateFor(@RequestParam(value = "formUUID") String formUUID, @RequestParam(value = "branchuuid") String branchuuid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}


}
