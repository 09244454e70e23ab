/*
 * Supplies the fallback results for the tool-service client: no method contacts the remote
 * service. Each method builds a fresh BizOutput that carries only an error code and returns it, so
 * a failed remote call reaches the caller as an error result rather than an exception.
 * queryBarcode and saveBarcode use their own codes, FRAME_00050 and FRAME_00051, and pass their
 * input into the error. Every other method uses Hystric_001. The class keeps no state apart from
 * the static logger, so one instance can serve concurrent calls.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.HistoryWorkVO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicConfigDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class SiitToolsClientHystric implements SiitToolsClient {
    /**
     * The logger is named after the interface rather than this class, so fallback messages appear
     * under the client's log category.
     */
    private static Logger logger = LoggerFactory.getLogger(SiitToolsClient.class);
    @Override
    public BizOutput allConfig() {
        logger.error("获取配置信息错误!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryBarcode(String barcode) {
        BizOutput biz = new BizOutput();
        // The barcode is passed along with the code, and the logged text comes from
        // getErrorMessage(), so the log line and the returned error both name the barcode whose
        // lookup failed.
        biz.setErrorCode("FRAME_00050",barcode);//查询条码流水
        logger.error(biz.getErrorMessage());
        return biz;
    }

    @Override
    public BizOutput saveBarcode(PublicBarcodeDTO dto) {
        BizOutput biz = new BizOutput();
        // The DTO is serialised with fastjson into the error, so the log keeps the full record
        // that could not be saved.
        biz.setErrorCode("FRAME_00051",JSON.toJSONString(dto));//保存条码流水
        logger.error(biz.getErrorMessage());
        return biz;
    }

    @Override
    public BizOutput saveHistory(PublicHistoryflowDTO dto) {
        logger.error("保存流程跟踪异常!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryHistory(String barcode) {
        logger.error("查询流程跟踪异常!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryHistory(@RequestBody PageView<HistoryWorkVO> page) {
        logger.error("查询已办工作异常!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findNextBarcode(String barcode,String formtypeuuid) {
        logger.error("获取条码流水!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput saveNewBill(@RequestBody JSONObject params) {
        logger.error("保存一笔新数据到公共模块连接异常!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }
    @Override
    public BizOutput queryBarcodes(@RequestParam(value = "barcodes") JSONArray barcodes) {
        logger.error("查询批量条码信息时服务不通！!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findPulblicHistooryflowPOByBarcodeAndNodeCode(String barcode, String datayear, String datamonth,String formtypeuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findConfig(JSONObject params) {
        logger.error("获取配置信息错误!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput addConfig(PublicConfigDTO publicConfigDTO) {
        logger.error("新增配置信息错误!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput updateConfig(PublicConfigDTO publicConfigDTO) {
        logger.error("修改配置信息错误!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput delBarcode(String barcode) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput delHistory(String barcode) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput sendMail(JSONObject params) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput addHisOperationBatch(JSONArray jsonArray) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput addHistoryWorkBatch(JSONArray jsonArray) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput addHisOperation(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput delBarcodeAuto(String barcode,String userAccount) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }
}
