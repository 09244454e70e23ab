/*
 * Supplies the fallback answers for SiitScanClient. Each method logs an error through the shared
 * static logger and returns a fresh BizOutput that carries only an error code, without retrying or
 * contacting the service. saveTask, deleteTask and deleteTaskByBarcode report Hystric_001, and the
 * other six methods report Hystric_002.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Registered as a Spring component so that the Feign fallback lookup can find a bean of this type.
 */
@Component
public class SiitScanClientHystric implements SiitScanClient {
    private static Logger logger = LoggerFactory.getLogger(SiitScanClientHystric.class);

    @Override
    public BizOutput saveTask(@RequestBody ScanTaskDTO param) {
        logger.error("获取配置信息错误!");
        // A new BizOutput is built on every call, so failed requests share no state.
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput deleteTask(@RequestBody String taskuuid){
        logger.error("删除已经完成的任务错误!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput deleteTaskByBarcode(@RequestBody String barcode) {
        logger.error("删除已经完成的任务错误!111");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput updateObj(Map<String, String> scanUploadstatusDTO) {
        logger.error("更新数据失败!111");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }

    @Override
    public BizOutput saveObj(JSONObject param) {
        logger.error("保存数据失败!111");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }

    @Override
    public BizOutput findDelImageByBarcode(@RequestBody JSONObject param) {
        logger.error("获取重扫勾选删除影像失败!111");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }
    /**
     * The path and HTTP method here match the interface declaration, and the body behaves like the
     * other Hystric_002 fallbacks.
     */
    @Override
    @RequestMapping(value = "/siitscan/service/newsaveTask", method = RequestMethod.POST)
    public BizOutput newsaveTask(@RequestBody JSONObject param) {
        logger.error("保存数据失败!111");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }

    @Override
    @RequestMapping(value = "/siitscan/service/saveTaskSHBC", method = RequestMethod.POST)
    public BizOutput saveTaskSHBC(@RequestBody JSONObject param) {
        logger.error("保存数据失败!保存事后补充");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }

    /**
     * A failed task lookup also gets Hystric_002, with nothing set beyond the error code, so the
     * caller receives no task data.
     */
    @Override
    public BizOutput getTaskByBarcode(@RequestBody String barcode) {
        logger.error("获取任务失败!");
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_002");
        return biz;
    }

}
