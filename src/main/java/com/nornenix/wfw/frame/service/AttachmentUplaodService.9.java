package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.ConversionRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.po.TbConversionPO;
import com.nornenix.wfw.frame.utils.ChunkUpAndDownFile;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.UploadModel;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Upload service: saves an uploaded attachment chunk, records its conversion
 * state, and updates the related version, business and image records.
 */
@Service
public class AttachmentUplaodService {

    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private DataVersionRepository dataVersionRepository;
    @Autowired
    private DataBussTypeRepository dataBussTypeRepository;
    @Autowired
    private BussSqlRepository bussSqlRepository;
    @Autowired
    private ConversionRepository conversionRepository;

    private static final Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

    public BizOutput saveAttachment(AttachmentUploadDTO uploadDTO, MultipartFile chunkfile, int chunkNumber, int totalChunks, String fileSize, String fileHash) throws Exception {
        BizOutput result = new BizOutput();
        PublicBarcodeDTO barcodeDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getPublicBarcode()), PublicBarcodeDTO.class);
        BaseFileserverDTO fileserverDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverDTO.class);
        Map<String, String> formInfo = uploadDTO.getFormtype();

        //pdf转化 是否开启
        String config = getConvertPdfConfig();
        //首先需要获取 保存路径
        String savepathformat = formInfo.get("savepath");
        savepathformat = savepathformat.replaceAll("##UUID", fileHash);
        //去掉路径中的 /##MI
        savepathformat = savepathformat.replaceAll("/##MI", "");
        String savepath = Convert.createPath(savepathformat);
        if (savepath.indexOf("##ROOT") >= 0) {
            savepath = savepath.replace("##ROOT", Convert.toReadJSONStr(fileserverDTO.getRootlist()));
        }
        savepath = savepath.replaceAll("##BARCODE", barcodeDTO.getBarcode());

        List<Map> barcodeBussList = null;
        if ("0".equals(formInfo.get("isConfirmArchive"))) {
            barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
        } else {
            barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
        }
        Map bussinfo = null;

        if (barcodeBussList == null || barcodeBussList.size() <= 0) {
            result.setErrorCode("FRAME_00057");
            return result;
        }
        bussinfo = barcodeBussList.get(0);

        //如果开启自定义归档  savepath-> 去查询业务表的信息 要把该业务表中 查询出来的 branchcode给进去
        //更具branchcode 去替换 ##BRANCHCODE  默认查询出来的是 UPBRAN
        String branchcode = Convert.toReadStr(bussinfo.get("BRANCHCODE"));
        savepath = savepath.replaceAll("##BRANCHCODE", "".equals(branchcode) ? "UPBRAN" : branchcode);
        //取后缀 用originalname
        String nfilename = fileHash + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
        if (savepath.endsWith("/")) {
            savepath = savepath + nfilename;
        } else {
            savepath = savepath + "/" + nfilename;
        }
        String filepath = "";
        if (savepath.startsWith("/")) {
            filepath = fileserverDTO.getLocalpath() + savepath;
        } else {
            filepath = fileserverDTO.getLocalpath() + "/" + savepath;
        }
        String savetype = fileserverDTO.getSavetype();//保存方式
        String encryp = "0";//是否加密
        String filemd5 = MD5Util.getFileMD5String(chunkfile.getBytes());
        UploadModel res = ChunkUpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", filepath, savetype, chunkfile.getBytes(), filemd5, encryp, "", config, chunkNumber + 1, totalChunks);
        //创建转化表记录
        String lastname = uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1);
        //根据转换标志 记录转换结果
        if ("1".equals(res.getTopdfflag())) {
            //新建转化表记录  原来文件大小 也就是 筒单的fileSize 转换后大小 res的filesize
            TbConversionPO tpo = new TbConversionPO();
            tpo.setTabuuid(UUID.randomUUID().toString());
            tpo.setTableid(formInfo.get("typeuuid"));
            tpo.setTablename(formInfo.get("formname"));
            tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
            tpo.setFilepreviousname(uploadDTO.getFilename());
            tpo.setFilepreviousformat(lastname);
            tpo.setFileprevioussize(fileSize);
            tpo.setCreateiime(new Date());
            tpo.setFileaftername(res.getFilename());
            tpo.setFileafterformat("pdf");
            tpo.setFileaftersize(res.getFilesize());
            tpo.setConversionstate("1");

            conversionRepository.saveAndFlush(tpo);
        } else if (!"1".equals(res.getTopdfflag())
                && (lastname.contains("xls") || lastname.contains("xlsx") || lastname.contains("doc")
                || lastname.contains("docx") || lastname.contains("ppt") || lastname.contains("pptx"))) {
            TbConversionPO tpo = new TbConversionPO();
            tpo.setTabuuid(UUID.randomUUID().toString());
            tpo.setTableid(formInfo.get("typeuuid"));
            tpo.setTablename(formInfo.get("formname"));
            tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
            tpo.setFilepreviousname(uploadDTO.getFilename());
            tpo.setFilepreviousformat(lastname);
            tpo.setFileprevioussize(fileSize);
            tpo.setCreateiime(new Date());
            tpo.setFileaftername(res.getFilename());
            tpo.setFileafterformat("pdf");
            tpo.setFileaftersize(res.getFilesize());
            tpo.setConversionstate("2");
            tpo.setConversiondescription("转换失败或未开启转换");
            conversionRepository.saveAndFlush(tpo);
        }
        logger.info("##上传文件完成 result: " + res.toString());
        if (!res.isStatus()) {//上传失败
            result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
            return result;
        }

        Integer pageCount = 0;

        if (res.getPages().equals("-1") || res.getPages().equals("0")) {
            pageCount = 1;
        } else {
            pageCount = Convert.toInteger(res.getPages());
        }
        //如果分片所有数据都上传完毕
        if (chunkNumber + 1 == totalChunks) {
            String isConfirmArchive = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
            //判断uuid不为空
            //versionid=0 认为未选择
            String versionid = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
            if ("".equals(versionid) || "0".equals(versionid)) versionid = "";//求业务表里面没有版本id 如果样表已存在文件判断文件名是否重复则不能准确比对
            if (!"".equals(versionid)) {
                Integer filecount = 0;
                //判断上传文件是否已经存在
                if ("".equals(Convert.toReadStr(uploadDTO.getTypeflag()))) {
                    //如果类型标识虚空 那么不能校验同一资料项目下 文件名是否存在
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
                if (filecount != null && filecount > 0) {
                    result.setErrorCode("FRAME_FILEUPLOAD_ATTACHMENT_DUPLICATE");
                    return result;
                }
            }
            //判断是否是 首次上传
            boolean isFirstUpload = false;
            String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
            if (!"1".equals(scanstatus)) {
                isFirstUpload = true;
            }
            //如果是 版本id  未填充的话 在第一个附件上传的时候 进行创建
            DataVersionPO versionPO = null;
            LoginVo user = UserTools.getUser();
            if ("".equals(versionid)) {//又一次判定 为第一次上传
                isFirstUpload = true;
                versionPO = new DataVersionPO();
                versionPO.setTabuuid(UUID.randomUUID().toString());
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
                if ("1".equals(isConfirmArchive)) {
                    dataVersionRepository.saveAndFlush(versionPO);
                    versionid = versionPO.getTabuuid();

                    Map<String, Object> updateMap = new HashMap<String, Object>();
                    updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                    updateMap.put("UPLOAD_FILE_COUNT", 1);
                    if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                        updateMap.put("UPLOAD_PDF_COUNT", 1);
                    }
                    updateMap.put("IMAGECOUNT", 1);
                    updateMap.put("PAGECOUNT", pageCount);
                    Map<String, Object> whereMap = new HashMap<String, Object>();
                    whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                    bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);

                } else {
                    versionid = versionPO.getTabuuid();
                }
            } else {
                //非第一次上传
                //更新业务表 文件数 单据数
                Map<String, Object> updateMap = new HashMap<String, Object>();
                updateMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(bussinfo.get("UPLOAD_FILE_COUNT")) + 1);
                if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    updateMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(bussinfo.get("UPLOAD_PDF_COUNT")) + 1);
                }
                updateMap.put("IMAGECOUNT", Convert.toInteger(bussinfo.get("IMAGECOUNT")) + 1);
                updateMap.put("PAGECOUNT", Convert.toInteger(bussinfo.get("PAGECOUNT")) + pageCount);
                Map<String, Object> whereMap = new HashMap<String, Object>();
                whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                if ("1".equals(isConfirmArchive)) {
                    bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);

                    Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
                    if (null == countImage) {
                        countImage = 0;
                    }
                    dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
                } else {
                    getProxy().updateBussInfoByBarcode(barcodeDTO, uploadDTO.getFormtype(), updateMap, whereMap);
                    //修改版本的附件数量
                    getProxy().updateAttacountById(versionid, barcodeDTO);
                }

            }
            //保存资料项目信息 附件信息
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
            //保存附件
            DataImagePO imagePO = new DataImagePO();
            imagePO.setTabuuid(UUID.randomUUID().toString());
            imagePO.setBarcode(barcodeDTO.getBarcode());
            imagePO.setDatamonth(barcodeDTO.getDatamonth());
            imagePO.setDatayear(barcodeDTO.getDatayear());
            imagePO.setVersionuuid(versionid);
            imagePO.setFileserveruuid(fileserverDTO.getTabuuid());
            imagePO.setSavepath(savepath);
            imagePO.setFilename(uploadDTO.getFilename());
            imagePO.setAttname(uploadDTO.getFilename());
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                imagePO.setFilemd5(res.getFilemd5pdf());
                imagePO.setOldfilemd5(res.getFilemd5());
            } else {
                imagePO.setFilemd5(res.getFilemd5());
            }
            imagePO.setImagesize(fileSize);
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
            if (datasource == null || "".equals(datasource) || "undefined".equals(datasource)) {
                datasource = "GX-UPLOAD";
            }
            imagePO.setSystemsource(datasource);
            imagePO.setIsencryp(encryp);
            imagePO.setFiletype(uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1).toUpperCase());
            if (Convert.isNullOrEmpty(imagePO.getIsatta())) {
                imagePO.setIsatta("2");
            }
            imagePO.setAnnextypeCode(uploadDTO.getAnnextypeCode());
            imagePO.setAnnextypeIndex(uploadDTO.getAnnextypeIndex());

            //增加文件名生成
            if ("1".equals(isConfirmArchive)) {
                String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())), barcodeBussList.get(0));
                if (!Convert.isNullOrEmpty(formatFileName)) {
                    String oldFilename = imagePO.getAttname();
                    String ext = oldFilename.substring(oldFilename.lastIndexOf(".") + 1);
                    Integer index = imagePO.getImageindex();
                    if (index == null || index == 0) {
                        index = 1;
                    }
                    String newFilename = formatFileName + "_" + index + "." + ext;
                    imagePO.setAttname(newFilename);
                    imagePO.setOldFilename(oldFilename);
                }

                Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
                if (null == countImage) {
                    countImage = 0;
                }
                imagePO.setAnnextypeFileIndex(countImage + 1);
                dataImageRepository.saveAndFlush(imagePO);
            }

            bussSqlRepository.flush();

            getProxy().saveImageAndVersion(pageCount, imagePO, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid);
            //获取附件类型
            String ext = imagePO.getFilename().substring(imagePO.getFilename().lastIndexOf(".") > 0 ? imagePO.getFilename().lastIndexOf(".") + 1 : imagePO.getFilename().length());
            //组装经典版本返回结果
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
            //版本类型标识
            imgvo.setTypeflag(imagePO.getTypeflag());
            //png mov类型标识
            imgvo.setType("1");
            imgvo.setUploadop(imagePO.getUploadop());
            imgvo.setNkfj(imagePO.getNkfj());
            imgvo.setExt(ext);
            imgvo.setIsatta(Convert.isNullOrEmpty(imagePO.getIsatta()) ? "1" : imagePO.getIsatta());
            imgvo.setBarcode(barcodeDTO.getBarcode());
            result.setData(imgvo);
            return result;
        }
        return result;
    }
}
