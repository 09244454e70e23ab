package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageCheckRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {

    private final static Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

    public Map<String, Map<String, String>> getXbrlColumnMap(String formtypeuuid, String tableName) throws Exception {
        Map<String, Map<String, String>> map = new HashMap<>();
        Map<String, String> columnMap = new HashMap<>();
        // 查询子表xbrl配置信息
        BizOutput childBiz = siitServiceServiceClient.queryChildFormList(formtypeuuid);
        if (!childBiz.isStatus()) {
            throw new RuntimeException("查询该单据对应表单的所有子表单的XBRL映射异常");
        }
        if (!Convert.isNullOrEmpty(childBiz.getData())) {
            JSONArray childForms = JSONArray.parseArray(JSON.toJSONString(childBiz.getData()));
            for (int i = 0; i < childForms.size(); i++) {
                columnMap = new HashMap<>();
                JSONObject childForm = childForms.getJSONObject(i);
                String childtablename = childForm.getString("tablename");
                childBiz = siitServiceServiceClient.queryChildFormColumnList(childForm.getString("childformuuid"));
                if (!childBiz.isStatus()) {
                    throw new RuntimeException("查询该单据对应表单的所有子表单的XBRL映射异常");
                }
                if (!Convert.isNullOrEmpty(childBiz.getData())) {
                    JSONArray childCOls = JSONArray.parseArray(JSON.toJSONString(childBiz.getData()));
                    for (int q = 0; q < childCOls.size(); q++) {
                        JSONObject childCOl = childCOls.getJSONObject(q);
                        if ("1".equals(childCOl.getString("isxbrl"))) {
                            String xbrlnode = childCOl.getString("xbrlxmlnode");
                            if (xbrlnode.contains(";")) {
                                String[] xbrlnodes = xbrlnode.split(";");
                                for (int j = 0; j < xbrlnodes.length; j++) {
                                    columnMap.put(xbrlnodes[j], childCOl.getString("columnname"));
                                }
                            } else {
                                columnMap.put(xbrlnode, childCOl.getString("columnname"));
                            }
                        }
                    }
                    if (columnMap.size() > 0) {
                        map.put(childtablename, columnMap);
                    }
                }
            }
        }
        // 查询主表xbrl配置信息
        PageView<JSONObject> page = new PageView<>();
        page.setPageSize(1000);
        page.setCurrPage(1);
        JSONObject model = new JSONObject();
        model.put("formtypeuuid", formtypeuuid);
        page.setModel(model);
        BizOutput mainBiz = siitServiceServiceClient.queryMainColumnList(page);
        if (!mainBiz.isStatus()) {
            throw new RuntimeException("查询该单据对应表单的XBRL映射异常");
        }
        if (!Convert.isNullOrEmpty(mainBiz.getData())) {
            columnMap = new HashMap<>();
            JSONObject data = JSONObject.parseObject(JSON.toJSONString(mainBiz.getData()));
            JSONArray mainCols = data.getJSONArray("items");
            for (int i = 0; i < mainCols.size(); i++) {
                JSONObject mainCol = mainCols.getJSONObject(i);
                if ("1".equals(mainCol.getString("isxbrl"))) {
                    String xbrlnode = mainCol.getString("xbrlxmlnode");
                    if (xbrlnode.contains(";")) {
                        String[] xbrlnodes = xbrlnode.split(";");
                        for (int j = 0; j < xbrlnodes.length; j++) {
                            columnMap.put(xbrlnodes[j], mainCol.getString("columnname"));
                        }
                    } else {
                        columnMap.put(xbrlnode, mainCol.getString("columnname"));
                    }
                }
            }
            if (columnMap.size() > 0) {
                map.put(tableName, columnMap);
            }
        }
        return map;
    }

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
    private SiitServiceServiceClient siitServiceServiceClient;

    @Autowired
    private FrameSiitFormClient frameSiitFormClient;

    private static String getString(Object val) {
        String result = "";
        if (val != null && !"".equals(val.toString().trim())) {
            result = val.toString().trim();
        }
        return result;
    }

    private BizOutput verifyAttachmentUploadDTO(AttachmentUploadDTO uploadDTO) {
        BizOutput bizout = new BizOutput();
        if (Convert.isNullOrEmpty(uploadDTO)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "uploadDTO");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFilename())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "filename");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFilebyte())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "filebyte");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getUseraccount())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "useraccount");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getPublicBarcode())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "publicbarcode");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getBusstypes())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "busstypes");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFormtype())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "formtype");
            return bizout;
        }
        // 当isocr为1时，对文件类型校验
        if ("1".equals(uploadDTO.getIsocr())) {
            String filename = uploadDTO.getFilename().toUpperCase();
            if (!filename.endsWith(".PDF") && !filename.endsWith(".OFD")) {
                bizout.setErrorCode("FRAME_FILEUPLOADDZFP_00001", "busstypes");
                return bizout;
            }
        }
        return bizout;
    }

    /**
     * 保存上传附件信息
     *
     * @param originalFilename
     * @param filemd5
     * @param filesize
     * @param savepath
     * @param fileserviceid
     * @param typeflag
     * @param useraccount
     * @param barcodeInfo      条码信息
     * @param formInfo         表单信息
     * @return
     * @throws Exception
     */
    public BizOutput saveAttachmentByBarcode(String originalFilename, String filemd5, String filesize, String savepath, String fileserviceid, String typeflag, String useraccount, Map<String, String> barcodeInfo, Map<String, String> formInfo, List<Map<String, String>> busstypeList) throws Exception {
        BizOutput bizout = new BizOutput();

        logger.debug(String.format("[进入附件上传Service] >>> filename：%s, size: %s, typeflag: %s", originalFilename, filesize, typeflag));

        if (Convert.isNullOrEmpty(originalFilename)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "originalFilename");
            return bizout;
        }

        if (Convert.isNullOrEmpty(typeflag)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "typeflag");
            return bizout;
        }
        if (Convert.isNullOrEmpty(useraccount)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "useraccount");
            return bizout;
        }

        if (Convert.isNullOrEmpty(barcodeInfo)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "barcodeInfo");
            return bizout;
        }
        if (Convert.isNullOrEmpty(busstypeList)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "busstypeList");
            return bizout;
        }
        if (Convert.isNullOrEmpty(formInfo)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "formInfo");
            return bizout;
        }

        PublicBarcodeDTO barcodeDTO = JSONObject.toJavaObject((JSON) JSONObject.toJSON(barcodeInfo), PublicBarcodeDTO.class);

        // 根据条码对应表单的存储方式查询
        List<Map> barcodeBussList = null;
        if ("0".equals(formInfo.get("isConfirmArchive"))) {
            // 查询未确定归档表版本ID
            barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
        } else {
            // 查询已确定归档表Data_Version表版本ID
            barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
        }
        String versionid = null;
        if (barcodeBussList == null || barcodeBussList.size() == 0 || Convert.isNullOrEmpty(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()))) {
            logger.debug("##开始保存Data_version表##");
            DataVersionPO versionPO = new DataVersionPO();
            versionPO.setTabuuid(UUID.randomUUID().toString());
            versionPO.setBussid(Convert.toReadStr(""));
            versionPO.setDatayear(barcodeDTO.getDatayear());
            versionPO.setDatamonth(barcodeDTO.getDatamonth());
            versionPO.setFormuuid(barcodeDTO.getFormtypeuuid());
            versionPO.setBarcode(barcodeDTO.getBarcode());
            versionPO.setCreatedate(new Date());
            versionPO.setScantime(new Date());
            versionPO.setCreateuser("");
            versionPO.setUsername("");
            versionPO.setTaskid("");
            versionPO.setRemark("");
            dataVersionRepository.saveAndFlush(versionPO);
            logger.debug("##data_version表保存完毕##");
            versionid = versionPO.getTabuuid();
        } else {
            versionid = Convert.toReadStr(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
        }
        String isConfirmArchive = Convert.toReadStr(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));

        for (Map buss : busstypeList) {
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

        DataImagePO imagePO = new DataImagePO();
        imagePO.setTabuuid(UUID.randomUUID().toString());
        imagePO.setBarcode(barcodeDTO.getBarcode());
        imagePO.setDatamonth(barcodeDTO.getDatamonth());
        imagePO.setDatayear(barcodeDTO.getDatayear());
        imagePO.setVersionuuid(versionid);
        imagePO.setFileserveruuid(fileserviceid);
        imagePO.setSavepath(savepath);
        imagePO.setFilename(originalFilename);
        imagePO.setAttname(originalFilename);
        imagePO.setFilemd5(filemd5);
        imagePO.setImagesize(filesize);
        imagePO.setOperator(useraccount);
        imagePO.setTypeflag(typeflag);
        imagePO.setFilenum("");
        imagePO.setFileremark(Convert.toReadStr(""));
        imagePO.setDatasource(BusinessConsts.ImageDataSource.UPLOAD.getCode().toString());
        imagePO.setCreatetime(new Date());
        imagePO.setImageindex(null); // Imageindex
        imagePO.setLangle("0");
        imagePO.setImageh(Convert.toReadStr("")); // Imageh
        imagePO.setImagew(Convert.toReadStr("")); // ImageW
        imagePO.setPagecount("1");
        imagePO.setUploadop(Convert.toReadStr("1"));
        imagePO.setNkfj("1");
        imagePO.setPenuuid("");
        imagePO.setRolelevel(3);
        imagePO.setStatus("1");
        imagePO.setSystemsource("GX-UPLOAD");
        imagePO.setIsencryp("0");
        if ("1".equals(isConfirmArchive)) {
            dataImageRepository.saveAndFlush(imagePO);
            bussSqlRepository.flush();
            bussSqlRepository.clear();
            getProxy().saveDataImage(imagePO);
        } else {
            bussSqlRepository.flush();
            bussSqlRepository.clear();
            getProxy().saveDataImage(imagePO);
        }
        return bizout;
    }

    /**
     * 将附件状态更新为失败
     *
     * @param imageids 附件主表ID记录
     * @param formUuid 表单ID
     * @return
     * @throws Exception
     */
    public BizOutput updateAttachmentStatusToFail(String[] imageids, String formUuid) throws Exception {
        BizOutput bizout = new BizOutput();
        LoginVo user = UserTools.getUser();
        if (Convert.isNullOrEmpty(imageids)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageids");
            return bizout;
        }
        if (imageids.length == 0) {
            bizout.setStatus(true);
            return bizout;
        }
        // 查询表单存储方式
        String isConfirmArchive = "0";
        if (null != formUuid && !"".equals(formUuid)) {
            bizout = frameSiitFormClient.queryFormType(formUuid);
            if (!bizout.isStatus()) {
                return bizout;
            }
            Map<String, String> formInfo = (Map<String, String>) bizout.getData();
            isConfirmArchive = formInfo.get("isConfirmArchive");
        }
        bizout = updateImageStatusToFail(imageids, bizout, user, isConfirmArchive);
        return bizout;
    }

    // 以下方法在siitarct数据源上执行
    @DataSource("siitarct")
    public BizOutput updateImageStatusToFailArct(String[] imageids, BizOutput bizout, LoginVo user) throws Exception {
        return updateImageStatusToFail(imageids, bizout, user, null);
    }

    @DataSource("siitarct")
    public List<Map<String, Object>> querySqlMapArct(String sql, Map<String, Object> param) throws Exception {
        return baseNativeSqlRepository.querySqlMap(sql, param);
    }

    @DataSource("siitarct")
    public DataVersionPO findVersionByBarcodeArct(String datayear, String datamonth, String barcode) throws Exception {
        return dataVersionRepository.findVersionByBarcode(datayear, datamonth, barcode);
    }

    @DataSource("siitarct")
    public void executeSqlArct(String sql, Map<String, Object> param) throws Exception {
        baseNativeSqlRepository.executeSql(sql, param);
    }

    @DataSource("siitarct")
    public void deleteByFilemd5AndBarcodeArct(String fileMd5, String barcode) throws Exception {
        dataImageCheckRepository.deleteByFilemd5AndBarcode(fileMd5, barcode);
    }

}
