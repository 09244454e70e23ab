/*
 * Declares a Feign HTTP client for the daSiitToolService service, covering barcode records,
 * process-tracking history, configuration entries, mail sending and operation logs. Each method
 * maps to one path under /siittool/. GET methods send their arguments as query parameters, and
 * POST methods send a DTO or fastjson object as the JSON body. Every call returns a BizOutput, so
 * callers must check it for an error code rather than rely on exceptions. When a call fails and
 * the fallback is active, SiitToolsClientHystric answers in place of the remote service. The two
 * queryHistory overloads go to different paths: the String version does a GET by barcode, and the
 * PageView version posts a page of finished work.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.HistoryWorkVO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicConfigDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Primary;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Primary
@FeignClient(name = "daSiitToolService",contextId = "frameDaSiitToolClient",fallback = SiitToolsClientHystric.class)
public interface SiitToolsClient {
    /**
     * 获取所有的配置信息
     */
    @RequestMapping(value = "/siittool/config/allConfig",method = RequestMethod.POST)
    BizOutput allConfig();

    /**
     * @description：查询条码流水
     */
    @RequestMapping(value = "/siittool/barcode/queryBarcode",method = RequestMethod.GET)
    BizOutput queryBarcode(@RequestParam(value = "barcode") String barcode);

    /**
     * @description：删除条码流水
     */
    @RequestMapping(value = "/siittool/barcode/delBarcode",method = RequestMethod.GET)
    BizOutput delBarcode(@RequestParam(value = "barcode") String barcode);

    /**
     * @description：查询条码流水list
     */
    @RequestMapping(value = "/siittool/barcode/queryBarcodes",method = RequestMethod.GET)
    BizOutput queryBarcodes(@RequestParam(value = "barcodes") JSONArray barcodes);
    
    /**
     * @description：保存条码流水
     */
    @RequestMapping(value = "/siittool/barcode/saveBarcode",method = RequestMethod.POST)
    BizOutput saveBarcode(@RequestBody PublicBarcodeDTO dto);

    /**
     * @description：保存一笔新单据到公共模块
     */
    @RequestMapping(value = "/siittool/barcode/saveNewBill",method = RequestMethod.POST)
    BizOutput saveNewBill(@RequestBody JSONObject params);

    /**
     * @description：保存流程跟踪
     */
    @RequestMapping(value = "/siittool/historyflow/saveHistory",method = RequestMethod.POST)
    BizOutput saveHistory(@RequestBody PublicHistoryflowDTO dto);

    /**
     * @description：查询流程跟踪
     */
    @RequestMapping(value  = "/siittool/historyflow/queryHistory",method = RequestMethod.GET)
    BizOutput queryHistory(@RequestParam(value = "barcode") String barcode);

    /**
     * @description：删除流程跟踪
     */
    @RequestMapping(value  = "/siittool/historyflow/delHistory",method = RequestMethod.GET)
    BizOutput delHistory(@RequestParam(value = "barcode") String barcode);



    /**
     * @description：查询已办工作
     */
    @RequestMapping(value  = "/siittool/historyflow/historyWork",method = RequestMethod.POST)
    BizOutput queryHistory(@RequestBody PageView<HistoryWorkVO> page);

    /**
     * @description 根据条码获取条码流水
     * @param barcode 当前节点条码
     * @param formtypeuuid 单据类型UUID
     */
    @RequestMapping(value = "/siittool/barcode/findNextBarcode",method = RequestMethod.GET)
    BizOutput findNextBarcode(@RequestParam(value = "barcode")String barcode,
                                                        @RequestParam(value = "formtypeuuid")String formtypeuuid);

    /**
     * @description 流程点击跳转指定位置条码流水
     * @param barcode 当前条码
     * @param datayear 数据年
     * @param datamonth 数据月
     * @param formtypeuuid 单据类型UUID
     */
    @RequestMapping(value = "/siittool/historyflow/queryActive",method = RequestMethod.GET)
    BizOutput findPulblicHistooryflowPOByBarcodeAndNodeCode(@RequestParam(value = "barcode")String barcode,
                                                            @RequestParam(value = "datayear")String datayear,
                                                            @RequestParam(value = "datamonth")String datamonth,
                                                            @RequestParam(value = "formtypeuuid")String formtypeuuid);

    /**
     * @description 获取单个配置信息
     */
    @RequestMapping(value ="/siittool/config/findConfig",method = RequestMethod.POST)
    BizOutput findConfig(@RequestBody JSONObject params);

    /**
     * @description 新增配置
     */
    @RequestMapping(value ="/siittool/config/addConfig",method = RequestMethod.POST)
    BizOutput addConfig(@RequestBody PublicConfigDTO publicConfigDTO);
    /**
     * @description 修改配置
     */
    @RequestMapping(value = "/siittool/config/updateConfig",method = RequestMethod.POST)
    BizOutput updateConfig(@RequestBody PublicConfigDTO publicConfigDTO);

    /**
     * @description：发送邮件
     */
    @RequestMapping(value = "/siittool/logRequest/sendMail",method = RequestMethod.POST)
    BizOutput sendMail(@RequestBody JSONObject params);

    /**
     * @description 批量新增操作流程记录
     * @return BizOutput
     */
    @ApiOperation(value = "批量新增操作流程记录")
    @RequestMapping(value = "/siittool/operation/addHisOperationBatch", method = RequestMethod.POST)
    BizOutput addHisOperationBatch(@RequestBody JSONArray jsonArray) throws Exception;

    /**
     * @description 批量保存流程记录+工作量
     * @return BizOutput
     */
    @ApiOperation(value = "批量保存流程记录+工作量")
    @RequestMapping(value = "/siittool/historyflow/addHistoryWorkBatch", method = RequestMethod.POST)
    BizOutput addHistoryWorkBatch(@RequestBody JSONArray jsonArray) throws Exception;

    /**
     * @description 新增操作流程记录
     * @return BizOutput
     */
    @ApiOperation(value = "新增操作流程记录")
    @RequestMapping(value = "/siittool/operation/addHisOperation", method = RequestMethod.POST)
    BizOutput addHisOperation(@RequestBody JSONObject param) throws Exception;

    /**
     * 释放条码
     */
    @RequestMapping(value  = "/siittool/barcode/delBarcodeAuto",method = RequestMethod.GET)
    BizOutput delBarcodeAuto(@RequestParam(value = "barcode") String barcode, @RequestParam(value = "userAccount") String userAccount) throws Exception;

}
