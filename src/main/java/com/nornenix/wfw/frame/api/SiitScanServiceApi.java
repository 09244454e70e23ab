/*
 * Exposes a POST endpoint that validates a scanned-invoice request and passes it to the save
 * service. The handler checks the required keys and loads the form's columns by the form's
 * tabuuid. It builds a barcode from the form type code plus the invoice code and number, then asks
 * a tools client for an existing barcode record. A found record must carry a year and month before
 * saving. Any thrown exception becomes FRAME_SAVEINVOICE_00001 with its message.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.service.SiitScanService;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The base path holds a {mode} path variable that the handler never reads, so the full route is
 * POST /{mode}/scanService/saveInvoiceItem.
 */
@RestController
@RequestMapping("/{mode}/scanService")
@Api(tags = {"保存一笔新的数据到系统中"})
public class SiitScanServiceApi
{
    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(SiitScanServiceApi.class);

    @Autowired
    private DataFormService dataFormService;

    @Autowired
    private SiitScanService siitScanService;

    // Supplies the form column definitions that are passed unchanged into saveBussInfo.
    @Resource
    private FrameSiitFormClient frameSiitFormClient;

    // Looks up a barcode; its data, when present, is cast to a map expected to carry datayear and
    // datamonth.
    @Resource
    private SiitToolsClient siitToolsClient;

    @ApiOperation(value = "保存扫描发票数据接口")
    @RequestMapping(value = "/saveInvoiceItem", method = RequestMethod.POST)
    public BizOutput saveInvoiceItem(@RequestBody JSONObject params)
    {

        logger.info("saveInvoiceItem ==> 扫描的发票信息参数: " + params);
        BizOutput biz = new BizOutput();
        try
        {
            // A missing inputinfo or ftpinfo skips all other work and returns
            // FRAME_SAVEINVOICE_00002.
            if (!params.containsKey("inputinfo") || !params.containsKey("ftpinfo"))
            {
                biz.setErrorCode("FRAME_SAVEINVOICE_00002");
            } else
            {
                JSONObject formObj = params.getJSONObject("currform");
                // These checks, like the tabuuid and column checks below, only record an error
                // code, and execution goes on to the status check after getBarcode. A missing
                // currform throws a NullPointerException at the tabuuid read, which is caught as
                // FRAME_SAVEINVOICE_00001.
                if (!params.containsKey("invoiceModel"))
                {
                    biz.setErrorCode("FRAME_SAVEINVOICE_00035");
                }
                if ((!params.containsKey("isForce")) || (StringUtils.isEmpty(params.getString("isForce"))))
                {
                    biz.setErrorCode("FRAME_SAVEINVOICE_00035");
                }
                String formTypeuuid = formObj.getString("tabuuid");
                if (formTypeuuid == null || "".equals(formTypeuuid.trim()))
                {
                    biz.setErrorCode("FRAME_SAVEINVOICE_00002");
                }
                BizOutput formColumnBiz = frameSiitFormClient.findFormAllColumnByuuid(formTypeuuid);
                if (!formColumnBiz.isStatus())
                {
                    biz.setErrorCode("FRAME_SAVEINVOICE_00002");
                }
                // Runs before the status check, so invalid invoice input ends in
                // FRAME_SAVEINVOICE_00001 even when an earlier check already set a code.
                String barcode = getBarcode(params);
                if (!biz.isStatus())
                {
                    return biz;
                }
                if ("".equals(barcode))
                {
                    biz.setErrorCode("FRAME_00024");
                } else
                {
                    Map<String, Object> barinfo = null;
                    BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
                    // A failed or empty lookup leaves barinfo null, and the save still runs with
                    // it; only a found record must hold both datayear and datamonth.
                    if ((toolsbar.isStatus()) && (toolsbar.getData() != null))
                    {
                        barinfo = (HashMap<String, Object>) toolsbar.getData();
                    }

                    if (barinfo != null)
                    {
                        String datayear = Convert.toReadStr(barinfo.get("datayear"));
                        String datamonth = Convert.toReadStr(barinfo.get("datamonth"));

                        if (StringUtils.isEmpty(datayear) || StringUtils.isEmpty(datamonth))
                        {
                            biz.setErrorCode("FRAME_00024");
                            return biz;
                        }
                    }
                    BizOutput result = siitScanService.saveBussInfo(params, formColumnBiz, barcode, barinfo);
                    // A failed save copies its message and code into the response; otherwise biz
                    // is returned as built.
                    if (!result.isStatus())
                    {
                        biz.setErrorMessage(result.getErrorMessage());
                        biz.setErrorCode(result.getErrorCode());
                    }
                }
            }
        } catch (Exception e)
        {
            biz.setErrorCode("FRAME_SAVEINVOICE_00001");
            biz.setErrorMessage(e.getMessage());
            logger.error(biz.getErrorMessage(), e);
        }
        return biz;
    }

    // Joins the trimmed typecode, invoice code and invoice number, so "A1", "1234" and "00001234"
    // give "A1123400001234". Without checkinfo, invoiceModel supplies the code (at most 12
    // characters) and the number (exactly 8). Otherwise checkinfo's fpdm and fphm are used and
    // must be non-empty, together with typecode.
    private String getBarcode(JSONObject param) throws Exception
    {
        JSONObject currform = param.getJSONObject("currform");
        JSONObject checkinfo = param.getJSONObject("checkinfo");
        JSONObject invoiceModel = param.getJSONObject("invoiceModel");
        if (currform == null)
        {
            throw new Exception("checkinfo在params中不允许为空");
        }
        String typecode = currform.getString("typecode");
        String fpdm = "";
        String fphm = "";

        if (checkinfo == null)
        {
            fpdm = invoiceModel.getString("invoiceCode");
            fphm = invoiceModel.getString("invoiceNo");
            if (fpdm.length() > 12)
            {
                throw new Exception("发票代码长度超过12位");
            }
            if (fphm.length() != 8)
            {
                throw new Exception("发票号码必须为8位！");
            }
        } else
        {
            fpdm = checkinfo.getString("fpdm");
            fphm = checkinfo.getString("fphm");
            if ((StringUtils.isEmpty(typecode)) || (StringUtils.isEmpty(fpdm)) || (StringUtils.isEmpty(fphm)))
            {
                throw new Exception("tabuuid and jqbm在params中不允许为空");
            }
        }
        String barcode = typecode.trim() + fpdm.trim() + fphm.trim();
        return barcode;
    }
}
