/*
 * Exposes two POST endpoints under the /{mode}/data path, each returning a BizOutput that carries
 * either data or an error code. queryFormInfo first asks the form client for the form type named
 * in the barcode DTO, and only when that call reports success does it pass the DTO and the form
 * type data to the image review service. synRoleBranch pulls data branch codes from the auth
 * client and hands them, as a JSON array, to the branch service to be saved. Both methods catch
 * every exception, set an error code and log it, so callers always get a response object rather
 * than a thrown error.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.service.DataDataBranchService;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 封装公用的接口信息
 *
 */
@RestController
@RequestMapping("/{mode}/data")
@Scope("prototype")
public class FramePublicApi {
        
    private final static Logger LOG = LoggerFactory.getLogger(FramePublicApi.class);
    
    @Autowired
    private FrameSiitFormClient siitFormClient;

    @Autowired
    private AuthClient baseClient;

    @Autowired
    private ImageReviewService imageReviewService;

    @Autowired
    private DataDataBranchService dataDataBranchService;
    /**
     * 根据条码号查询一笔业务数据信息
     *
     * @param barcode 条码号信息
     */
    @ApiOperation(value = "查询一笔业务数据信息")
    @RequestMapping(value = "/queryFormInfo", method = RequestMethod.POST)
    public BizOutput queryFormInfo(@RequestBody PublicBarcodeDTO barcode) {
        BizOutput biz = new BizOutput();
        try {
            // The status of this lookup decides the path: on failure no business data is fetched
            // and the response carries FRAME_00002.
            BizOutput forminfo = siitFormClient.queryFormType(barcode.getFormtypeuuid());
            if (forminfo.isStatus()) {
                // A null form type payload is passed on as null rather than cast.
                Map<String, Object> info = imageReviewService.findBussDataByBarcodeToArct(barcode,forminfo.getData() == null ? null : (Map<String, Object>) forminfo.getData());
                // When the service finds nothing, the response keeps no data and no error code.
                if(info!=null) {
                    biz.setData(info);
                }
            } else {
                biz.setErrorCode("FRAME_00002");
            }
        } catch (Exception ex) {
            // The barcode is passed as an argument to the error code, so the logged message can
            // name the failing barcode.
            biz.setErrorCode("FRAME_00001", barcode.getBarcode());
            LOG.error(biz.getErrorMessage(), ex);
        }
        return biz;
    }

    /**
     * 同步base模块的机构权限
     */
    @ApiOperation(value = "同步base模块的机构权限")
    @RequestMapping(value = "/synRoleBranch", method = RequestMethod.POST)
    public BizOutput synRoleBranch(@RequestBody JSONObject params) {
        BizOutput biz = new BizOutput();
        try {
            BizOutput bbiz = baseClient.findDataBranchCode();
            // A null reply, a false status or null data all return an empty response with no error
            // code.
            if(bbiz!=null) {
                if(bbiz.isStatus() && bbiz.getData()!=null) {
                   // The data is serialized back to JSON text and parsed as an array, so the
                   // service gets a JSONArray whatever type the client returned.
                   JSONArray data = JSON.parseArray(JSONObject.toJSONString(bbiz.getData()));
                   dataDataBranchService.saveUserRoleBranch(data);
                }
            }
        }catch (Exception ex) {
            biz.setErrorCode("FRAME_SYNROLEBRANCH_001");
            LOG.error(biz.getErrorMessage(), ex);
        }
        return biz;
    }
}
