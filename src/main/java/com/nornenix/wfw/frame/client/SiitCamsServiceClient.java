/*
 * A declarative OpenFeign client for the service registered as daSiitCamsService. Each method maps
 * to one endpoint under /siitcams and returns the remote reply as a BizOutput. Feign builds the
 * implementation at runtime, so these methods carry no code of their own. Data travels as query
 * parameters or as a serialized request body, as each parameter's annotation says.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId keeps this client's bean apart from other Feign clients that target the same
 * service name. SiitCamsServiceClientHystric is named as the fallback for failed calls.
 */
@FeignClient(name="daSiitCamsService",contextId="frameDaSiitCamsClient",fallback=SiitCamsServiceClientHystric.class)
public interface SiitCamsServiceClient {

	/**
	 * Sends formId as a query parameter on a GET request.
	 */
	@ApiOperation(value="查询标签树")
    @RequestMapping(value="/siitcams/customlabel/getCustomLabelTreeByForm",method = RequestMethod.GET)
    public BizOutput getCustomLabelTreeByForm(@RequestParam String formId);

    /**
     * Serializes the whole JSON array into the POST body.
     */
    @RequestMapping(value = "/siitcams/bussRules/saveBussRules", method = RequestMethod.POST)
    public BizOutput saveBussRules(@RequestBody JSONArray bussRule);

    /**
     * Both values travel as query parameters, and the formtypeUuid and ruleType names must match
     * what the server expects.
     */
    @RequestMapping(value = "/siitcams/bussRules/findFromTypeBussRules", method = RequestMethod.GET)
    public BizOutput findBussRules(@RequestParam("formtypeUuid") String formtypeUuid, @RequestParam("ruleType") String ruleType);
    
    @RequestMapping(value = "/siitcams/apply/queryBorrowDetail", method = RequestMethod.GET)
	public BizOutput queryBorrowDetail(@RequestParam("borrowUuid") String borrowUuid);
    
    @RequestMapping(value = "/siitcams/book/queryBookInfo", method = RequestMethod.GET)
	public BizOutput queryBookInfo(@RequestParam("bookUuid") String bookUuid, @RequestParam("formUuid") String formUuid);
    
    /**
     * 根据uuid查询审核明细
     * 
     * @param auditUuid
     */
    @RequestMapping(value = "/siitcams/audit/queryBookAuditDetail", method = RequestMethod.GET)
    public BizOutput queryBookAuditDetail(@RequestParam("auditUuid") String auditUuid);
    
    @RequestMapping(value = "/siitcams/barcoderules/getBarcodeRules", method = RequestMethod.GET)
    public BizOutput getBarcodeRules(@RequestParam("formtypeUuid") String formtypeUuid,@RequestParam("ruleType") String ruleType);
    
    /**
	 *  档案查询客户端接口
	 * @param eFileDTO JSONObject
	 */
	@RequestMapping(value = "/siitcams/fileList/queryAllDataByFileUUid",method =RequestMethod.POST)
	public BizOutput queryAllDataByFileUUid(@RequestBody JSONObject eFileDTO);
	

	/**
	 * The plain string is sent as the raw request body, not as a query parameter or a JSON field.
	 */
	@RequestMapping(value = "/siitcams/fileList/findByTabuuid",method =RequestMethod.POST)
	public BizOutput findByFileListTabuuid(@RequestBody String formUuid);
	
	/**
	 * The list of identifiers is serialized as a JSON array in the body.
	 */
	@RequestMapping(value="/siitcams/book/queryBookAndFile",method =RequestMethod.POST)
	public BizOutput queryBookAndFile(@RequestBody List<String> bookUuid);
	
    @RequestMapping(value = "/siitcams/box/queryBoxListByUuid", method = RequestMethod.POST)
    public BizOutput queryBoxListByUuid(@RequestBody List<String> boxUuid);
    
    @RequestMapping(value = "/siitcams/box/queryBoxAndFile", method = RequestMethod.POST)
    public BizOutput queryBoxAndFile(@RequestBody List<String> boxUuid);
	
    /**
     * 依据盒号获取册头
     * @param boxCode
     */
    @RequestMapping(value = "/siitcams/book/getBoxBookInfo", method = RequestMethod.GET)
    public BizOutput getBoxBookInfo(@RequestParam(value="boxCode",required = false)  String boxCode);
	
    /**
     * The DTO is serialized as the JSON request body.
     */
    @RequestMapping(value = "/siitcams/fullText/addImageArchiveTask",method =RequestMethod.POST)
    public BizOutput addImageArchiveTask(@RequestBody ImageArchiveTaskDTO imageArchiveTaskDTO);

	@RequestMapping(value = "/siitcams/box/queryBoxInfo", method = RequestMethod.GET)
	public BizOutput queryBoxInfo(@RequestParam("boxUuid") String boxUuid, @RequestParam("formUuid") String formUuid); 

    /**
     * This is a POST, yet both values are sent as query parameters and no body is sent.
     */
    @RequestMapping(value = "/siitcams/generalArchive/queryGeneralArchiveRelateFor", method = RequestMethod.POST)
    public BizOutput queryGeneralArchiveRelateFor(@RequestParam(value = "formUUID") String formUUID,@RequestParam(value = "branchuuid") String branchuuid);
}
