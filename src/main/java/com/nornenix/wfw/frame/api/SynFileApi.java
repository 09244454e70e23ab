/*
 * Serves POST endpoints under /{mode}/synfile that look up a business record and attach files or
 * image lists to it, handing all data work to DataFormService. Most endpoints identify the record
 * through the body's "forminfo" and "barinfo" objects and report failures as a BizOutput error
 * code instead of throwing. findBussData and saveBussFile tag their request and return log lines
 * with a random UUID so both lines of one call can be matched. synFileBarcode looks the record up
 * first and attaches images only when it exists.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/{mode}/synfile")
@Api(tags = {"保存挂在附件到指定单据上"})

public class SynFileApi
{
    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(SynFileApi.class);

    @Autowired
    private DataFormService dataFormService;

    @ApiOperation(value = "查询一笔业务单据信息")
    @RequestMapping(value = "/findBussData", method = RequestMethod.POST)
    public BizOutput findBussData(@RequestBody JSONObject params)
    {
        // A per-call id, used only to pair this call's request log line with its return log line.
        String uuid = UUID.randomUUID().toString();
        BizOutput biz = new BizOutput();
        logger.info("查询业务单据:[" + uuid + "]" + JSON.toJSON(params));
        try
        {
            Map<String, Object> data = dataFormService.findBussData(
                    params.getJSONObject("forminfo"),
                    params.getJSONObject("barinfo"));
            // When no record is found the response has neither data nor an error code, so callers
            // must check the data for null.
            if (data != null)
            {
                params = JSONObject.parseObject(JSON.toJSONString(data));
                biz.setData(data);
            }
        } catch (Exception ex)
        {
            // Any lookup failure maps to this one code; the exception itself goes only to the log.
            biz.setErrorCode("FRAME_HTTPUPLOADFILE_001");
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.info("查询业务单据 [" + uuid + "]return :" + JSON.toJSON(biz));
        return biz;
    }

    @ApiOperation(value = "即时同步封面PDF，挂载封面信息到指定单据上")
    @RequestMapping(value = "/saveBussFile", method = RequestMethod.POST)
    public BizOutput saveBussFile(@RequestBody JSONObject params)
    {
        String uuid = UUID.randomUUID().toString();
        BizOutput biz = new BizOutput();
        logger.info("保存配置表单挂载附件:[" + uuid + "]" + JSON.toJSON(params));
        try
        {
            JSONArray filelists = params.getJSONArray("filelists");
            // A missing or empty "filelists" array is rejected with FRAME_HTTPUPLOADFILE_005
            // before the service is called.
            if ((filelists != null) && (filelists.size() != 0))
            {
                // The service's BizOutput becomes the response as is; the full body is passed
                // along as well as the three extracted parts.
                biz = dataFormService.saveBussFile(params.getJSONObject("forminfo"),
                        params.getJSONObject("barinfo"), filelists , params);
            } else
            {
                biz.setErrorCode("FRAME_HTTPUPLOADFILE_005");
            }
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_HTTPUPLOADFILE_002");
            logger.error(biz.getErrorMessage(), ex);
        }
        logger.info("保存配置表单挂载附件 [" + uuid + "]return :" + JSON.toJSON(biz));
        return biz;
    }

    @ApiOperation(value = "通用同步附件列表给电子档案系统时，保存一笔业务信息")
    @RequestMapping(value = "/saveBussInfo", method = RequestMethod.POST)
    public BizOutput saveBussInfo(@RequestBody JSONObject params)
    {
        BizOutput biz = new BizOutput();
        try
        {
            // The whole body goes to the service unchanged; unlike the other endpoints this one
            // logs neither request nor result.
            biz = dataFormService.saveSynFileBussInfo(params);
        } catch (BussException ex)
        {
            // Business errors are returned as their own response without being logged.
            biz = ex.getError();
        } catch (Exception e)
        {
            biz.setErrorCode("FRAME_SYNFILE_001");
            logger.error(biz.getErrorMessage(), e);
        }
        return biz;
    }

    @ApiOperation(value = "定时同步附件，定时器挂载文件到指定单据上")
    @RequestMapping(value = "/synFileBarcode", method = RequestMethod.POST)
    public BizOutput synFileBarcode(@RequestBody JSONObject params)
    {
        BizOutput biz = new BizOutput();
        logger.info("统一挂载附件列表参数：" + params);

        try
        {
            // The record must exist before images are attached; a null result skips both attach
            // calls and yields FRAME_SYNFILE_006.
            Map<String, Object> bussdata = dataFormService.findBussData(
                    params.getJSONObject("forminfo"),
                    params.getJSONObject("barinfo"));
            if (bussdata != null)
            {
                String scanmatch = Convert.toReadJSONStr(params.getString("scanmatch"));
                // Only the exact value "1" selects scan matching; any other value, e.g. "0", takes
                // the plain image-list update.
                if ("1".equals(scanmatch))
                {
                    // Neither attach call's return value is read, so on success the response stays
                    // the fresh BizOutput.
                    dataFormService.saveScanMatch(params,
                            params.getJSONObject("forminfo"),
                            params.getJSONObject("barinfo"), bussdata);
                } else
                {
                    dataFormService.updateBussImagelist(params,
                            params.getJSONObject("forminfo"),
                            params.getJSONObject("barinfo"), bussdata);
                }
            } else
            {
                biz.setErrorCode("FRAME_SYNFILE_006");
            }
        } catch (BussException e)
        {
            biz = e.getError();
        } catch (Exception ex)
        {
            biz.setErrorCode("FRAME_SYNFILE_004");
            logger.error(biz.getErrorMessage(), ex);
        }
        return biz;
    }

}
