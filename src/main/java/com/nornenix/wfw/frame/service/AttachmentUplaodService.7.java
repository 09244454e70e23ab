package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.ConversionRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageCheckRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageStatusRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.InvoiceCheckDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.dto.ToolDTO;
import com.nornenix.wfw.frame.enums.BookStatusEnum;
import com.nornenix.wfw.frame.enums.EinvoiceHistroyNodeEnum;
import com.nornenix.wfw.frame.enums.FileStatusEnum;
import com.nornenix.wfw.frame.enums.ModuleEnum;
import com.nornenix.wfw.frame.enums.ProcessNodeCodeEnum;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.enums.WorkTypeEnum;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImageCheckPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImageStatusPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.po.TbConversionPO;
import com.nornenix.wfw.frame.utils.BASE64Utils;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.DzfpToolUtil;
import com.nornenix.wfw.frame.utils.EinvoicehistoryUtils;
import com.nornenix.wfw.frame.utils.Encryptions;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UpAndDownFile;
import com.nornenix.wfw.frame.utils.UploadModel;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.utils.lock.InvoiceLock;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {

    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private DataVersionRepository dataVersionRepository;
    @Autowired
    private DataBussTypeRepository dataBussTypeRepository;
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;
    @Autowired
    private BussSqlRepository bussSqlRepository;
    @Autowired
    private DataImageCheckRepository dataImageCheckRepository;

    @Resource
    private SiitToolsClient siitToolsClient;
    @Resource
    private SiitServiceServiceClient siitServiceServiceClient;

    @Autowired
    private SiitScanClient siitScanClient;
    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;
    @Autowired
    private ConversionRepository conversionRepository;
    @Autowired
    private SiitAppClient siitAppClient;
    @Autowired
    private DataImageStatusRepository dataImageStatusRepository;
    @Autowired
    private ConfigUtils configUtils;
    private InvoiceLock invoiceLock = InvoiceLock.getInstance();
    private static final Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

    /**
     * 保存附件&业务信息&版本信息
     *
     * @param sourcekey     来源标志
     * @param uploadDTO 实体桩
     * @return 通用返回类
     */
    public BizOutput saveBussAndAttachment(String sourcekey, AttachmentUploadDTO uploadDTO) throws Exception {
        //返回值
        BizOutput biz = new BizOutput();
        //判断是否需要批量上传并且获取二维码信息
        if (Convert.isNullOrEmpty(uploadDTO.getFormtype())) {
            biz.setErrorCode("FRAME_FILEUPLOAD_00002", "formtype");
            return biz;
        }
        String taskUuid = "";
        Map<String, String> formInfo = uploadDTO.getFormtype();

        //条件
        Map<String, Object> dataMap = new HashMap<String, Object>();
        String fileName = uploadDTO.getFilename().substring(0, uploadDTO.getFilename().lastIndexOf("."));
        List<String> colList = new ArrayList<String>();
        if ("1".equals(formInfo.get("isBatchUploadConfig"))) {

            StringBuffer barcode = new StringBuffer();
            String delimiter = ""; // 分隔符
            if ("1".equals(formInfo.get("isFrontendConfig")) && !Convert.isNullOrEmpty(uploadDTO.getRuleStr())) {
                Pattern compiledPattern = Pattern.compile(uploadDTO.getRuleStr());
                // 进行正则匹配
                Matcher matcher = compiledPattern.matcher(fileName);
                if (!matcher.find()) {
                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                    return biz;
                }
                JSONArray cols = JSONArray.parseArray(uploadDTO.getRuleCol());
                for (int i = 0; i < cols.size(); i++) {
                    JSONObject col = cols.getJSONObject(i);
                    colList.add(col.getString("colName"));
                }
            } else {

                try {
                    //获取条形码解析规则
                    biz = siitCamsServiceClient.getBarcodeRules(formInfo.get("tabuuid"), "13");

                    if (biz.isStatus() && biz.getData() != null) {
                        JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
                        //判断是否需要批量上传并且组成条形码字符串和获取分隔符和不需要分隔的长度
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                                if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
                                    if (barcode.length() == 0) {
                                        barcode.append(formtypeOjbject.get("rulesValue"));
                                    } else {
                                        barcode.append("#_&" + formtypeOjbject.get("rulesValue"));
                                    }
                                } else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
                                    delimiter = Convert.toReadStr(formtypeOjbject.get("rulesValue"));
                                } else if (RuleTypeEnum.RULE_2.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_3.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_4.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_5.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_6.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    logger.error(String.valueOf(e));
                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                    return biz;

                }

                if (!Convert.isNullOrEmpty(delimiter)) {
                    String[] bussinfo = fileName.split(delimiter);
                    if (null == bussinfo || bussinfo.length == 0) {
                        biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                        return biz;
                    }
                    String[] barcodeInfo = barcode.toString().split("#_&");
                    for (int i = 0; i < barcodeInfo.length; i++) {
                        dataMap.put(barcodeInfo[i], bussinfo[i]);
                    }
                } else {
                    String[] barcodeInfo = barcode.toString().split("#_&");
                    dataMap.put(barcodeInfo[0], fileName);
                }
            }
        } else {
            dataMap.put("BARCODE", fileName);
        }
        String branchid = "";

        Map<String, Object> bussInfo = new HashMap<String, Object>();
        //新增update标识
        bussInfo.put("IS_UPDATE", "0");
        String bussId = "";
        LoginVo user = UserTools.getUser();
        //核对要操作的数据是否存在
        List<Map> bussList = null;
        if ("1".equals(formInfo.get("isFrontendConfig")) && !Convert.isNullOrEmpty(uploadDTO.getRuleStr())) {
            List<String> tabuuids = new ArrayList<>();
            if (!Convert.isNullOrEmpty(uploadDTO.getSelectData())) {
                String[] ids = uploadDTO.getSelectData().split(";");
                for (String id : ids) {
                    if (!Convert.isNullOrEmpty(id)) {
                        tabuuids.add(id);
                    }
                }
            }
            List<Map> bussInfoList = null;
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                bussInfoList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formInfo, dataMap, colList, uploadDTO.getLabelUuid(), tabuuids);

            } else {
                bussInfoList = getProxy().findBussInfoBy(formInfo, dataMap, colList, uploadDTO.getLabelUuid(), tabuuids);
            }

            dataMap.remove("tabuuids");
            dataMap.remove("formUuid");
            dataMap.remove("labelUuid");
            if (bussInfoList != null && bussInfoList.size() > 0) {
                for (Map<String, Object> map : bussInfoList) {
                    String matchStr = "";
                    for (String str : colList) {
                        matchStr += Convert.toReadStr(map.get(str));
                    }
                    if (fileName.startsWith(matchStr + "-") || fileName.equals(matchStr)) {
                        if (matchStr.equals("")) {
                            continue;
                        }
                        bussList = new ArrayList<>();
                        bussList.add(map);
                        break;
                    }
                }
            }
        } else {
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                bussList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formInfo, dataMap);
            } else {
                bussList = getProxy().findBussInfoBy(formInfo, dataMap);
            }
        }

        if (!Convert.isNullOrEmpty(uploadDTO.getSelectData())) {
            if (bussList == null || bussList.size() <= 0) {
                biz.setStatus(false);
                biz.setErrorCode("FRAME_00076");
                return biz;
            } else {
                String tabuuid = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                if (!uploadDTO.getSelectData().contains(tabuuid)) {
                    biz.setStatus(false);
                    biz.setErrorCode("FRAME_00077");
                    return biz;
                }
            }
        }


        if (bussList != null && bussList.size() > 0) {
            String barcode = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.BARCODE.getName()));
            dataMap.put("BARCODE", barcode);
            dataMap.put("TABUUID", bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussId = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            Integer imagecount = Convert.toInteger(bussList.get(0).get("IMAGECOUNT"));
            if (null != imagecount && imagecount.intValue() > 0 && "1".equals(uploadDTO.getIsIgnored())) {
                biz.setErrorCode("FRAME_FILEUPLOAD_SKIP");
                biz.setStatus(false);
                return biz;
            }
            BizOutput checkCountBiz = checkMaxUploadCountBatch(imagecount, formInfo);
            if (!checkCountBiz.isStatus()) {
                return checkCountBiz;
            }
            Integer uploadPdfCount = Convert.toInteger(bussList.get(0).get("UPLOAD_PDF_COUNT"));
            Integer uploadFileCount = Convert.toInteger(bussList.get(0).get("UPLOAD_FILE_COUNT"));

            dataMap.put("SCANUSER", user.getUsername());
            dataMap.put("SCANTIME", new Date());
            dataMap.put("SCANORDER", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));

            if (null == imagecount) {
                imagecount = 0;
            }
            if (null == uploadPdfCount) {
                uploadPdfCount = 0;
            }
            if (null == uploadFileCount) {
                uploadFileCount = 0;
            }
            dataMap.put("IMAGECOUNT", imagecount+1);
            if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                dataMap.put("UPLOAD_PDF_COUNT", uploadPdfCount+1);
            }
            dataMap.put("UPLOAD_FILE_COUNT", uploadFileCount+1);

            bussInfo.put("IS_UPDATE", "1");

            BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(barcode);
            if (!oldBarcodeBiz.isStatus()) {
                biz.setErrorCode(oldBarcodeBiz.getErrorCode());
                biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
                return biz;
            }

            dataMap.remove("IS_TURN_OVER");
            bussInfo.put("IS_UPDATE", "1");
            bussInfo.put("PublicBarcodeDTO", oldBarcodeBiz.getData());
            dataMap.put("TABUUID", bussId);
            dataMap.put("IS_CONFIRM_ARCHIVE", Convert.toReadStr(bussList.get(0).get("IS_CONFIRM_ARCHIVE")));
            dataMap.put("LAST_UPDATE_TIME", new Date());
            dataMap.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
            dataMap.put("LAST_UPDATE_BY_NAME", user.getName());

            biz = updateFormInputInfo(dataMap, formInfo, barcode);
            if (!biz.isStatus()) {
                if ("FRAME_00072".equals(biz.getErrorCode())) {
                    biz.setErrorMessage("数据保存异常:" + biz.getErrorMessage() + "！");
                } else {
                    biz.setErrorMessage("数据保存异常:" + biz.getErrorMessage() + "！");
                }
                return biz;
            }
            uploadDTO.setPublicBarcode(JSONObject.parseObject(JSON.toJSONString(bussInfo.get("PublicBarcodeDTO")), HashMap.class));
            uploadDTO.setBarcode((String) uploadDTO.getPublicBarcode().get("barcode"));

            BizOutput result = verifyAttachmentUploadDTO(uploadDTO);
            if (!result.isStatus()) {
                return result;
            }

            //创建数据变量
            PublicBarcodeDTO barcodeDTO = JSON.toJavaObject(((JSON) JSON.toJSON(uploadDTO.getPublicBarcode())), PublicBarcodeDTO.class);

            BaseFileserverDTO fileserverDTO = JSON.toJavaObject(((JSON) JSON.toJSON(uploadDTO.getFileserver())), BaseFileserverDTO.class);
            Map bussinfo = null;
            List<Map> barcodeBussList = null;
            if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                //查询业务信息
                if ("0".equals(formInfo.get("isConfirmArchive"))) {
                    barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
                } else {
                    barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
                }
                if (barcodeBussList == null || barcodeBussList.size() <= 0) {
                    result.setErrorCode("FRAME_00057");
                    return result;
                }
                bussinfo = barcodeBussList.get(0);
            } else {
                bussinfo = (Map) bussInfo.get("param");
            }
            String isConfirmArchive = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
            //核对是否需要更新版本表
            String versionid = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
            if ("".equals(versionid) || "0".equals(versionid)) {
                versionid = "";
            }

            DataVersionPO versionPO = null;
            Integer fileIndex = 0;

            //四层校验
            BizOutput fourCheckResult = getFourCheckServiceProxy().saveCheckFileResult(uploadDTO.getFilebyte(), uploadDTO.getFilename(), barcodeDTO.getBarcode(),
                    taskUuid, uploadDTO.getFormtype());
            if (!fourCheckResult.isStatus()) {
                return fourCheckResult;
            }

            if (!"".equals(versionid)) {
                Integer filecount = 0;
                String typeflag = Convert.toReadStr(uploadDTO.getTypeflag());
                if ("".equals(typeflag)) {
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentByVersionid(barcodeDTO, versionid, uploadDTO.getFilename());
                    }
                } else {
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentBy(barcodeDTO, versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    }
                }

                if (filecount != null && filecount.intValue() > 0) {
                    Map param = new HashMap();
                    versionPO = new DataVersionPO();
                    versionPO.setTabuuid(java.util.UUID.randomUUID().toString());
                    versionPO.setBussid(Convert.toReadStr(bussinfo.get("TABUUID")));
                    versionPO.setDatayear(barcodeDTO.getDatayear());
                    versionPO.setDatamonth(barcodeDTO.getDatamonth());
                    versionPO.setFormuuid(barcodeDTO.getFormtypeuuid());
                    versionPO.setBarcode(barcodeDTO.getBarcode());
                    versionPO.setCreatedate(new Date());
                    versionPO.setScantime(new Date());
                    versionPO.setCreateuser(user.getUsername());
                    versionPO.setUsername(user.getName());
                    versionPO.setAttacount("1");
                    versionPO.setTaskid("");
                    versionPO.setRemark("");
                    List<DataImagePO> oldlistimage = null;
                    if ("1".equals(isConfirmArchive)) {
                        oldlistimage = dataImageRepository.findImageByVersionuuids(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid);
                    } else {
                        oldlistimage = getProxy().findImageByVersionuuidsToArct(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid);
                    }
                    if (oldlistimage != null && oldlistimage.size() > 0) {
                        for (DataImagePO olditem : oldlistimage) {
                            if (!olditem.getFilename().equals(uploadDTO.getFilename())) {
                                DataImagePO newmodel = new DataImagePO();
                                BeanUtils.copyProperties(newmodel, olditem);
                                newmodel.setTabuuid(Convert.getUUID());
                                newmodel.setVersionuuid(versionPO.getTabuuid());
                                if ("1".equals(isConfirmArchive)) {
                                    dataImageRepository.saveAndFlush(newmodel);
                                    getProxy().saveDataImageToArct(newmodel);
                                } else {
                                    getProxy().saveDataImageToArct(newmodel);
                                }
                            } else {
                                fileIndex = olditem.getAnnextypeFileIndex();
                            }

                        }
                    }
                    if ("1".equals(isConfirmArchive)) {
                        dataVersionRepository.saveAndFlush(versionPO);
                        versionid = versionPO.getTabuuid();
                        if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                            //更新业务信息
                            Map<String, Object> updateMap = new HashMap<String, Object>();
                            //业务更新信息
                            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                            //更新主键id
                            Map<String, Object> whereMap = new HashMap<String, Object>();
                            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                            //执行更新
                            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
                        }
                    } else {
                        versionid = versionPO.getTabuuid();
                    }

                    dataMap.put("IMAGECOUNT", Convert.toInteger(dataMap.get("IMAGECOUNT")) - 1);
                    if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                        dataMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(dataMap.get("UPLOAD_PDF_COUNT")) - 1);
                    }
                    dataMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(dataMap.get("UPLOAD_FILE_COUNT")) - 1);


                    String exesql = "update " + formInfo.get("tablename") + " set  IMAGECOUNT = :IMAGECOUNT,UPLOAD_PDF_COUNT = :UPLOAD_PDF_COUNT,UPLOAD_FILE_COUNT = :UPLOAD_FILE_COUNT where TABUUID = :TABUUID";
                    param.clear();
                    param.put("IMAGECOUNT", dataMap.get("IMAGECOUNT"));
                    param.put("UPLOAD_PDF_COUNT", dataMap.get("UPLOAD_PDF_COUNT"));
                    param.put("UPLOAD_FILE_COUNT", dataMap.get("UPLOAD_FILE_COUNT"));
                    param.put("TABUUID", Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.TABUUID.getName())));
                    if ("1".equals(formInfo.get("isBook")) || "1".equals(formInfo.get("isBox")) || "0".equals(formInfo.get("isConfirmArchive"))) {
                        getProxy().saveOrUpdateBussDataToArct(exesql, param);
                        baseNativeSqlRepository.executeSql(exesql, param);
                    } else {
                        getProxy().saveOrUpdateBussDataToArct(exesql, param);
                    }

                }
            }

            boolean isFirstUpload = false;
            //判断是否是初次上传
            String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
            if (!"1".equals(scanstatus)) {
                isFirstUpload = true;
            }

            //判断是否需要格式转换
            String config = getConvertPdfConfig();
            //判断保存路径
            String savepathformat = formInfo.get("savepath");
            String savepath = Convert.createPath(savepathformat);
            if (savepath.indexOf("##ROOT") >= 0) {
                savepath = savepath.replace("##ROOT", Convert.toReadJSONStr(fileserverDTO.getRootlist()));
            }
            savepath = savepath.replaceAll("##BARCODE", Convert.toReadStr(barcodeDTO.getBarcode()));
            String branchcode = Convert.toReadStr(bussinfo.get("BRANCHCODE"));
            savepath = savepath.replaceAll("##BRANCHCODE", "".equals(branchcode) ? "UPBRAN" : branchcode);

            if (uploadDTO.getFilename().toUpperCase().endsWith("BMP")) {
                byte[] bmpByte;
                // 压缩成功转换成jpg格式并更改文件名 文件名称为原来名称+jpg
                String jpgName = uploadDTO.getFilename().substring(0, uploadDTO.getFilename().lastIndexOf(".")) + ".jpg";
                File bmpfile = null;
                try {
                    bmpfile = new File(uploadDTO.getFilename());
                    FileUtils.writeByteArrayToFile(bmpfile, uploadDTO.getFilebyte());
                    bmpByte = compressBMP(bmpfile, jpgName);
                    if (bmpByte != null) {
                        uploadDTO.setFilebyte(bmpByte);
                        uploadDTO.setFilename(jpgName);
                    }
                } catch (Exception e) {
                    logger.error("bpm文件转换jpg出现异常" + e);
                } finally {
                    bmpfile.delete();
                }
            }

            String encryp = "0";
            String nfilename = Convert.getUUID() + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
            //如果已经是路径结束 只需要添加文件名即可
            if (savepath.endsWith("/")) {
                savepath = savepath + nfilename;
            } else {
                savepath = savepath + "/" + nfilename;
            }
            //创建文件绝对存在路径
            String filepath = "";
            if (savepath.startsWith("/")) {
                filepath = fileserverDTO.getLocalpath() + savepath;
            } else {
                filepath = fileserverDTO.getLocalpath() + "/" + savepath;
            }
            //获取文件加密密钥
            String uploadtime = Convert.formatDate(new Date(), "yyyyMMddHHmmss");
            String savetype = fileserverDTO.getSavetype();
            String handkey = Encryptions.getMD5str(filepath + uploadtime + savetype + "com.nornenix.image.showimage_");
            String filemd5 = MD5Util.getFileMD5String(uploadDTO.getFilebyte());
            List<DataImageCheckPO> dataImageCheckPOList = dataImageCheckRepository.findByFilemd5(filemd5);
            if (dataImageCheckPOList != null && dataImageCheckPOList.size() > 0) {
                result.setErrorCode("FRAME_FILEUPLOAD_SAMEFILE");
                result.setErrorMessage(result.getErrorMessage() + dataImageCheckPOList.size());
                result.setStatus(true);
            }
            //开始上传文件
            DataImagePO imagePO = new DataImagePO();
            imagePO.setTabuuid(UUID.randomUUID().toString());
            DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
            JSONObject jsonObject = null;
            JSONArray jsonArray = new JSONArray();

            String invoicecode = "";
            String invoicenumber = "";
            String ocruuid = Convert.getUUID();
            String fileid = Convert.getUUID();
            if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {//三流合一操作
                Map<String, String> form = uploadDTO.getFormtype();
                if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                    addXbrlFormData(JSON.parseObject(uploadDTO.getXbrlData().toString()), form.get("tabuuid"), form.get("tablename"), bussinfo, uploadDTO.getConfigId(), isConfirmArchive);
                }
            }

            UploadModel res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", filepath, savetype, uploadDTO.getFilebyte(), filemd5, encryp, "", config);

            String lastname = uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1);
            if ("1".equals(res.getTopdfflag())) {
                //添加转换记录表

                TbConversionPO tpo = new TbConversionPO();
                tpo.setTabuuid(UUID.randomUUID().toString());
                tpo.setTableid(formInfo.get("tabuuid"));
                tpo.setTablename(formInfo.get("formname"));
                tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
                tpo.setFilepreviousname(uploadDTO.getFilename());
                tpo.setFilepreviousformat(lastname);
                tpo.setFileprevioussize(uploadDTO.getFilebyte().length + "");
                tpo.setCreateiime(new Date());
                tpo.setFileaftername(res.getFilename());
                tpo.setFileafterformat("pdf");
                tpo.setFileaftersize(res.getFilesize());
                tpo.setConversionstate("1");
                conversionRepository.saveAndFlush(tpo);

                PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                history.setBarcode(uploadDTO.getBarcode());
                history.setCompanycode(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
                history.setCreatetime(new Date());
                history.setDatamonth(barcodeDTO.getDatamonth());
                history.setDatayear(barcodeDTO.getDatayear());
                history.setFormtypeuuid(barcodeDTO.getFormtypeuuid());
                history.setModulename(ModuleEnum.IMSSC.module);
                history.setNodecode("fileConversion");
                history.setNodename("格式转换");
                history.setOperatoruser(user.getUsername());
                history.setOperatorname(user.getName());
                history.setRemark("格式转换");
                history.setTabuuid(Convert.getUUID());
                siitToolsClient.saveHistory(history);

            } else if (!"1".equals(res.getTopdfflag()) && (lastname.contains("xls") || lastname.contains("xlsx") || lastname.contains("doc") || lastname.contains("docx") || lastname.contains("ppt") || lastname.contains("pptx"))) {
                //添加转换记录表

                TbConversionPO tpo = new TbConversionPO();
                tpo.setTabuuid(UUID.randomUUID().toString());
                tpo.setTableid(formInfo.get("typeuuid"));
                tpo.setTablename(formInfo.get("formname"));
                tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
                tpo.setFilepreviousname(uploadDTO.getFilename());
                tpo.setFilepreviousformat(lastname);
                tpo.setFileprevioussize(uploadDTO.getFilebyte().length + "");
                tpo.setCreateiime(new Date());
                tpo.setFileaftername(res.getFilename());
                tpo.setFileafterformat("pdf");
                tpo.setFileaftersize(res.getFilesize());
                tpo.setConversionstate("2");
                tpo.setConversiondescription("转换失败或未开启转换");
                conversionRepository.saveAndFlush(tpo);

            }
            logger.info("##上传文件完成 result: " + res.toString());
            if (!res.isStatus()) {
                dataImageCheckRepository.deleteByFilemd5AndBarcode(filemd5, uploadDTO.getBarcode());
                result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
                return result;
            }
            //计算影像页数
            Integer pageCount = 0;
            if (!res.getPages().equals("-1") && !res.getPages().equals("0")) {
                pageCount = Convert.toInteger(res.getPages());
            } else {
                pageCount = 1;
            }
            String oldsavepath = "";
            if (uploadDTO.getOldFileBytes() != null) {
                String ofdfilename = filepath.substring(filepath.lastIndexOf("/") + 1);
                String oldfilepath = filepath.replace(ofdfilename, uploadDTO.getOldFileName());
                oldsavepath = savepath.replace(ofdfilename, uploadDTO.getOldFileName());
                res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", oldfilepath, savetype, uploadDTO.getOldFileBytes(), MD5Util.getFileMD5String(uploadDTO.getOldFileBytes()), encryp, "", config);
                logger.info("##上传文件完成 result: " + res.toString());
                if (!res.isStatus()) {
                    result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
                    return result;
                }
                imagePO.setOldsavepath(oldsavepath);

            }

            //OCR识别
            try {
                if ("1".equals(uploadDTO.getIsocr())) {
                    JSONArray einvoiceHistoryList = new JSONArray();
                    // 增加的电子发票流转环节
                    einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.UPLOAD.flownode, EinvoiceHistroyNodeEnum.UPLOAD.flowname, "UPLOADFILE", "", "1"));
                    //进行ocr识别
                    imagePO.setIsatta("3");


                    dataImageStatusPO.setTabuuid(UUID.randomUUID().toString());
                    dataImageStatusPO.setDataimageuuid(imagePO.getTabuuid());

                    JSONObject paramocr = new JSONObject();
                    paramocr.put("filename", uploadDTO.getFilename());
                    paramocr.put("file", uploadDTO.getFilebyte());
                    BizOutput ocrres = siitAppClient.toOcrRecognition(paramocr);
                    logger.info("ocr识别结果：" + ocrres.toString());
                    jsonObject = JSONObject.parseObject(ocrres.toString());
                    jsonObject = jsonObject.getJSONObject("data");
                    if (ocrres.isStatus()) {//识别成功
                        JSONObject re = jsonObject.getJSONObject("result");
                        fileid = re.getString("file_id");
                        ocruuid = re.getString("file_id");
                        jsonArray = re.getJSONArray("results");
                        //循环识别数组
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject resnode = jsonArray.getJSONObject(i);
                            String invtype = resnode.getString("type");
                            String signature = resnode.getString("signature");
                            imagePO.setOcrtype(invtype);
                            resnode = toMapOcr(resnode);
                            invoicecode = resnode.getString("mainareas_1");
                            invoicenumber = resnode.getString("mainareas_2");
                            String invoicedate = resnode.getString("mainareas_3");
                            String totalamount = resnode.getString("mainareas_8");
                            String fpjym = resnode.getString("mainareas_19");

                            InvoiceCheckDTO model = new InvoiceCheckDTO();
                            model.setInvoicecode(invoicecode);
                            model.setInvoicenum(invoicenumber);
                            model.setTotalamount(totalamount);
                            model.setInvoicedate(invoicedate);
                            model.setCheckcode(fpjym);
                            if (ocrdataCheck(model)) {//全部维度校验通过;
                                logger.info("ocr识别数据校验通过[{}]", uploadDTO.getFilename());

                                //申请发票锁
                                if (!invoiceLock.lock(invoicecode, invoicenumber, false)) {
                                    result.setErrorMessage("");
                                    result.setErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK", "");
                                    return result;
                                }
                                logger.debug("[InvoiceLock] >>>  获取发票锁：" + invoicecode + ";" + invoicenumber + ";" + uploadDTO.getBarcode());

                                BizOutput bizOutput = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
                                if (bizOutput.isStatus() && bizOutput.getData() != null) {
                                    String fileuuid = bizOutput.getData().toString();
                                    DataImagePO dataImagePO = null;
                                    if ("1".equals(isConfirmArchive)) {
                                        dataImagePO = dataImageRepository.findImageByFileuuid(fileuuid);
                                    } else {
                                        dataImagePO = getProxy().findImageByFileuuid(fileuuid);
                                    }
                                    if (dataImagePO != null) {
                                        result.setErrorMessage("");
                                        result.setErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE", dataImagePO.getBarcode(), dataImagePO.getFilename());
                                        return result;
                                    }
                                }
                                // 增加的电子发票流转环节
                                einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.OCR.flownode, EinvoiceHistroyNodeEnum.OCR.flowname, "UPLOADFILE", "", "1"));
                                if ("11".equals(invtype) || "28".equals(invtype)) { // 识别类型为电子发票的情况下
                                    if (uploadDTO.getFilename().toUpperCase().endsWith("OFD") || uploadDTO.getFilename().toUpperCase().endsWith("PDF")) {
                                        //开启电子发票的CA签名校验或者证书校验
                                        String dzfpSignConfig = Convert.toReadStr(configUtils.getConfig("DZFP_SIGN_CHECK"));
                                        String dzfpCertificateConfig = Convert.toReadStr(configUtils.getConfig("DZFP_CERTIFICATE_CHECK"));
                                        String cacheckpath = configUtils.getConfig("CA_CHECK_PATH");
                                        // 如果是强制校验,需要请求CA识别结果
                                        if ("2".equals(dzfpSignConfig) || "2".equals(dzfpCertificateConfig)) {
                                            Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath, uploadDTO.getFilename(), uploadDTO.getFilebyte());
                                            StringBuffer msg = new StringBuffer("");
                                            // 强制要求CA签名核验
                                            if ("2".equals(dzfpSignConfig) && !((Boolean) resMap.get("checkSign"))) {
                                                msg.append("[电子发票CA签名不通过！]");
                                            }
                                            // 强制要求发票证书核验
                                            if ("2".equals(dzfpCertificateConfig) && !((Boolean) resMap.get("checkCertificate"))) {
                                                msg.append("[电子发票证书不可信！]");
                                            }
                                            logger.info(msg.toString());
                                            // 如果不为空，代表不通过
                                            if (!"".equals(msg.toString())) {
                                                result.setErrorMessage("");
                                                result.setErrorCode("FRAME_FILEUPLOADDZFP_00006", msg.toString());
                                                return result;
                                            }
                                        }
                                        // 设置影像的校验结果
                                        if ("1".equals(dzfpSignConfig) || "1".equals(dzfpCertificateConfig)) {
                                            Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath, uploadDTO.getFilename(), uploadDTO.getFilebyte());
                                            if ("1".equals(dzfpSignConfig)) {
                                                imagePO.setChecksign(((Boolean) resMap.get("checkSign")) ? "1" : "0");
                                            }
                                            if ("1".equals(dzfpCertificateConfig)) {
                                                imagePO.setCertificate(((Boolean) resMap.get("checkCertificate")) ? "1" : "0");
                                            }
                                        }
                                        // 增加的电子发票流转环节
                                        einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CA.flownode, EinvoiceHistroyNodeEnum.CA.flowname, "UPLOADFILE", "", "1"));
                                    } else {
                                        result.setErrorCode("FRAME_FILEUPLOADDZFP_00004", uploadDTO.getFilename());
                                        return result;
                                    }
                                } else { // 平台不受理类型文件类型
                                    result.setErrorCode("FRAME_FILEUPLOADDZFP_00003", uploadDTO.getFilename());
                                    return result;
                                }
                                //发票核验
                                if ("1".equals(resnode.getString("ischeck"))) {
                                    logger.info("调用微服务核验入参:" + JSONObject.toJSON(model));
                                    bizOutput = siitServiceServiceClient.checkInvocie(model);
                                    logger.info("调用微服务核验出参:" + JSONObject.toJSON(bizOutput));
                                    if (bizOutput.isStatus()) {
                                        JSONObject ckres = JSONObject.parseObject(bizOutput.toString());
                                        JSONObject checkdata = ckres.getJSONObject("data");
                                        checkdata.put("fplx", invtype);
                                        checkdata.put("barcode", barcodeDTO.getBarcode());
                                        checkdata.put("branchcode", branchcode);
                                        checkdata.put("fileuuid", ocruuid);
                                        checkdata.put("operator", uploadDTO.getUseraccount());
                                        logger.info("调用微服务saveCheckdataToOcrInfo入参:" + JSONObject.toJSON(checkdata));
                                        BizOutput savacheckdata = siitAppClient.saveCheckdataToOcrInfo(checkdata);
                                        logger.info("调用微服务saveCheckdataToOcrInfo出参:" + JSONObject.toJSON(savacheckdata));
                                        dataImageStatusPO.setImagecheckstatus("1");
                                    } else {
                                        jsonObject.put("operator", uploadDTO.getUseraccount());
                                        jsonObject.put("barcode", barcodeDTO.getBarcode());
                                        jsonObject.put("branchcode", branchcode);
                                        jsonObject.put("ischeckresult", "0");
                                        siitAppClient.saveOcrdataToOcrInfo(jsonObject);
                                        dataImageStatusPO.setImagecheckstatus("2");
                                    }
                                    dataImageStatusPO.setImageocrstatus("1");
                                    // 增加的电子发票流转环节
                                    einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CHECK.flownode, EinvoiceHistroyNodeEnum.CHECK.flowname, "UPLOADFILE", "", dataImageStatusPO.getImagecheckstatus()));
                                } else { //CA校验
                                    logger.info("------------开始校验CA");
                                    String ischeckresult = "0";
                                    if ("1".equals(signature)) {
                                        logger.info("------------CA校验通过");
                                        dataImageStatusPO.setImagecheckstatus("1");
                                        dataImageStatusPO.setIamgeupdatestatus("1");
                                        ischeckresult = "1";
                                    } else {
                                        logger.info("------------CA校验未通过");
                                        dataImageStatusPO.setImagecheckstatus("2");
                                        dataImageStatusPO.setIamgeupdatestatus("0");
                                    }
                                    jsonObject.put("branchcode", branchcode);
                                    jsonObject.put("ischeckresult", ischeckresult);
                                    jsonObject.put("operator", uploadDTO.getUseraccount());
                                    jsonObject.put("barcode", barcodeDTO.getBarcode());
                                    BizOutput saveocrinfo = siitAppClient.saveOcrdataToOcrInfo(jsonObject);
                                    if (saveocrinfo.isStatus()) {
                                        dataImageStatusPO.setImageocrstatus("1");
                                    }
                                }
                                if (einvoiceHistoryList != null && einvoiceHistoryList.size() > 0) {
                                    JSONObject param = new JSONObject();
                                    param.put("ocruuid", ocruuid);
                                    param.put("list", einvoiceHistoryList);
                                    BizOutput appBiz = siitAppClient.saveHistory(param);
                                    if (appBiz != null && !appBiz.isStatus()) {
                                        result.setErrorCode("FRAME_FILEUPLOADDZFP_00005", appBiz.getErrorMessage());
                                        return result;
                                    }
                                }
                            } else {
                                logger.info("ocr识别数据校验失败[{}]", uploadDTO.getFilename());
                                dataImageStatusPO.setImageocrstatus("2");
                            }
                        }
                    } else {
                        dataImageStatusPO.setImageocrstatus("2");
                    }
                    if ("1".equals(dataImageStatusPO.getImagecheckstatus()) || "3".equals(dataImageStatusPO.getImagecheckstatus())) {
                        dataImageStatusPO.setIamgeupdatestatus("1");
                    } else {
                        dataImageStatusPO.setIamgeupdatestatus("0");
                    }
                    dataImageStatusRepository.saveAndFlush(dataImageStatusPO);
                }
            } catch (Exception e) {
                logger.error(String.valueOf(e));
            } finally {
                //释放发票锁
                if (StringUtils.isNotEmpty(invoicecode) && StringUtils.isNotEmpty(invoicenumber)) {
                    if (invoiceLock.checkGetLock(invoicecode, invoicenumber)) {
                        invoiceLock.unlock(invoicecode, invoicenumber);
                        logger.debug("[InvoiceLock] >>>  释放发票锁 ：" + invoicecode + ";" + invoicenumber + ";" + uploadDTO.getBarcode());
                    }
                }
            }

            String filesize = Convert.toReadStr(uploadDTO.getFilebyte().length);
            //保存到数据库中
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                oldsavepath = new String(savepath);
                savepath = oldsavepath.substring(0, oldsavepath.lastIndexOf(".")) + ".pdf";
            }
            if ("".equals(versionid)) {
                isFirstUpload = true;
                versionPO = new DataVersionPO();
                versionPO.setTabuuid(java.util.UUID.randomUUID().toString());
                versionPO.setBussid(Convert.toReadStr(bussinfo.get("TABUUID")));
                versionPO.setDatayear(barcodeDTO.getDatayear());
                versionPO.setDatamonth(barcodeDTO.getDatamonth());
                versionPO.setFormuuid(barcodeDTO.getFormtypeuuid());
                versionPO.setBarcode(barcodeDTO.getBarcode());
                versionPO.setCreatedate(new Date());
                versionPO.setScantime(new Date());
                versionPO.setCreateuser(user.getUsername());
                versionPO.setUsername(user.getName());
                versionPO.setAttacount("1");
                versionPO.setTaskid("");
                versionPO.setRemark("");
                //保存版本表
                if ("1".equals(isConfirmArchive)) {
                    dataVersionRepository.saveAndFlush(versionPO);
                    versionid = versionPO.getTabuuid();
                    if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                        //更新业务信息
                        Map<String, Object> updateMap = new HashMap<String, Object>();
                        //首次上传增加页数字段
                        updateMap.put("PAGECOUNT", pageCount);

                        //业务更新信息
                        updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                        //更新主键id
                        Map<String, Object> whereMap = new HashMap<String, Object>();
                        whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                        //执行更新
                        bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
                    }
                } else {
                    versionid = versionPO.getTabuuid();
                }

            } else {
                if ("1".equals(isConfirmArchive)) {
                    Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
                    if (null == countImage) {
                        countImage = 0;
                    }
                    dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
                }
                getProxy().updateAttacountById(versionid, barcodeDTO);
            }

            for (Map buss : uploadDTO.getBusstypes()) {
                DataBusstypePO busstypePO = new DataBusstypePO();
                busstypePO.setTabuuid(UUID.randomUUID().toString());
                busstypePO.setBarcode(barcodeDTO.getBarcode());
                busstypePO.setDatayear(barcodeDTO.getDatayear());
                busstypePO.setFormuuid(barcodeDTO.getFormtypeuuid());
                busstypePO.setDatamonth(barcodeDTO.getDatamonth());
                busstypePO.setVersionuuid(versionid);
                busstypePO.setCreatedate(new Date());
                busstypePO.setCreateuser("");
                busstypePO.setUsername("");
                busstypePO.setRemark("");
                busstypePO.setBussname(Convert.toReadStr(buss.get("bussname")));
                busstypePO.setSourcekey(Convert.toReadStr(buss.get("sourcekey")));
                busstypePO.setMusttype(Convert.toReadStr(buss.get("musttype")));
                busstypePO.setTypeflag(Convert.toReadStr(buss.get("typeflag")));
                dataBussTypeRepository.saveAndFlush(busstypePO);
            }

            imagePO.setFileuuid(fileid);
            imagePO.setOcruuid(ocruuid);
            imagePO.setBarcode(barcodeDTO.getBarcode());
            imagePO.setDatamonth(barcodeDTO.getDatamonth());
            imagePO.setDatayear(barcodeDTO.getDatayear());
            imagePO.setVersionuuid(versionid);
            imagePO.setFileserveruuid(fileserverDTO.getTabuuid());
            imagePO.setSavepath(savepath);
            imagePO.setFilename(uploadDTO.getFilename());
            imagePO.setAttname(uploadDTO.getFilename());
            imagePO.setFilemd5(res.getFilemd5());
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                imagePO.setFilemd5(res.getFilemd5pdf());
                imagePO.setOldfilemd5(res.getFilemd5());
            } else {
                imagePO.setFilemd5(res.getFilemd5());
            }
            imagePO.setImagesize(filesize);
            imagePO.setOperator(uploadDTO.getUseraccount());
            imagePO.setTypeflag(uploadDTO.getTypeflag());
            imagePO.setFilenum("");
            imagePO.setFileremark(Convert.toReadStr(""));
            imagePO.setDatasource(BusinessConsts.ImageDataSource.UPLOAD.getCode().toString());
            imagePO.setCreatetime(new Date());
            imagePO.setImageindex(null);
            imagePO.setLangle("0");
            imagePO.setImageh(Convert.toReadStr(""));
            imagePO.setImagew(Convert.toReadStr(""));
            imagePO.setPagecount(Convert.toReadStr(pageCount));
            imagePO.setUploadop(isFirstUpload ? "1" : "2");
            imagePO.setNkfj("0");
            imagePO.setPenuuid("");
            imagePO.setRolelevel(3);
            imagePO.setStatus("1");
            String datasource = Convert.toReadStr(uploadDTO.getDatasource());
            if (datasource == null || "".equals(datasource) || "undefined".equals(datasource) || "null".equals(datasource)) {
                datasource = "GX-UPLOAD";
            }
            imagePO.setSystemsource(datasource);
            imagePO.setIsencryp(encryp);
            imagePO.setFiletype(uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1).toUpperCase());
            if (!"".equals(oldsavepath)) {
                imagePO.setOldsavepath(oldsavepath);
            }
            if (Convert.isNullOrEmpty(imagePO.getIsatta())) {
                imagePO.setIsatta("2");
            }
            imagePO.setAnnextypeCode(uploadDTO.getAnnextypeCode());
            imagePO.setAnnextypeIndex(uploadDTO.getAnnextypeIndex());
            if ("einv_spcl_issuer".equals(uploadDTO.getConfigId()) || "einv_ord_issuer".equals(uploadDTO.getConfigId())) {
                imagePO.setIsxbrl("1");
            }
            if ("1".equals(isConfirmArchive)) {
                Integer index = imagePO.getImageindex();
                if (0 != fileIndex.intValue()) {
                    index = fileIndex;
                    imagePO.setAnnextypeFileIndex(fileIndex);
                } else {
                    Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
                    if (null == countImage) {
                        countImage = 0;
                    }
                    imagePO.setAnnextypeFileIndex(countImage + 1);
                    index = countImage + 1;
                }

                //修改识别后命名规则
                String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())), barcodeBussList.get(0));

                if (!Convert.isNullOrEmpty(formatFileName)) {
                    String oldFilename = imagePO.getAttname();
                    String ext = oldFilename.substring(oldFilename.lastIndexOf(".") + 1);
                    if (index == null || index == 0) {
                        index = 1;
                    }
                    String newFilename = formatFileName + "_" + index + "." + ext;
                    imagePO.setAttname(newFilename);
                    imagePO.setOldFilename(oldFilename);
                }
                dataImageRepository.saveAndFlush(imagePO);
            }

            if (!Convert.isNullOrEmpty(uploadDTO.getIssuerBase64Str())) {

                DataImagePO xbrl = (DataImagePO) MapperUtil.map(imagePO, DataImagePO.class);
                xbrl.setTabuuid(Convert.getUUID());
                byte[] xbrlbytes = BASE64Utils.getFromBASE64A(uploadDTO.getIssuerBase64Str());
                String oldfilename = filepath.substring(filepath.lastIndexOf("/") + 1);
                String xblrfilepath = filepath.replace(oldfilename, uploadDTO.getIssuerFileName());
                String xblrsavepath = savepath.replace(oldfilename, uploadDTO.getIssuerFileName());
                String fileMd5 = MD5Util.getFileMD5String(xbrlbytes);
                res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", xblrfilepath, savetype, xbrlbytes, fileMd5, encryp, "", "0");
                logger.info("##上传开具方XBRL文件完成 result: " + res.toString());
                if (!res.isStatus()) {
                    result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
                    return result;
                }

                xbrl.setFtype(uploadDTO.getConfigId());
                xbrl.setIsxbrl("1");
                xbrl.setSavepath(xblrsavepath);
                xbrl.setOldsavepath("");
                xbrl.setFilename(uploadDTO.getIssuerFileName());
                xbrl.setAnnextypeFileIndex(xbrl.getAnnextypeFileIndex() + 1);
                xbrl.setFilemd5(res.getFilemd5());
                xbrl.setImagesize(Convert.toReadStr(xbrlbytes.length));
                xbrl.setFiletype("XML");
                xbrl.setAttname(uploadDTO.getIssuerFileName());


                if ("1".equals(isConfirmArchive)) {
                    dataImageRepository.saveAndFlush(xbrl);
                }
                if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                    getProxy().saveImageAndVersion(xbrl, versionPO, barcodeDTO, uploadDTO, versionid, fileIndex);
                } else {
                    getProxy().saveImageAndVersion(xbrl, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid, fileIndex);
                }

            }

            if ("1".equals(isConfirmArchive) && ("1".equals(formInfo.get("isFullTextSearch")) || "2".equals(formInfo.get("isFullTextSearch")))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.TABUUID.getName())));
                imageArchiveTaskDTO.setFormUuid(barcodeDTO.getFormtypeuuid());
                imageArchiveTaskDTO.setImageUuid(imagePO.getTabuuid());
                if ("2".equals(formInfo.get("partitionModel"))) {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatamonth());
                } else if ("1".equals(formInfo.get("partitionModel"))) {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
                } else {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
                }
                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(imagePO.getOperator());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHNAME.getName())));
                siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
            }

            if ("1".equals(formInfo.get("isPushSearchImageLibrary"))) {
                String fileId = SearchImageUtil.pushImageLibrary(uploadDTO.getFilename(), uploadDTO.getFilebyte());
                imagePO.setImageLibraryUuid(fileId);
                dataImageRepository.saveAndFlush(imagePO);
            }

            DataImageCheckPO po = new DataImageCheckPO();
            po.setTabuuid(Convert.getUUID());
            po.setFilemd5(filemd5);
            po.setBarcode(uploadDTO.getBarcode());
            dataImageCheckRepository.saveAndFlush(po);


            bussSqlRepository.flush();
            if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                getProxy().saveImageAndVersion(imagePO, versionPO, barcodeDTO, uploadDTO, versionid, fileIndex);
            } else {
                getProxy().saveImageAndVersion(imagePO, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid, fileIndex);
            }


            if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                String exesql = Convert.toReadStr(bussInfo.get("exesql"));
                Map exeParam = (Map) bussInfo.get("param");

                if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {

                    exeParam.put("CONFIGID", uploadDTO.getConfigId());
                    exeParam.put("ISXBRL", 1);


                    Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formInfo.get("tabuuid"), formInfo.get("tablename"));

                    JSONObject data = JSON.parseObject(uploadDTO.getXbrlData().toString());
                    for (String tableName : xbrlcolumn.keySet()) {
                        StringBuffer zd = new StringBuffer();
                        Map column = xbrlcolumn.get(tableName);
                        if (Objects.equals(tableName, formInfo.get("tablename"))) {
                            for (Object c : column.keySet()) {
                                if (data.get(c) instanceof JSONObject) {
                                    JSONArray array = new JSONArray();
                                    parseObject(data.getJSONObject(Convert.toReadStr(c)), array);
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject col = array.getJSONObject(i);
                                        for (Object colString : col.keySet()) {
                                            if (column.containsKey(colString)) {
                                                exeParam.put(colString, col.getString(Convert.toReadStr(colString)));
                                            }
                                        }
                                    }
                                } else if (data.get(c) instanceof JSONArray) {
                                    JSONArray array = new JSONArray();
                                    JSONArray aa = data.getJSONArray(Convert.toReadStr(c));
                                    for (int i = 0; i < aa.size(); i++) {
                                        parseObject(aa.getJSONObject(i), array);
                                    }
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject col = array.getJSONObject(i);
                                        for (Object colString : col.keySet()) {
                                            if (column.containsKey(colString)) {
                                                exeParam.put(colString, col.getString(Convert.toReadStr(colString)));
                                            }
                                        }
                                    }
                                } else if (data.get(c) instanceof String) {
                                    if (column.containsKey(c)) {
                                        exeParam.put(c, data.getString(Convert.toReadStr(c)));
                                    }
                                }
                            }
                        }
                    }
                }
                exeParam.put("VERSIONUUID", versionPO.getTabuuid());
                exeParam.put("SCANUSER", user.getUsername());
                exeParam.put("SCANTIME", new Date());
                exeParam.put("SCANORDER", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));
                exeParam.put("IMAGECOUNT", "1");
                exeParam.put("PAGECOUNT", pageCount);
                StringBuffer colnames = new StringBuffer();
                StringBuffer values = new StringBuffer();


                for (Object key : exeParam.keySet()) {
                    colnames.append("," + key);
                    values.append(",:" + key);
                }
                exesql = exesql + colnames.toString().substring(1) + ")  values (" + values.toString().substring(1) + ")";
                int count = 0;
                if ("1".equals(isConfirmArchive)) {
                    count = baseNativeSqlRepository.executeSql(exesql, exeParam);
                    count = getProxy().saveOrUpdateBussDataToArct(exesql, exeParam);
                    if ("1".equals(Convert.toReadStr(formInfo.get("isFullTextSearch"))) || "2".equals(Convert.toReadStr(formInfo.get("isFullTextSearch")))) {
                        ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                        imageArchiveTaskDTO.setBussId(Convert.toReadStr(exeParam.get("TABUUID")));
                        imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(formInfo.get("tabuuid")));
                        imageArchiveTaskDTO.setImageUuid("");
                        if ("2".equals(Convert.toReadStr(Convert.toReadStr(formInfo.get("partitionModel"))))) {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAMONTH")));
                        } else if ("1".equals(Convert.toReadStr(Convert.toReadStr(formInfo.get("partitionModel"))))) {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        } else {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        }
                        imageArchiveTaskDTO.setLockStatus("3");
                        imageArchiveTaskDTO.setCreateName(Convert.toReadStr(exeParam.get("OPERATORUSER")));
                        imageArchiveTaskDTO.setCreateTime(new Date());
                        imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(exeParam.get("BRANCHNAME")));
                        siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
                    }
                } else {
                    count = getProxy().saveOrUpdateBussDataToArct(exesql, exeParam);
                }
                if (count > 0) {
                    if ("1".equals(formInfo.get("isBook")) && !"".equals(uploadDTO.getBookUuid())) {
                        //调用函数修改凭证信息
                        BizOutput bookInfoBiz = null;
                        JSONArray operationParam = null;
                        JSONArray array = null;
                        String partitionFieldValue = "DATAYEAR";
                        if ("2".equals(formInfo.get("partitionModel"))) {
                            partitionFieldValue = "DATAMONTH";
                        }
                        JSONObject bookInfo = null;
                        if ("0".equals(formInfo.get("isConfirmArchive"))) {
                            bookInfo = updateBookDetail(exeParam, JSONObject.parseObject(JSON.toJSONString(formInfo)), user, uploadDTO.getBookUuid(), Convert.toReadStr(exeParam.get("TABUUID")));
                        } else {
                            bookInfo = getProxy().updateBookDetailToArct(exeParam, JSONObject.parseObject(JSON.toJSONString(formInfo)), user, uploadDTO.getBookUuid(), Convert.toReadStr(exeParam.get("TABUUID")));
                        }

                        if (bookInfo == null) {
                            logger.info(" -------uploadDTO.getBookUuid(): " + uploadDTO.getBookUuid() + " 查询为空 -------");
                            throw new RuntimeException("uploadDTO.getBookUuid(): " + uploadDTO.getBookUuid() + " 查询为空");
                        }
                        List<ToolDTO> operations = new ArrayList<>();
                        ToolDTO operation = new ToolDTO();
                        //业务入库成功 保存操作记录 修改凭证信息表的操作时间和状态
                        operation = new ToolDTO();
                        operation.setBarcode(bookInfo.getString("bookCode"));
                        operation.setCompanycode(bookInfo.getString("CompanyCode"));
                        operation.setCreatetime(new Date());
                        operation.setDatamonth(bookInfo.getString("bookPeriod"));
                        operation.setDatayear(bookInfo.getString("bookYear"));
                        operation.setFormtypeuuid(bookInfo.getString("formUuid"));
                        operation.setModulename(ModuleEnum.IMSSC.module);
                        operation.setNodecode(ProcessNodeCodeEnum.BOOK.nodeCode);
                        operation.setNodename(BookStatusEnum.PROCESS_STATUS06.languageCode);
                        operation.setOperatoruser(user.getUsername());
                        operation.setOperatorname(user.getName());
                        operation.setBussUuid(bookInfo.getString("tabuuid"));
                        operations.add(operation);
                        operationParam = JSON.parseArray(JSON.toJSONString(operations));
                        siitToolsClient.addHisOperationBatch(operationParam);
                        //业务入库成功 保存操作记录 修改档案详情表的操作时间和状态
                        List<ToolDTO> tools = new ArrayList<>();
                        ToolDTO tool = new ToolDTO();
                        tool.setTabuuid(Convert.getUUID());
                        tool.setBarcode(Convert.toReadStr(exeParam.get("BARCODE")));
                        tool.setCompanycode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        tool.setCreatetime(new Date());
                        tool.setDatamonth(Convert.toReadStr(exeParam.get(partitionFieldValue)));
                        tool.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        tool.setFormtypeuuid(formInfo.get("tabuuid"));
                        tool.setModulename(ModuleEnum.IMSSC.module);
                        tool.setNodecode(ProcessNodeCodeEnum.FILE.nodeCode);
                        tool.setNodename(FileStatusEnum.PROCESS_STATUS07.languageCode);
                        tool.setOperatoruser(user.getUsername());
                        tool.setOperatorname(user.getName());
                        tool.setBussUuid(Convert.toReadStr(exeParam.get("TABUUID")));
                        tools.add(tool);
                        //添加业务入库统计信息
                        tool.setWorkType(WorkTypeEnum.STATUS_03.status);
                        tool.setWorkCount(1L);
                        array = JSONArray.parseArray(JSON.toJSONString(tools));
                        siitToolsClient.addHistoryWorkBatch(array);

                    }

                    if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {

                        Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formInfo.get("tabuuid"), formInfo.get("tablename"));

                        JSONObject data = JSON.parseObject(uploadDTO.getXbrlData().toString());
                        StringBuffer sql = new StringBuffer();
                        Map<String, Object> param = new HashMap<>();
                        for (String tableName : xbrlcolumn.keySet()) {
                            StringBuffer zd = new StringBuffer();
                            Map<String, String> column = xbrlcolumn.get(tableName);
                            if (!Objects.equals(tableName, formInfo.get("tablename"))) {

                                for (Object c : data.keySet()) {
                                    if (data.get(c) instanceof JSONArray) {
                                        JSONArray dataArray = data.getJSONArray(c.toString());


                                        for (int i = 0; i < dataArray.size(); i++) {

                                            JSONObject js = dataArray.getJSONObject(i);

                                            sql.setLength(0);
                                            zd.setLength(0);
                                            param.clear();

                                            sql.append("INSERT INTO " + tableName + "(TABUUID,");
                                            zd.append(" VALUES(");
                                            zd.append(":ID,");
                                            param.put("ID", Convert.getUUID());
                                            boolean flag = false;
                                            for (String co : column.keySet()) {
                                                if (js.containsKey(co) && !Convert.isNullOrEmpty(js.getString(co))) {
                                                    sql.append("" + column.get(co) + ",");
                                                    zd.append(" :" + column.get(co) + ", ");
                                                    param.put(column.get(co), js.getString(co.toString()));
                                                    flag = true;
                                                }
                                            }
                                            if (flag) {
                                                sql.append("PRIMARYUUID,DATAYEAR,DATAMONTH)");
                                                zd.append(":PRIMARYUUID,:DATAYEAR,:DATAMONTH)");
                                                param.put("PRIMARYUUID", Convert.toReadStr(bussinfo.get("TABUUID")));
                                                param.put("DATAYEAR", Convert.toReadStr(bussinfo.get("DATAYEAR")));
                                                param.put("DATAMONTH", Convert.toReadStr(bussinfo.get("DATAMONTH")));
                                                if ("1".equals(isConfirmArchive)) {
                                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);
                                                    baseNativeSqlRepository.executeSql(sql.toString() + zd.toString(), param);
                                                } else {
                                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    //判断是否是推送web扫描端
                    String sendwebscan = Convert.toReadStr(formInfo.get("sendwebscan"));
                    if ("1".equals(sendwebscan)) {
                        ScanTaskDTO sm = new ScanTaskDTO();
                        sm.setBarcode(barcodeDTO.getBarcode());
                        sm.setDatamonth(Convert.toReadStr(exeParam.get("DATAMONTH")));
                        sm.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        sm.setBranchcode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        sm.setBranchuuid(Convert.toReadStr(bussInfo.get("branchid")));
                        sm.setFormcode(Convert.toReadStr(formInfo.get("typecode")));
                        sm.setFormuuid(Convert.toReadStr(formInfo.get("tabuuid")));
                        sm.setModulename(Convert.toReadStr(formInfo.get("module")));
                        sm.setScantype("0");
                        sm.setTasktype("1");
                        sm.setUseraccount(Convert.toReadStr(exeParam.get("OPERATORUSER")));
                        BizOutput taskbiz = siitScanClient.saveTask(sm);
                        if (!taskbiz.isStatus()) {
                            biz.setErrorMessage(taskbiz.getErrorMessage());
                            biz.setErrorCode(taskbiz.getErrorCode());
                            throw new RuntimeException(taskbiz.getErrorMessage());
                        }
                        bussInfo.put("ScanTaskDTO", sm);
                    }
                    PublicBarcodeDTO bardto = new PublicBarcodeDTO();
                    bardto.setBarcode(barcodeDTO.getBarcode());
                    bardto.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                    bardto.setDatamonth(Convert.toReadStr(exeParam.get("DATAMONTH")));
                    bardto.setFormtypeuuid(Convert.toReadStr(formInfo.get("tabuuid")));
                    bardto.setModulename(Convert.toReadStr(formInfo.get("module")));
                    bussInfo.put("PublicBarcodeDTO", bardto);


                    PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                    history.setBarcode(barcodeDTO.getBarcode());
                    history.setCompanycode("0");
                    history.setCreatetime(new Date());
                    history.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                    history.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                    history.setFormtypeuuid(bardto.getFormtypeuuid());
                    history.setModulename(bardto.getModulename());
                    history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
                    history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
                    history.setOperatoruser(user.getUsername());
                    history.setOperatorname(user.getName());
                    history.setRemark("创建表单数据");
                    history.setTabuuid(Convert.getUUID());

                    JSONObject p = new JSONObject();
                    JSONArray m = new JSONArray();
                    m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
                    p.put("publicbarcodes", m);

                    JSONArray z = new JSONArray();
                    z.add(JSONObject.parseObject(JSON.toJSONString(history)));
                    p.put("historys", z);
                    BizOutput list = siitToolsClient.saveNewBill(p);
                    if (!list.isStatus()) {
                        throw new RuntimeException(list.getErrorMessage());
                    }

                    PublicHistoryflowDTO history2 = new PublicHistoryflowDTO();
                    history2.setBarcode(barcodeDTO.getBarcode());
                    history2.setCompanycode("0");
                    history2.setCreatetime(new Date());
                    history2.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                    history2.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                    history2.setFormtypeuuid(bardto.getFormtypeuuid());
                    history2.setModulename(bardto.getModulename());
                    history2.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                    history2.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                    history2.setOperatoruser(user.getUsername());
                    history2.setOperatorname(user.getName());
                    history2.setTabuuid(Convert.getUUID());
                    biz = siitToolsClient.saveHistory(history2);
                    if (biz != null && !biz.isStatus()) {
                        throw new BussException(biz);
                    }

                }
                if (count <= 0) {
                    throw new Exception("FRAME_00020");
                }
            } else {
                PublicHistoryflowDTO history2 = new PublicHistoryflowDTO();
                history2.setBarcode(barcodeDTO.getBarcode());
                history2.setCompanycode("0");
                history2.setCreatetime(new Date());
                history2.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                history2.setDatayear(Convert.toReadStr(bussinfo.get("DATAYEAR")));
                history2.setFormtypeuuid(formInfo.get("tabuuid"));
                history2.setModulename(Convert.toReadStr(formInfo.get("module")));
                history2.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                history2.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                history2.setOperatoruser(user.getUsername());
                history2.setOperatorname(user.getName());
                history2.setTabuuid(Convert.getUUID());
                biz = siitToolsClient.saveHistory(history2);
                if (biz != null && !biz.isStatus()) {
                    throw new BussException(biz);
                }

            }
            String ext = imagePO.getFilename().substring(imagePO.getFilename().lastIndexOf(".") > 0 ? imagePO.getFilename().lastIndexOf(".") + 1 : imagePO.getFilename().length());
            ImageReviewImageVO imgvo = new ImageReviewImageVO();
            imgvo.setUid(imagePO.getTabuuid());
            imgvo.setFileserverid(fileserverDTO.getTabuuid());
            imgvo.setFilesize(imagePO.getImagesize());

            imgvo.setUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), imagePO.getFilename()));

            imgvo.setSmallUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), true, null));

            imgvo.setHasPen("0");
            imgvo.setName(imagePO.getFilename());
            imgvo.setUseraccount(imagePO.getOperator());
            imgvo.setRemark(imagePO.getFileremark());
            imgvo.setRotate(imagePO.getLangle());

            imgvo.setCreatetime(Convert.formatDate(imagePO.getCreatetime()));
            imgvo.setTypeflag(imagePO.getTypeflag());
            imgvo.setType("1");
            imgvo.setUploadop(imagePO.getUploadop());
            imgvo.setNkfj(imagePO.getNkfj());
            imgvo.setExt(ext);

            imgvo.setIsatta(Convert.isNullOrEmpty(imagePO.getIsatta()) ? "1" : imagePO.getIsatta());
            imgvo.setBarcode(barcodeDTO.getBarcode());

            imgvo.setDataimagestatus(dataImageStatusPO);

            result.setData(imgvo);
            return result;
        } else {
            biz.setErrorCode("FRAME_FILEUPLOAD_00012");
            return biz;
        }
    }

}
