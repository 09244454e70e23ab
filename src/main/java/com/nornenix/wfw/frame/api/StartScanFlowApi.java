/*
 * Exposes POST endpoints under /{mode}/scanservice that start a scan-driven business record and
 * change a bill code, each returning a BizOutput that carries an error code on failure.
 * saveScanFlow takes a barcode from the body's nested "params" object and asks SiitToolsClient
 * whether that barcode is already known. It then saves a new record or updates the existing one
 * through DataFormService. Failures are folded into the response rather than thrown: a
 * BussException supplies the whole response, and any other exception becomes a fixed code plus its
 * message.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/{mode}/scanservice")
@Api(tags = {"保存一笔新的数据到系统中"})
public class StartScanFlowApi
{
    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(StartScanFlowApi.class);

    @Autowired
    private DataFormService dataFormService;

    @Autowired
    private SiitToolsClient siitToolsClient;

    @ApiOperation(value = "触发一笔扫描待办")
    @RequestMapping(value = "/saveScanFlow", method = RequestMethod.POST)
    public BizOutput saveScanFlow(@RequestBody JSONObject param)
    {

        logger.info("触发待办参数为:" + param);
        BizOutput biz = new BizOutput();

        try
        {
            // An empty barcode here covers both a missing value and a "##"-prefixed one, since
            // getBarcode returns the raw value only in the other case.
            String barcode = getBarcode(param);

            // An empty barcode ends the flow before any remote or service call, with only code
            // FRAME_00024 set.
            if ("".equals(barcode))
            {
                biz.setErrorCode("FRAME_00024");
            } else
            {

                Map<String, Object> barinfo = null;
                BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
                // The lookup counts as a hit only when the call reports success and carries data;
                // data of a type other than a map fails the cast and ends up in the generic
                // handler as FRAME_00025.
                if ((toolsbar.isStatus()) && (toolsbar.getData() != null))
                {
                    barinfo = (HashMap<String, Object>) toolsbar.getData();
                }
                BizOutput result = null;
                // With no known barcode info a new record is saved; otherwise the existing one is
                // updated using the looked-up info.
                if (barinfo == null)
                {
                    result = dataFormService.saveBussInfo(param, barcode);
                } else
                {
                    result = dataFormService.updateBussInfo(param, barinfo, barcode);
                    // An update answering FRAME_STARTFLOW_00003 falls back to saving a new record,
                    // and that save result replaces the update result.
                    if (("FRAME_STARTFLOW_00003".equals(result.getErrorCode())))
                    {
                        result = dataFormService.saveBussInfo(param, barcode);
                    }
                }

                // Only a failed result is copied into the response; on success the caller gets the
                // fresh BizOutput, without the service's data.
                if (!result.isStatus())
                {
                    biz.setErrorMessage(result.getErrorMessage());
                    biz.setErrorCode(result.getErrorCode());
                }
            }

        } catch (BussException e)
        {
            // The exception carries a complete response, so it replaces the one built so far.
            biz = e.getError();
            logger.error(biz.getErrorMessage(), e);
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_00025", ex.getMessage());
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.info("触发待办 return :" + JSON.toJSONString(biz));
        return biz;
    }

    // No result from the service is read, so success returns an empty BizOutput, and any
    // exception, BussException included, becomes FRAME_UPDATEBILL_001.
    @ApiOperation(value = "修改业务单据号")
    @RequestMapping(value = "/updateBillCode", method = RequestMethod.POST)
    public BizOutput updateBillCode(@RequestBody JSONObject param)
    {

        logger.info("修改业务单据号:" + param);
        BizOutput biz = new BizOutput();

        try
        {
            JSONObject formtypeinfo = param.getJSONObject("formtypeinfo");
            JSONObject barcodeinfo = param.getJSONObject("barcodeinfo");
            String billcode = param.getString("billcode");
            dataFormService.updateBillCode(billcode, formtypeinfo, barcodeinfo);
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_UPDATEBILL_001", ex.getMessage());
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.info("修改业务单据号 return :" + JSON.toJSONString(biz));
        return biz;
    }

    // Returns the "barcode" field of the body's "params" object as converted by Convert.toReadStr,
    // or "" when the body is null or the value starts with "##"; for example "A123" comes back
    // unchanged, while "##p=1;##f=2" comes back as "".
    private String getBarcode(JSONObject param)
    {
        String barcode = "";
        if (param != null)
        {
            String bar = Convert.toReadStr(param.getJSONObject("params").getString("barcode"));
            if (bar.startsWith("##"))
            {
                // "##"-prefixed barcodes are not parsed, so the barcode stays empty
                StringBuilder xx = new StringBuilder();
                String[] aa = bar.split(";");
                for (String str : aa)
                {
                    if ((str.startsWith("##p=")) || (str.startsWith("##f=")))
                    {
                    }
                }
            } else
            {
                barcode = bar;
            }
        }
        return barcode;
    }
}
