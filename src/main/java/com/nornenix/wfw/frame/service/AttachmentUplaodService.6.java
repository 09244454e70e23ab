package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.threads.taskimpl.AttachmentUploadServiceTask;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.ImageTools;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.utils.http.HttpClient;
import com.nornenix.wfw.frame.utils.http.HttpResult;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DownloadFileVO;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

/**
 * Attachment upload service: zips and downloads attachment images, looks up
 * file servers, and updates business records after scanning.
 */
@Service
public class AttachmentUplaodService {

    @Autowired
    private AuthClient authClient;

    @Autowired
    private DataImageRepository dataImageRepository;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private BussSqlRepository bussSqlRepository;

    @Autowired
    AttachmentUploadServiceTask asyncTask;

    @Resource
    private SiitToolsClient siitToolsClient;

    @Resource
    private SiitServiceServiceClient siitServiceServiceClient;

    private static final Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

    /**
     * 查询归档库指定版本的图像数量
     *
     * @param datamonth
     * @param datayear
     * @param versionid
     * @param typeCode
     * @return
     */
    @DataSource("siitarct")
    public Integer countImageByVersionuuidAndAnnexcodeToArct(String datamonth, String datayear, String versionid, String typeCode) throws Exception {
        return dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth, datayear, versionid, typeCode);
    }

    /**
     * 通过imageuuids获取归档库中的图片对象
     *
     * @param tabuuids
     * @param datamonth
     * @return
     * @throws Exception
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageListByImageuuidsToArct(String[] tabuuids, String datamonth) throws Exception {
        return dataImageRepository.findImageListByImageuuids(tabuuids, datamonth);
    }

    /**
     * 上传 - 下载ZIP文件服务
     *
     * @param params
     * @param outputStream
     * @param request
     * @return
     */
    public BizOutput outZipFileByteByImages(JSONObject params, OutputStream outputStream, HttpServletRequest request) throws Exception {
        BizOutput bizout = new BizOutput();
        JSONArray images = params.getJSONArray("images");
        if (null == images || 0 == images.size()) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "images");
            return bizout;
        }

        Map<String, List<String>> idGroup = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            JSONObject img = images.getJSONObject(i);
            if (!img.containsKey("imageuuid")) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageuuid");
                return bizout;
            }
            if (!img.containsKey("datamonth")) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "datamonth");
                return bizout;
            }
            String id = img.getString("imageuuid"), datamonth = img.getString("datamonth");
            List<String> idlist = idGroup.containsKey(datamonth) ? idGroup.get(datamonth) : new ArrayList<>();
            idlist.add(id);
            idGroup.put(datamonth, idlist);
        }
        if (bizout.isStatus()) {
            /**
             * 图片集合
             */
            List<DataImagePO> imageList = new ArrayList<>(idGroup.size());
            for (Map.Entry<String, List<String>> entry : idGroup.entrySet()) {
                imageList.addAll(getProxy().findImageListByImageuuidsToArct(entry.getValue().toArray(new String[0]), entry.getKey()));
            }
            if (null == imageList || imageList.isEmpty()) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST", "all");
                return bizout;
            }
            /**
             * 文件服务器信息缓存
             */
            Map<String, BaseFileserverVO> fileserverVOCache = new HashMap<>();
            /**
             * 异步队列
             */
            List<Future> futureList = new ArrayList<>(images.size());

            for (DataImagePO imagePO : imageList) {
                if (null == imagePO) {
                    bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST");
                    return bizout;
                }
                /**
                 * 文件服务器信息
                 */
                BaseFileserverVO fileserverVO = null;

                if (fileserverVOCache.containsKey(imagePO.getFileserveruuid())) {
                    fileserverVO = fileserverVOCache.get(imagePO.getFileserveruuid());
                } else {
                    bizout = authClient.findFileServerByUUID(imagePO.getFileserveruuid());
                    if (!bizout.isStatus()) {
                        return bizout;
                    } else {
                        fileserverVO = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(BaseFileserverVO.class);
                        fileserverVOCache.put(fileserverVO.getTabuuid(), fileserverVO);
                    }
                }
                String savepath = "";
                String filename = "";
                if (!"".equals(Convert.toReadStr(imagePO.getOldsavepath()))) {//如果有旧图，优先取旧图
                    savepath = imagePO.getOldsavepath();
                    filename = imagePO.getFilename().substring(0, imagePO.getFilename().lastIndexOf(".")) + imagePO.getOldsavepath().substring(imagePO.getOldsavepath().lastIndexOf("."));
                } else {
                    savepath = imagePO.getSavepath();
                    filename = imagePO.getFilename();
                }
                String downURL = ImageReviewService.getImageReviewUrlNew(fileserverVO, savepath, imagePO.getIsencryp());
                downURL = downURL + "&hasWater=1&waterMarkContent=" + request.getRemoteHost() + params.getString("useraccount");
                //调用接口获取水印配置
                String[] waterKey = new String[]{"WATER_FONTSIZE", "WATER_COLOR", "WATER_DEGREE", "WATER_ALPHA", "WATER_DEFAULT"};
                for (int i = 0; i < waterKey.length; i++) {
                    JSONObject param = new JSONObject();
                    param.put("vkey", waterKey[i]);
                    BizOutput biz = siitToolsClient.findConfig(param);
                    if (biz.isStatus() && biz.getData() != null) {
                        JSONArray obj = JSON.parseArray(JSON.toJSONString(biz.getData()));
                        if (obj != null && obj.size() > 0) {
                            downURL = downURL + "&" + waterKey[i] + "=" + obj.getJSONObject(0).getString("cvalue");
                        }
                    }
                }

                Future<BizOutput> future = asyncTask.asyncHttpGetFile(filename, downURL);
                futureList.add(future);
            }

            logger.debug("##开始生成Zip文件");

            Map<String, Integer> names = new HashMap<>();
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(outputStream);
                Iterator<Future> iterator = futureList.iterator();
                while (iterator.hasNext()) {
                    Future<BizOutput> future = iterator.next();
                    if (!bizout.isStatus()) {
                        //上一个对象状态不正常
                        future.cancel(true);
                    } else {
                        BizOutput res = future.get();
                        if (!res.isStatus()) {
                            //当前获取文件对象状态不正常
                            bizout = res;
                        } else {
                            DownloadFileVO fileVO = (DownloadFileVO) res.getData();
                            //ZIP 文件名称重复处理（同一批次的同名文件）
                            String oldname = fileVO.getFilename();

                            if (names.containsKey(oldname)) {
                                String newname = loopGetUnDuplicateName(oldname, names);
                                fileVO.setFilename(newname);
                            } else {
                                names.put(oldname, 1);
                            }

                            zos.putNextEntry(new ZipEntry(fileVO.getFilename()));
                            zos.write(fileVO.getFilebytes());
                            zos.closeEntry();
                            fileVO = null;
                            //清除当前值
                            iterator.remove();
                        }
                    }

                }
            } finally {
                if (zos != null) {
                    zos.close();
                }
            }
        }
        return bizout;
    }

    /**
     * 异步方法 - 上传 - 下载附件
     *
     * @param imageid
     * @param datamonth
     * @return
     */
    @Async("serviceHandleExecutor")
    public Future<BizOutput> downloadAttachmentTask(String imageid, String datamonth) throws Exception {

        BizOutput bizout = new BizOutput();
        if (Convert.isNullOrEmpty(imageid)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageid");
            return new AsyncResult<>(bizout);
        }
        if (Convert.isNullOrEmpty(datamonth)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "datamonth");
            return new AsyncResult<>(bizout);
        }

        DataImagePO imagePO = dataImageRepository.findOneImageByImageuuid(imageid, datamonth);
        if (imagePO == null) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST");
            return new AsyncResult<>(bizout);
        }

        bizout = authClient.findFileServerByUUID(imagePO.getFileserveruuid());

        if (!bizout.isStatus()) {
            return new AsyncResult<>(bizout);
        }

        BaseFileserverVO fileserverVO = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(BaseFileserverVO.class);

        String downURL = ImageReviewService.getImageReviewUrlNew(fileserverVO, imagePO.getSavepath(), imagePO.getIsencryp());

        logger.debug("##附件下载服务 imageid: %s,  下载地址: %s");

        HttpResult httpResult = HttpClient.httpGet(downURL, null);
        if (httpResult.getStatusCode() != 200) {
            logger.error(String.format("##附件下载，文件服务器返回: %s ,下载地址: %s", new String(httpResult.getContent(), "UTF-8"), downURL));
            bizout.setData(null);
            bizout.setErrorCode("FRAME_FILEUPLOAD_DOWNLOADERROR", imageid);
            return new AsyncResult<>(bizout);
        } else {
            bizout.setData(new DownloadFileVO(imagePO.getFilename(), httpResult.getContent()));
            return new AsyncResult<>(bizout);
        }
    }

    /**
     * 名称重复循环处理
     *
     * @param oldname
     * @param names
     * @return
     */
    private String loopGetUnDuplicateName(String oldname, Map<String, Integer> names) {
        Integer count = names.get(oldname);
        if (null != count && count >= 1) {
            //名称重复，继续匹配生成的新名称
            String newname = getAntiRepeatFileName(oldname, count);
            if (names.containsKey(newname)) {
                names.put(oldname, ++count);
                return loopGetUnDuplicateName(oldname, names);
            } else {
                names.put(newname, 1);
                return newname;
            }
        } else {
            return oldname;
        }
    }

    /**
     * 获取 ZIP 文件名称重复处理
     * 为文件名添加序号(ranking)，以避免在同一zip包内出现重复的文件名称问题
     *
     * @param oldname
     * @param ranking
     * @return
     */
    private String getAntiRepeatFileName(String oldname, int ranking) {
        int subindex = oldname.lastIndexOf(".") < 0 ? oldname.length() : oldname.lastIndexOf(".");

        String name = oldname.substring(0, subindex);
        String ext = oldname.substring(subindex);

        return name + "(" + ranking + ")" + ext;
    }

    /**
     * 归档库根据 datayear / datamonth / versionuuid 找到 图片集合
     *
     * @param barinfo
     * @param versionuuid
     * @return
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByVersionuuidsToArct(JSONObject barinfo, String versionuuid) throws Exception {
        return dataImageRepository.findImageByVersionuuids(barinfo.getString("datayear"), barinfo.getString("datamonth"), versionuuid);
    }

    /**
     * 更新业务单扫描状态并推送单据
     *
     * @param forminfo
     * @param barinfo
     * @param bussInfo
     * @param useraccount
     * @param versionuuid
     * @return
     */
    public BizOutput updateBussFlow(JSONObject forminfo, JSONObject barinfo, Map<String, Object> bussInfo, String useraccount, String versionuuid) throws Exception {
        BizOutput biz = new BizOutput();
        List<DataImagePO> list = null;

        /**
         * ArchiveStatus:"是否确认归档(0 否/1 是)"
         * isConfirmArchive
         */
        String isConfirmArchive = Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
        if ("1".equals(isConfirmArchive)) {
            list = dataImageRepository.findImageByVersionuuids(barinfo.getString("datayear"), barinfo.getString("datamonth"), versionuuid);
        } else {
            list = getProxy().findImageByVersionuuidsToArct(barinfo, versionuuid);
        }

        if (list != null && list.size() > 0) {
            String sql = "update " + forminfo.getString(BusinessConsts.FormBussTable.TABLE_NAME.getName()) + " set SCANSTATUS='2',SCANUSER=:sanuser,SCANTIME=:scantime, SCANORDER = :scanorder,IMAGECOUNT=:imagecount ";
            if ("2".equals(forminfo.getString(BusinessConsts.FormBussTable.PARTITION_MODEL.getName()))) {
                sql += " where datamonth=:datamonth and datayear=:datayear and barcode=:barcode";
            } else {
                sql += " where datayear=:datayear and datamonth=:datamonth and barcode=:barcode";
            }
            Map<String, Object> par = new HashMap<>();
            par.put("sanuser", useraccount);
            par.put("scantime", new Date());
            par.put("scanorder", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));
            par.put("imagecount", list.size());
            par.put("datayear", barinfo.getString("datayear"));
            par.put("datamonth", barinfo.getString("datamonth"));
            par.put("barcode", barinfo.getString("barcode"));
            if ("1".equals(isConfirmArchive)) {
                baseNativeSqlRepository.executeSql(sql, par);
                getProxy().updateToArct(sql, par);
            } else {
                getProxy().updateToArct(sql, par);
            }

            //流程图记录扫描节点
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(barinfo.getString("barcode"));
            history.setCompanycode(Convert.toReadStr(bussInfo.get("BRANCHCODE")));
            history.setCreatetime(new Date());
            history.setDatamonth(barinfo.getString("datamonth"));
            history.setDatayear(barinfo.getString("datayear"));
            history.setFormtypeuuid(barinfo.getString("formtypeuuid"));
            history.setModulename("");
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
            LoginVo user = UserTools.getUser();
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setTabuuid(Convert.getUUID());

            biz = siitToolsClient.saveHistory(history);
            if (biz != null && !biz.isStatus()) {
                throw new BussException(biz);
            }

            JSONObject sendbillparam = new JSONObject();
            String status = Convert.toReadStr(bussInfo.get("SCANSTATUS"));
            if ("3".equals(status)) {
                sendbillparam.put("status", "3");
            } else {
                sendbillparam.put("status", "1");
            }
            sendbillparam.put("datasource", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.SOURCESYS.getName())));
            sendbillparam.put("operatoruser", Convert.toReadStr(useraccount));
            sendbillparam.put("imagecount", list.size());
            sendbillparam.put("barcode", barinfo.getString("barcode"));
            sendbillparam.put("scanno", "");
            sendbillparam.put("haveflow", "0");
            sendbillparam.put("companycode", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
            sendbillparam.put("busstype", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.BUSSTYPE.getName())));
            sendbillparam.put("busscode", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.SMALLBUSS.getName())));
            sendbillparam.put("invoicelist", new JSONArray());

            JSONArray jsonArray = new JSONArray();
            list.forEach(item -> {
                jsonArray.add(item.getDatamonth() + "_" + item.getTabuuid());
            });
            sendbillparam.put("attachmentids", jsonArray);

            biz = siitServiceServiceClient.sendBill(sendbillparam);
            if (biz != null && !biz.isStatus()) {
                throw new BussException(biz);
            }
        } else {
            biz.setErrorCode("FRAME_HTTPUPLOADFILE_008");
        }
        return biz;
    }

    /**
     * 对BMP 文件 进行 压缩处理
     *
     * @param bmpFile
     * @param filename
     * @return
     */
    public static byte[] compressBMP(File bmpFile, String filename) throws Exception {
        ImageTools mypic = new ImageTools();
        String res = mypic.compressPic(mypic.getContent(bmpFile.getPath()), 0, 0, filename);
        logger.info("[压缩BMP文件] >>> " + res);
        if (res.isEmpty()) {
            File synfile = new File(filename);
            byte[] bytes = FileUtils.readFileToByteArray(synfile);
            try {
                //删除合成的临时文件
                synfile.delete();
            } catch (Exception e) {
                logger.error("删除临时文件异常[" + filename + "]：" + e.getMessage());
            }

            return bytes;
        } else {
            return null;
        }
    }

    public BizOutput findFileServer(Map<String, String> formInfo, Map<String, String> barcodeInfo, String useraccount) {
        BizOutput result = new BizOutput();
        try {
            Map<String, String> map = null;

            PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSON.toJavaObject((JSON) JSON.toJSON(barcodeInfo), PublicBarcodeDTO.class);

            // 根据BARCODE获取业务单信息
            List<Map> barcodeBussList = null;
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map) formInfo);
            } else {
                barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
            }

            Map bussinfo = null;
            if (barcodeBussList == null || barcodeBussList.size() <= 0) {
                result.setErrorCode("FRAME_00057");
                return result;
            } else {
                bussinfo = barcodeBussList.get(0);
            }

            //获取要上传至哪个服务器保存
            String branchcode = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName()));
            if (Convert.isNullOrEmpty(branchcode)) {
                BizOutput branchBiz = authClient.findOrgBranchByUseraccount(useraccount);
                if (branchBiz.isStatus() && branchBiz.getData() != null) {
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(branchBiz.getData()));
                    branchcode = jsonObject.getString("sfcode");
                } else if (!branchBiz.isStatus()) {
                    logger.error(String.format("##调用Base模块获取用户账号所属机构失败!", branchBiz.getErrorMessage()));
                    result.setErrorCode("FRAME_FILEUPLOAD_00001");
                    return result;
                }
            }
            BizOutput bizout = authClient.queryFileServerByBranchCode(branchcode);
            if (bizout.isStatus() && bizout.getData() != null) {
                map = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(Map.class);
            } else {
                BizOutput fileBiz = authClient.findFileServerByUUID(Convert.toReadStr(formInfo.get("fileserverid")));
                if (fileBiz.isStatus() && fileBiz.getData() != null) {
                    map = ((JSONObject) JSONObject.toJSON(fileBiz.getData())).toJavaObject(Map.class);
                } else {
                    logger.error(String.format("##调用Base模块获取文件服务器列表失败!", fileBiz.getErrorMessage()));
                    result.setErrorCode("FRAME_FILEUPLOAD_00001");
                }
            }
            result.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 给图像设置附件分类
     *
     * @param imageuuid
     * @param annexcode
     * @return
     */
    public BizOutput setAnnexTypeToImage(String imageuuid, String annexcode) {
        BizOutput biz = new BizOutput();
        dataImageRepository.setAnnexTypeById(imageuuid, annexcode);
        return biz;
    }

    /**
     * 归档库根据 datayear / datamonth / versionuuid 找到图片集合
     *
     * @param datayear
     * @param datamonth
     * @param versionuuid
     * @return
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByVersionuuidsToArct(String datayear, String datamonth, String versionuuid) throws Exception {
        return dataImageRepository.findImageByVersionuuids(datayear, datamonth, versionuuid);
    }

    /**
     * 归档库保存图像
     *
     * @param dataImagePO
     */
    @DataSource("siitarct")
    public void saveDataImageToArct(DataImagePO dataImagePO) throws Exception {
        baseNativeSqlRepository.clear();
        dataImageRepository.saveAndFlush(dataImagePO);
    }
}
