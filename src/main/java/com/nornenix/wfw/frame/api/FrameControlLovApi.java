/*
 * Exposes HTTP endpoints under /{mode}/control for a list-of-values component: loading a control's
 * configuration, paging query results, exporting them as an Excel file, browsing image nodes and
 * voucher images, and running batch delete, return, approval, sort and save actions. Most handlers
 * follow one shape: fetch the current user through UserTools, sometimes reject the call with an
 * error code, delegate to FrameControlLovService, and return the resulting BizOutput. Exceptions
 * raised inside the try blocks are logged and turned into an error code on the returned BizOutput
 * rather than thrown. getUploadAddress instead builds a signed JSON request and forwards it
 * through SiitServiceServiceClient.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.dto.DataInfoManagementDTO;
import com.nornenix.wfw.frame.dto.ImageNodeInfoTreeDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.service.FrameControlLovService;
import com.nornenix.wfw.frame.siitannotation.operlog.SiitOperLog;
import com.nornenix.wfw.frame.siitannotation.synfile.ExportExcel;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * lov组件相关接口
 */
@RestController
@RequestMapping("/{mode}/control")
@Api(tags = "lov组件")
@Scope("prototype")
public class FrameControlLovApi {

    /**
     * Every catch block logs the full stack trace here before it sets an error code.
     */
    private static final Logger logger = LoggerFactory.getLogger(FrameControlLovApi.class);

    /**
     * Holds the query, export, image and batch-update logic; every handler except
     * getUploadAddress, getWaterMark and selectData delegates to it.
     */
    @Autowired
    private FrameControlLovService frameControlLovService;

    /**
     * Used only by getUploadAddress, to send the signed upload request.
     */
    @Autowired
    private SiitServiceServiceClient siitServiceService;

    /**
     * 根据配置key查询配置详细信息
     *
     * @param controlkey 配置key
     */
    @ApiOperation(value = "根据配置key查询配置详细信息")
    @RequestMapping(value = "/findSelControl", method = RequestMethod.GET)
    public BizOutput findLovConfig(@RequestParam("controlkey") String controlkey) {
        // This handler has no login check; on failure the data stays unset and only BASE_API_001
        // is returned.
        BizOutput biz = new BizOutput();
        try {
            biz.setData(frameControlLovService.queryLovConfig(controlkey));

        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> findLovConfig error:", e);
            biz.setErrorCode("BASE_API_001");
        }
        return biz;
    }

    /**
     * 查询
     */
    @RequestMapping(value = "/selectData", method = RequestMethod.GET)
    public BizOutput selectData() {
        BizOutput biz = new BizOutput();
        return biz;
    }

    /**
     * Pages through the data configured for a selection control for the logged-in user. The body
     * carries the paging fields, the filter model and the control key; with no user,
     * FRAME_LOVCONTROl_00001 is returned before the service is called.
     */
    @ExportExcel
    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/getData", method = RequestMethod.POST)
    public BizOutput getData(@RequestBody PageView<Map<String, Object>> paramsMap) {
        BizOutput biz = new BizOutput();
        try {
            LoginVo loginVo = UserTools.getUser();
            if (loginVo == null) {
                biz.setErrorCode("FRAME_LOVCONTROl_00001");
            } else {
                // These checks fire only when the getter yields exactly the empty string; any
                // other value, null included, goes on to the service.
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    // The service receives the user, and the PageView it returns becomes the
                    // payload unchanged.
                    PageView paginationBean = frameControlLovService.getListData(paramsMap, loginVo);
                    biz.setData(paginationBean);
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getData error:", e);
            // The control key, made readable by Convert.toReadStr, is passed as the argument of
            // the error code.
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    /**
     * 导出
     */
    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/expexcel", method = RequestMethod.POST)
    public BizOutput expexcel(@RequestBody PageView<Map<String, Object>> paramsMap, HttpServletRequest request, HttpServletResponse response) {
        BizOutput biz = new BizOutput();
        try {
            LoginVo loginVo = UserTools.getUser();
            // Export ignores client paging: it always requests page 1 with a page size of 50000.
            paramsMap.setCurrPage(1);
            paramsMap.setPageSize(50000);
            Map<String, Object> modelMap = paramsMap.getModel();
            Map<String, Object> model = new HashMap<>();
            // Rebuilds the filter model. Blank strings and empty lists are dropped, and a
            // two-element list is treated as a date range and reduced to day precision. Lists of
            // any other length are dropped, and every other value, null included, is copied
            // unchanged. So a range of two ISO timestamps ending in Z becomes a two-item list of
            // yyyy-MM-dd strings.
            for (String key : modelMap.keySet()) {
                Object value = modelMap.get(key);
                if (value instanceof String) {
                    if (StringUtils.isEmpty(value)) {
                        continue;
                    }
                }
                if (value instanceof List){
                    List list = (List)value;
                    if (list.size()==0){
                        continue;
                    }
                }
                if (value instanceof List) {
                    List list = (List)value;
                    List list1 = new ArrayList();
                    if (list.size()==2){
                        // Both bounds must be Strings; any other element type throws
                        // ClassCastException, which the outer catch turns into FRAME_00052.
                        list1.add(dateStr((String) list.get(0)));
                        list1.add(dateStr((String) list.get(1)));
                        model.put(key,list1);
                    }
                } else {
                    model.put(key,modelMap.get(key));
                }
            }
            // The filtering above runs before the login check, so an unparseable date fails the
            // call even when no user is logged in.
            paramsMap.setModel(model);
            if (loginVo == null) {
                biz.setErrorCode("FRAME_EXPEXCEL_00001");
            } else {
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    //生成导出的Excel工作簿
                    HSSFWorkbook hssfWorkbook = frameControlLovService.getHSSFWorkbook(paramsMap);
                    // reset clears any status, headers and buffered body already on the response,
                    // so only the headers set below go out with the file.
                    response.reset();
                    response.setContentType("application/vnd.ms-excel;charset=utf-8");
                    response.setHeader("Content-disposition",
                            "attachment;filename=excelData.xls");
                    String origin = request.getHeader("Origin");
                    String host = request.getHeader("Host");
                    // Allow-Origin echoes the Origin header only when it ends with // plus the
                    // Host header, meaning the caller's origin names the host and port the request
                    // was sent to. Otherwise no Allow-Origin header is set, and the remaining CORS
                    // headers are still sent.
                    if (origin != null && host != null && origin.endsWith("//" + host)) {
                        response.setHeader("Access-Control-Allow-Origin", origin);
                    }
                    response.setHeader("Access-Control-Allow-Credentials", "true");
                    response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                    response.setHeader("Access-Control-Max-Age", "3600");
                    response.setHeader("Access-Control-Allow-Headers", "x-requested-with");
                    // On success the body is the workbook's xls bytes written to the servlet
                    // stream here; closing the stream commits the response.
                    OutputStream os = new BufferedOutputStream(response.getOutputStream());
                    hssfWorkbook.write(os);
                    os.flush();
                    os.close();
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getData error:", e);
            // Any failure ends here, including a date bound that dateStr cannot parse; it reports
            // FRAME_00052 with the control key.
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    /**
     * Turns an ISO timestamp with milliseconds and a trailing Z into a day string. Replacing Z
     * with " UTC" lets the pattern letter Z, which accepts a zone name when parsing, read the
     * suffix. The result is formatted in the JVM default time zone, so 16:00:00.000Z on one day
     * yields the following day on a JVM set to UTC+8. Input without milliseconds or without the
     * trailing Z throws ParseException.
     */
    private String dateStr(String str) throws Exception {
        str = str.replace("Z", " UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
        Date date = df.parse(str);
        //格式化精确到日
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Looks up images for the current user's query, always on the first page of 20 rows. Size and
     * page are set before the try, so paging values sent by the client are overwritten. On success
     * the service's BizOutput replaces the local one.
     */
    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/getImagesInfo", method = RequestMethod.POST)
    public BizOutput getImagesInfo(@RequestBody PageView<Map<String, Object>> paramsMap) {
        BizOutput biz = new BizOutput();
        paramsMap.setPageSize(20);// 默认每页20条数据
        paramsMap.setCurrPage(1);// 默认当前页等于1
        try {
            LoginVo loginVo = UserTools.getUser();
            if (loginVo == null) {
                biz.setErrorCode("FRAME_LOVCONTROl_00001");
            } else {
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    biz = frameControlLovService.findImages(paramsMap);
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getImagesInfo error:", e);
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    /**
     * 根据凭证号ID查询该凭证号下的拍照影像文件
     */
    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/getVoucherImage", method = RequestMethod.POST)
    public BizOutput getVoucherImage(@RequestBody PageView<Map<String, Object>> paramsMap) {
        // Same flow as getImagesInfo, but fixed at the first page of 10 rows and delegating to
        // findVoucherImages.
        BizOutput biz = new BizOutput();
        paramsMap.setPageSize(10);// 默认每页10条数据
        paramsMap.setCurrPage(1);// 默认当前页等于1
        try {
            LoginVo loginVo = UserTools.getUser();
            if (loginVo == null) {
                biz.setErrorCode("FRAME_LOVCONTROl_00001");
            } else {
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    biz = frameControlLovService.findVoucherImages(paramsMap);
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getImagesInfo error:", e);
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    /**
     * Deletes what the JSON body describes; the user, possibly null, goes to the service
     * unchecked. A failure returns FRAME_FrameControlLovApi_00001 with the exception message.
     */
    @SiitOperLog(operType = "删除数据", operDesc = "删除数据", operModel = "档案管理")
    @ApiOperation(value = "删除数据")
    @RequestMapping(value = "/deleteBatchInfo", method = RequestMethod.POST)
    public BizOutput deleteBatchInfo(@RequestBody JSONObject jsonObject) {
        BizOutput biz = new BizOutput();
        try {
            LoginVo loginVo = UserTools.getUser();
            System.out.println(jsonObject.toJSONString());
            biz = frameControlLovService.deleteBatchInfo(jsonObject, loginVo);

        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> deleteBatchInfo error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00001", e.getMessage());
        }
        return biz;
    }

    /**
     * 申请附件上传链接地址
     */
    @ApiOperation(value = "获取附件上传链接地址")
    @RequestMapping(value = "/getUploadAddress", method = RequestMethod.POST)
    public BizOutput getUploadAddress(@RequestBody JSONObject jsonObject) {
        BizOutput biz = new BizOutput();
        try {
            System.out.println(jsonObject.toJSONString());
            LoginVo loginVo = UserTools.getUser();
            // loginVo is not null-checked; with no user this throws NullPointerException, which
            // the catch reports as FRAME_FrameControlLovApi_00005.
            String useraccount = loginVo.getUsername();
            String clientcode = "YOUR_CLIENT_CODE";
            String key = "YOUR_CLIENT_KEY";
            String barcode = jsonObject.getString("BARCODE");
            // Second-precision timestamp; the same string is both hashed into the ticket and sent
            // in the safety block.
            String time = Convert.formatDate(new Date(), "yyyyMMddHHmmss");
            // Concatenation order is time, client code, barcode, user account, key, with no
            // separators. The key enters the MD5 ticket but is never sent. Changing this order or
            // the timestamp format yields a different ticket for the same inputs.
            String vlsStr = time + clientcode + barcode + useraccount + key;
            String ticket = MD5Util.getStringMD5(vlsStr);
            JSONObject uploadjson = new JSONObject();
            JSONObject safety = new JSONObject();
            safety.put("time",time);
            safety.put("ticket",ticket);
            safety.put("clientcode",clientcode);
            safety.put("barcode",barcode);
            safety.put("useraccount",useraccount);
            uploadjson.put("safety",safety);
            // The params block repeats the barcode and user account and adds the flag fields
            // passed to the upload page.
            JSONObject params = new JSONObject();
            params.put("barcode",barcode);
            params.put("isadd","1");
            params.put("isdelete","1");
            params.put("submitbutton","1");
            params.put("useraccount",useraccount);
            params.put("formtype","");
            uploadjson.put("params",params);
            // The remote client's BizOutput replaces the local one and is returned as it stands.
            biz = siitServiceService.uploadPage(uploadjson);
            System.out.println(biz.toString());
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getUploadAddress error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00005", e.getMessage());
        }
        return biz;
    }

    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/queryImageNodeList", method = RequestMethod.POST)
    public BizOutput queryImageNodeList(@RequestBody PageView<Map<String, Object>> paramsMap) {
        // Lists image nodes on a fixed first page of 20, with the same login and paging guards as
        // getImagesInfo; the service's BizOutput is returned.
        BizOutput biz = new BizOutput();
        paramsMap.setPageSize(20);// 默认每页20条数据
        paramsMap.setCurrPage(1);// 默认当前页等于1
        try {
            LoginVo loginVo = UserTools.getUser();
            if (loginVo == null) {
                biz.setErrorCode("FRAME_LOVCONTROl_00001");
            } else {
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    biz = frameControlLovService.queryImageNodeList(paramsMap);
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getShowImageAndAtt error:", e);
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/queryXBRLInfoIsExists", method = RequestMethod.POST)
    public BizOutput queryXBRLInfoIsExists(@RequestBody JSONObject param) {
        // An existence check passed straight to the service with no user lookup. Errors report
        // FRAME_00052 with the exception message, not the control key.
        BizOutput biz = new BizOutput();
        try {
             biz = frameControlLovService.queryXBRLInfoIsExists(param);
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> queryXBRLInfoIsExists error:", e);
            biz.setErrorCode("FRAME_00052", e.getMessage());
        }
        return biz;
    }

    @ApiOperation(value = "获取水印")
    @RequestMapping(value = "/getWaterMark", method = RequestMethod.GET)
    public BizOutput getWaterMark(HttpServletRequest request) {
        // Builds a watermark line of five tab-separated fields: display name, the user branch's
        // sfname, login name, the current date from Convert.formatDate, and the client's remote
        // host. There is no try block here, so a missing user or branch raises
        // NullPointerException out of the method instead of producing an error code.
        BizOutput biz = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        biz.setData(loginVo.getName()+"\t"+loginVo.getUserBranch().getSfname()+"\t"+loginVo.getUsername()+"\t"+Convert.formatDate(new Date())+"\t"+request.getRemoteHost());
        return biz;
    }

    @ApiOperation(value = "获取查询数据")
    @RequestMapping(value = "/queryAuditImageNodeList", method = RequestMethod.POST)
    public BizOutput queryAuditImageNodeList(@RequestBody PageView<Map<String, Object>> paramsMap) {
        // Audit variant of queryImageNodeList: the same fixed first page of 20 and the same
        // guards, delegating to queryAuditImageNodeList.
        BizOutput biz = new BizOutput();
        paramsMap.setPageSize(20);// 默认每页20条数据
        paramsMap.setCurrPage(1);// 默认当前页等于1
        try {
            LoginVo loginVo = UserTools.getUser();
            if (loginVo == null) {
                biz.setErrorCode("FRAME_LOVCONTROl_00001");
            } else {
                if ("".equals(paramsMap.getPageSize())) {
                    biz.setErrorCode("FRAME_00054");
                } else if ("".equals(paramsMap.getCurrPage())) {
                    biz.setErrorCode("FRAME_00053");
                } else {
                    biz = frameControlLovService.queryAuditImageNodeList(paramsMap);
                }
            }
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> getShowImageAndAtt error:", e);
            biz.setErrorCode("FRAME_00052", Convert.toReadStr(paramsMap.getSelControl()));
        }
        return biz;
    }

    @SiitOperLog(operType = "影像节点顺序调整", operDesc = "影像节点顺序调整", operModel = "档案管理")
    @ApiOperation(value = "影像节点顺序调整")
    @RequestMapping(value = "/updateImageNodeSort", method = RequestMethod.POST)
    public BizOutput updateImageNodeSort(@RequestBody List<ImageNodeInfoTreeDTO> imageNodeInfoTreeDTOS) {
        // The whole reordered node list goes to the service in one call without a user lookup.
        // Failures use FRAME_FrameControlLovApi_00001, the same code deleteBatchInfo uses.
        BizOutput biz = new BizOutput();
        try {
            biz = frameControlLovService.updateImageNodeSort(imageNodeInfoTreeDTOS);

        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> updateImageNodeSort error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00001", e.getMessage());
        }
        return biz;
    }

    @SiitOperLog(operType = "删除数据", operDesc = "删除数据", operModel = "档案管理")
    @ApiOperation(value = "删除数据")
    @RequestMapping(value = "/batchFileReturn", method = RequestMethod.POST)
    public BizOutput batchFileReturn(@RequestBody JSONObject jsonObject) {
        // Hands the body and the current user to updateFileReturn. Errors use
        // FRAME_FrameControlLovApi_00006, which doFileApproval and queryFileProcess share, so the
        // error code alone does not tell these three apart.
        BizOutput biz = new BizOutput();
        try {
            LoginVo loginVo = UserTools.getUser();
            biz = frameControlLovService.updateFileReturn(jsonObject, loginVo);
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> batchFileReturn error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00006", e.getMessage());
        }
        return biz;
    }


    @SiitOperLog(operType = "批量档案审核", operDesc = "档案审核", operModel = "档案管理")
    @ApiOperation(value = "批量档案审核")
    @RequestMapping(value = "/doFileApproval", method = RequestMethod.POST)
    public BizOutput doFileApproval(@RequestBody JSONObject jsonObject) {
        BizOutput biz = new BizOutput();
        try {
            // The user passes to updateFileApproval without a null check, so an anonymous call
            // reaches the service with null.
            LoginVo loginVo = UserTools.getUser();
            biz = frameControlLovService.updateFileApproval(jsonObject, loginVo);
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> batchFileReturnApproval error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00006", e.getMessage());
        }
        return biz;
    }

    @ApiOperation(value = "批量档案退回审核查询流程ID")
    @RequestMapping(value = "/queryFileProcess", method = RequestMethod.POST)
    public BizOutput queryFileProcess(@RequestBody JSONObject jsonObject) {
        BizOutput biz = new BizOutput();
        try {
            // No user is fetched or passed, so the process lookup depends only on the request
            // body.
            biz = frameControlLovService.queryFileProcess(jsonObject);
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> queryFileReturnProcess error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00006", e.getMessage());
        }
        return biz;
    }

    @ApiOperation(value = "新增或更新")
    @RequestMapping(value = "/saveOrUpdateInfo", method = RequestMethod.POST)
    public BizOutput saveOrUpdateInfo(@RequestBody List<DataInfoManagementDTO> infoManagementDTOs) {
        BizOutput biz = new BizOutput();
        try {
            // The whole DTO list goes to the service in a single call, and the choice between
            // insert and update is made there. Any failure returns FRAME_FrameControlLovApi_00009
            // with the exception message.
            biz = frameControlLovService.saveOrUpdateInfo(infoManagementDTOs);
        } catch (Exception e) {
            logger.error("FrameControlLovApi ==> saveOrUpdateInfo error:", e);
            biz.setErrorCode("FRAME_FrameControlLovApi_00009", e.getMessage());
        }
        return biz;
    }


}
