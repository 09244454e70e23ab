/*
 * Handles the workflow end-of-process callback. A POST to /dynamic/doCallback passes its processId
 * request parameter to FrameControlLovService.saveFileReturnResult and returns the BizOutput that
 * service produces. If the service throws, the exception is logged and its message is set as an
 * error code on a fresh BizOutput, so the caller still gets a response body.
 */
package com.nornenix.wfw.frame.api;

import com.nornenix.wfw.frame.service.FrameControlLovService;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作流回调
 */
@RestController
@RequestMapping(value = "/dynamic")
@Api(tags = "工作流回调")
public class DynamicCallbackApi {

    private static final Logger logger = LoggerFactory.getLogger(DynamicCallbackApi.class);

    @Autowired
    private FrameControlLovService frameControlLovService;

    /**
     * 流程结束回调，保存归档文件退回结果
     */
    @ApiOperation(value = "流程结束回调")
    @RequestMapping(value = "/doCallback", method = RequestMethod.POST)
    public BizOutput doCallback(@RequestParam String processId) {
        // This object is the fallback response: it is only returned when the service call throws,
        // and then it carries the error code set in the catch block.
        BizOutput biz = new BizOutput();
        try {
            biz = frameControlLovService.saveFileReturnResult(processId);
        } catch (Exception e) {
            logger.error("DynamicCallbackApi ==> doCallback error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00006", e.getMessage());
        }
        return biz;
    }
}
