/*
 * Declares the HTTP calls this module makes to the daSiitServiceService service through Spring
 * Cloud OpenFeign: invoice checking, bill sending, single login, invoice-status notice, archiving,
 * upload-page lookup, bill lookup, and reading and saving mappings between form types, child forms
 * and their columns. Feign builds the implementation at runtime from the annotations, turning each
 * method into a request on its mapped path and decoding the reply into a BizOutput. The fallback
 * class SiitServiceServiceClientHystric, named in the annotation, supplies the result when a call
 * is diverted to it. The interface keeps no state, so its methods may be called in any order.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.InvoiceCheckDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId gives this client its own Spring context, so another Feign client with the same
 * service name can exist alongside it.
 */
@FeignClient(name = "daSiitServiceService", contextId = "frameDaSiitServiceClient",
        fallback = SiitServiceServiceClientHystric.class)
public interface SiitServiceServiceClient {


    /**
     * The DTO is serialised as the JSON body of a POST; this path sits under /siitinservice, while
     * the archive and upload-page calls use /siitservice.
     */
    @RequestMapping(value = "/siitinservice/siitServiceApi/checkInvoice", method = RequestMethod.POST)
    public BizOutput checkInvocie(@RequestBody InvoiceCheckDTO invocie);

    @RequestMapping(value = "/siitinservice/siitServiceApi/sendBill", method = RequestMethod.POST)
    public BizOutput sendBill(@RequestBody JSONObject jsonParam);

    @RequestMapping(value = "/siitinservice/siitServiceApi/singleLogin", method = RequestMethod.POST)
    public BizOutput singleLogin(@RequestBody JSONObject param);

    @ApiOperation(value = "通知发票状态，采集，邮寄，签收")
    @RequestMapping(value = "/siitinservice/siitServiceApi/scaninvoiceStatus", method = RequestMethod.POST)
    public BizOutput scaninvoiceStatus(@RequestBody JSONObject param);

    @ApiOperation(value = "归档接口")
    @RequestMapping(value = "/siitservice/archiveApi/aotuArchive", method = RequestMethod.POST)
    public BizOutput aotuArchive(@RequestBody JSONObject jsonParam);

    @ApiOperation(value = "获取上载附件界面地址")
    @RequestMapping(value = "/siitservice/uploadFile/uploadPage", method = RequestMethod.POST)
    public BizOutput uploadPage(@RequestBody JSONObject jsonParam);
    @ApiOperation(value = "PC扫描页面条码不存在时，调用接口获取待办信息")
    @RequestMapping(value = "/siitinservice/findBillApi/QueryBillInfo", method = RequestMethod.POST)
    public BizOutput QueryBillInfo(@RequestBody JSONObject jsonParam);
    /**
     * The GET calls send their single argument as a query parameter rather than as a body.
     */
    @RequestMapping(value = "/siitinservice/serFormtype/findSerFormcolumnByForm", method = RequestMethod.GET)
    public BizOutput findSerFormcolumnByForm(@RequestParam String formtypeuuid);
    @ApiOperation(value = "保存接口主表参数")
    @RequestMapping(value = "/siitinservice/serFormtype/saveSerFormColumnList", method = RequestMethod.POST)
    public BizOutput saveSerFormColumnList(@RequestBody JSONObject dtoSerFormObject);
    @ApiOperation(value = "查询接口参数主映射关系")
    @RequestMapping(value = "/siitinservice/serFormtype/findSerFormtypeByFormtypeuuid", method = RequestMethod.GET)
    public BizOutput findSerFormtypeByFormtypeuuid(@RequestParam String formtypeuuid);
    @ApiOperation(value = "查询接口子表信息")
    @RequestMapping(value = "/siitinservice/serFormtype/queryChildFormList", method = RequestMethod.GET)
    public BizOutput queryChildFormList(@RequestParam String formtypeuuid);
    @ApiOperation(value = "查询接口子表字段信息")
    @RequestMapping(value = "/siitinservice/serFormtype/queryChildFormColumnList", method = RequestMethod.GET)
    public BizOutput queryChildFormColumnList(@RequestParam String childformuuid);
    @ApiOperation(value = "查询接口子表字段信息")
    @RequestMapping(value = "/siitinservice/serFormtype/queryBookFormColumnList", method = RequestMethod.GET)
    public BizOutput queryBookFormColumnList(@RequestParam String bookformuuid);
    /**
     * The raw List is written whole as the JSON body, so its elements must be serialisable by the
     * configured encoder.
     */
    @ApiOperation(value = "保存接口子表对应表名")
    @RequestMapping(value = "/siitinservice/serFormtype/saveSerChildformList", method = RequestMethod.POST)
    public BizOutput saveSerChildformList(@RequestBody List dtolist);
    @ApiOperation(value = "保存接口子表列名对应接口表列名")
    @RequestMapping(value = "/siitinservice/serFormtype/saveSerChildColumnList", method = RequestMethod.POST)
    public BizOutput saveSerChildColumnList(@RequestBody List dtolist);
    @ApiOperation(value = "查询接口主表字段信息")
    @RequestMapping(value = "/siitinservice/serFormtype/queryMainColumnList", method = RequestMethod.POST)
    public BizOutput queryMainColumnList(PageView<JSONObject> page);
    /**
     * Looks up book forms keyed by the old form type uuid, which is passed as a query parameter.
     */
    @ApiOperation(value = "查询接口子表字段信息")
    @RequestMapping(value = "/siitinservice/serFormtype/queryBookFormList", method = RequestMethod.GET)
    public BizOutput queryBookFormList(@RequestParam String oldFormTypeUUID);

}
