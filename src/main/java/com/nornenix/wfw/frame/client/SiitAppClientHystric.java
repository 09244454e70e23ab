/*
 * Serves as the fallback for SiitAppClient, so a caller gets a result object instead of an
 * exception when a remote call cannot complete. Every method ignores its arguments and returns a
 * new BizOutput whose only set field is error code Hystric_001. The first six methods also log an
 * error naming the interrupted operation, while the later ones return without logging. The class
 * is a Spring component so that Feign can find it as the bean named in the client's fallback
 * attribute, and it holds no state except the static logger.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

@Component
public class SiitAppClientHystric implements SiitAppClient{
	/**
	 * Shared by every logging fallback; the messages go out at error level so that outages are
	 * visible in the logs.
	 */
	private static Logger logger=LoggerFactory.getLogger(SiitAppClientHystric.class);
	
	@Override
	public BizOutput findOcrInfo(String datayear, String datamonth , String barcode) {
		logger.error("查询OCR识别信息中断!");
        BizOutput biz = new BizOutput();
        // Hystric_001 is the only marker that tells this stub apart from a real reply, so callers
        // must test the error code, as no data field is filled.
        biz.setErrorCode("Hystric_001");
        return biz;
	}

	@Override
	public BizOutput saveOcrInfo(JSONObject json) throws Exception {
		logger.error("保存OCR识别信息中断!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
	}

	
	@Override
	public BizOutput pcCanInvoice(JSONObject json) throws Exception {
		logger.error("保存OCR识别信息中断!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
	}

	@Override
	public BizOutput delOcrInfo(String datayear, String datamonth, String barcode) {
		logger.error("删除OCR识别信息中断!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
	}

	@Override
	public BizOutput saveImageOcrInfo(@RequestBody JSONArray params) {
		logger.error("保存同步附件的发票信息中断!");
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput unbindInvoice(@RequestBody JSONArray params) {
		logger.error("解绑发票关系!");
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput toOcrRecognition(JSONObject params) throws Exception {
		// No log line is written from here to the end of the class, so an outage on these calls
		// shows up only through the returned error code.
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput saveOcrdataToOcrInfo(JSONObject json) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput saveCheckdataToOcrInfo(JSONObject json) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput ocrduplicatechecking(JSONObject json) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput findInvoiceByfileid(String fileid) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput delattainvoicedata(JSONArray params) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput getAppImagesByBarcodes(JSONArray barcodes) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput setAppImagesToSelected(JSONArray barcodes) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * The history record is dropped rather than queued for retry.
	 */
	@Override
	public BizOutput saveHistory(JSONObject params) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	@ApiOperation(value = "智能柜，同步附件时，保存发票信息")
    public BizOutput saveMatchImageOcrInfo(JSONArray params) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

}
