/*
 * Receives batches of invoices as JSON arrays under /{mode}/invoicestatus and passes them to
 * ImageReviewService, one endpoint marking them active and the other marking them as exceptions.
 * Each returns the service's BizOutput, a BussException's own error, or code FRAME_PYPT_00003 with
 * the exception message, logging request and result at debug level.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSONArray;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/{mode}/invoicestatus")
@Api(tags = {"同步保存发票状态信息"})
public class SynInvoiceStatus
{
    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(SynInvoiceStatus.class);

    @Autowired
    private ImageReviewService imageReviewServic;

    @ApiOperation(value = "归档一个发票")
    @RequestMapping(value = "/Active", method = RequestMethod.POST)
    public BizOutput saveInvoiceItem(@RequestBody JSONArray params)
    {
        logger.debug("归档一批发票：" + params);

        BizOutput biz = new BizOutput();
        try
        {
            // The whole array goes to the service in one call, and its BizOutput becomes the
            // response.
            biz = imageReviewServic.updateActiveInvoice(params);
        } catch (BussException e)
        {
            // A BussException carries a ready-made response, so it is returned as is and not
            // logged here.
            biz = e.getError();
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_PYPT_00003", ex.getMessage());
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.debug("归档一批发票 reutrn：" + biz);
        return biz;
    }

    @ApiOperation(value = "归档一个发票")
    @RequestMapping(value = "/exceptionInvoice", method = RequestMethod.POST)
    public BizOutput exceptionInvoice(@RequestBody JSONArray params)
    {
        logger.debug("设置一批异常发票：" + params);

        BizOutput biz = new BizOutput();
        try
        {
            // Error handling matches saveInvoiceItem, including the shared fallback
            // FRAME_PYPT_00003, so that code alone does not show which endpoint failed.
            biz = imageReviewServic.updateExceptionInvoice(params);
        } catch (BussException e)
        {
            biz = e.getError();
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_PYPT_00003", ex.getMessage());
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.debug("设置一批异常发票 reutrn：" + biz);
        return biz;
    }
}
