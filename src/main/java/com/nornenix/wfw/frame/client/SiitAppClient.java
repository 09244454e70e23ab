/*
 * Declares an OpenFeign client for the service registered as daSiitAppService. Its calls cover OCR
 * invoice recognition and storage, duplicate checks before upload, binding and unbinding invoices
 * to attachments, cached app images looked up by barcode, and e-invoice process history. Each
 * method maps to one HTTP endpoint and returns a BizOutput. When Feign's fallback support is on, a
 * failed call is answered by SiitAppClientHystric, which returns a BizOutput with error code
 * Hystric_001 instead of throwing, so callers should check that code.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId keeps this client's Feign configuration apart from other clients that target the
 * same service name, and the fallback names the bean used when a call cannot complete.
 */
@FeignClient(name="daSiitAppService",contextId="frameDaSiitAppClient",fallback=SiitAppClientHystric.class)
public interface SiitAppClient {
	
	/**
	 * The JSONObject has no annotation, so Feign's Spring MVC contract sends it as the JSON
	 * request body, as it does for the other unannotated JSONObject methods below.
	 */
	@ApiOperation(value="保存OCR识别信息")
    @RequestMapping(value = "/app/uploadfile/saveOcrInfo",method=RequestMethod.POST)
	public BizOutput saveOcrInfo(JSONObject json) throws Exception;
	
	/**
	 * Asks the remote side whether an invoice in the payload is already recorded before the PC
	 * upload goes ahead; the answer is carried in the returned BizOutput.
	 */
	@ApiOperation(value="PC上传前判断发票是否重复接口")
    @RequestMapping(value = "/app/canUplaod/pcCanInvoice",method=RequestMethod.POST)
	public BizOutput pcCanInvoice(JSONObject json) throws Exception;
	
	/**
	 * 根据年份月份和二维码查找发票信息
	 * @param datayear
	 * @param datamonth
	 * @param barcode
	 */
	@ApiOperation(value="查询OCR识别信息")
    @RequestMapping(value = "/app/uploadfile/findOcrInfo",method=RequestMethod.GET)
	public BizOutput findOcrInfo(@RequestParam("datayear") String datayear,
				@RequestParam("datamonth") String datamonth,
				@RequestParam("barcode") String barcode);

	/**
	 * Takes the same datayear, datamonth and barcode key as findOcrInfo, sent as query parameters
	 * on a GET even though it deletes.
	 */
	@ApiOperation(value = "删除OCR识别信息")
	@RequestMapping(value = "/app/uploadfile/delOcrInfo", method = RequestMethod.GET)
	public BizOutput delOcrInfo(@RequestParam("datayear") String datayear,
			@RequestParam("datamonth") String datamonth,
			@RequestParam("barcode") String barcode);


	/**
	 * The whole JSONArray is posted as the body, so one call carries the invoice records for every
	 * attachment being synchronised.
	 */
	@ApiOperation(value = "同步附件时，保存发票信息")
    @RequestMapping(value = "/app/synFile/saveImageOcrInfo",method = RequestMethod.POST)
    public BizOutput saveImageOcrInfo(@RequestBody JSONArray params );


	/**
	 * Same array-body contract as saveImageOcrInfo, but posted to the endpoint used for the smart
	 * cabinet flow.
	 */
	@ApiOperation(value = "智能柜，同步附件时，保存发票信息")
	@RequestMapping(value = "/app/synFile/saveMatchImageOcrInfo",method = RequestMethod.POST)
	public BizOutput saveMatchImageOcrInfo(@RequestBody JSONArray params );

    /**
     * Used when a document is voided or sent back, so that its invoices can be bound again later.
     */
    @ApiOperation(value = "作废，退单时，解绑发票关系")
    @RequestMapping(value = "/app/uploadfile/unbindInvoice", method = RequestMethod.POST)
    public BizOutput unbindInvoice(@RequestBody JSONArray params);

	/**
	 * Declared to throw Exception, so callers must handle checked failures as well as a
	 * Hystric_001 result.
	 */
	@ApiOperation(value = "OCR识别")
	@RequestMapping(value = "/app/uploadfile/toOcrRecognition", method = RequestMethod.POST)
	public BizOutput toOcrRecognition(JSONObject params) throws Exception;
	
	@ApiOperation(value = "附件上传页面保存OCR识别信息")
	@RequestMapping(value = "/app/uploadfile/saveOcrdataToOcrInfo", method = RequestMethod.POST)
	public BizOutput saveOcrdataToOcrInfo(JSONObject json)throws Exception;
	
	@ApiOperation(value = "保存核验信息至OCR识别信息表")
	@RequestMapping(value = "/app/uploadfile/saveCheckdataToOcrInfo", method = RequestMethod.POST)
	public BizOutput saveCheckdataToOcrInfo(JSONObject json)throws Exception;
	
	/**
	 * Posts the invoice data for a duplicate check; the verdict is read from the returned
	 * BizOutput.
	 */
	@ApiOperation(value = "查重")
	@RequestMapping(value = "/app/uploadfile/ocrduplicatechecking", method = RequestMethod.POST)
	public BizOutput ocrduplicatechecking(JSONObject json)throws Exception;
	
	/**
	 * 根据附件id查询发票信息
	 * @param fileid
	 * @throws Exception
	 */
	@ApiOperation(value = "根据fileid查询发票信息")
	@RequestMapping(value = "/app/uploadfile/findInvoiceByfileid", method = RequestMethod.POST)
	public BizOutput findInvoiceByfileid(@RequestParam("fileid") String fileid)throws Exception ;
	
	/**
	 * 删除附件关联的发票信息
	 * @param params
	 * @throws Exception
	 */
	@ApiOperation(value = "删除附件关联的发票信息")
	@RequestMapping(value = "/app/uploadfile/delattainvoicedata", method = RequestMethod.POST)
	public BizOutput delattainvoicedata(@RequestBody JSONArray params)throws Exception ;
	
	/**
	 * 根据子单号数组获取appcacheimage数据接口
	 * @param barcodes 子单号数组
	 * @throws Exception
	 */
	@ApiOperation(value = "根据子单号数组获取appcacheimage数据接口")
	@RequestMapping(value = "/app/appcacheimage/getAppImagesByBarcodes", method = RequestMethod.POST)
	public BizOutput getAppImagesByBarcodes(@RequestBody JSONArray barcodes)throws Exception ;
	
	/**
	 * 根据子单号数组将appcacheimage数据设为已选
	 * @param barcodes 子单号数组
	 * @throws Exception
	 */
	@ApiOperation(value = "根据子单号数组获取appcacheimage数据接口")
	@RequestMapping(value = "/app/appcacheimage/setAppImagesToSelected", method = RequestMethod.POST)
	public BizOutput setAppImagesToSelected(@RequestBody JSONArray barcodes)throws Exception;

	@ApiOperation(value = "保存电票流程记录")
	@RequestMapping(value = "/app/einvoicehistory/save", method = RequestMethod.POST)
	public BizOutput saveHistory(@RequestBody JSONObject params)throws Exception;
}
