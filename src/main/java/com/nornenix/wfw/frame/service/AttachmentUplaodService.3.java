package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {

    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private DataVersionRepository dataVersionRepository;
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;
    @Autowired
    private BussSqlRepository bussSqlRepository;
    @Resource
    private SiitToolsClient siitToolsClient;
    @Autowired
    private FrameSiitFormClient frameSiitFormClient;
    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;


    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(Integer pageCount,DataImagePO imagePO, DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList, String versionid) throws Exception {
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
            //更新业务版本号
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
            updateMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(barcodeBussList.get(0).get("UPLOAD_FILE_COUNT")) + 1);
            if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                updateMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(barcodeBussList.get(0).get("UPLOAD_PDF_COUNT")) + 1);
            }
            //图片数量+1
            updateMap.put("IMAGECOUNT", Convert.toInteger(barcodeBussList.get(0).get("IMAGECOUNT")) + 1);
            //页数
            updateMap.put("PAGECOUNT", Convert.toInteger(barcodeBussList.get(0).get("PAGECOUNT")) + pageCount);
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
        }
        //索引累加
        Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
        if (null == countImage) {
            countImage = 0;
        }
        imagePO.setAnnextypeFileIndex(countImage + 1);
        dataImageRepository.saveAndFlush(imagePO);

    }

    /**
     * 获取附件名称
     * @param formtypeinfo 表格类型
     * @param mainParam 表格数据
     */
    public String getFormatFileName(JSONObject formtypeinfo, Map<String,Object> mainParam) throws Exception {
        String isFormat = formtypeinfo.getString("isRenameFile");
        BizOutput biz= siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"),"16");
        Map<String,Object> bookInfo = null;
        Map<String,Object> bookFormInfo = null;
        if("1".equals(isFormat) && biz.isStatus() && biz.getData()!= null){
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
            String bussId = Convert.toReadStr(mainParam.get("TABUUID"));
            if(jsonArray!=null && jsonArray.size()>0){
                StringBuilder barcode =new StringBuilder();
                for(int i =0;i<jsonArray.size();i++){
                    JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                    if(RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))){
                        if(mainParam.containsKey(formtypeOjbject.get("rulesValue"))){
                            if("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))){
                                if("账期无-".equals(formtypeOjbject.get("rulesname"))){
                                    barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-",""));
                                }else{
                                    barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                                }
                            }else{
                                barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                            }
                        }else{
                            if("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))){
                                barcode.append(mainParam.get("DATAMONTH").toString().substring(0,4));
                            }
                        }
                    }else if(RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))){
                        barcode.append(formtypeOjbject.get("rulesValue"));
                    }else if("14".equals(formtypeOjbject.get("rulestype"))){
                        if(bookInfo != null){
                            String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
                            barcode.append(columnValue);
                        }else{
                            StringBuilder sql = new StringBuilder("select * from tb_book_info where tabuuid in " +
                                            "(select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)");
                            Map<String,Object> bookParam= new HashMap<>();
                            bookParam.put("formUuid",formtypeinfo.getString("tabuuid"));
                            bookParam.put("bussUuid",bussId);
                            List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql.toString(), bookParam);
                            if(bookInfos!=null && bookInfos.size()>0){
                                bookInfo =  bookInfos.get(0);
                                String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
                                barcode.append(columnValue);
                            }
                        }
                    }else if("15".equals(formtypeOjbject.get("rulestype"))){
                        if(bookFormInfo != null){
                            String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
                            barcode.append(columnValue);
                        }else{
                            biz=frameSiitFormClient.getBookFormList(formtypeinfo.getString("tabuuid"));
                            if (!biz.isStatus()){
                                throw new RuntimeException(biz.getErrorMessage());
                            }else if(biz.getData()!= null) {
                                JSONArray bookForms = (JSONArray) JSON.parseArray(JSON.toJSONString(biz.getData()));
                                if(bookForms!=null && bookForms.size()>0){
                                    JSONObject bookFormTable=bookForms.getJSONObject(0);
                                    StringBuilder sql = new StringBuilder("select * from "+bookFormTable.getString("tablename")+" where bookuuid in " +
                                            "(select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)");
                                    Map<String,Object> bookParam= new HashMap<>();
                                    bookParam.put("formUuid",formtypeinfo.getString("tabuuid"));
                                    bookParam.put("bussUuid",bussId);
                                    List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql.toString(), bookParam);
                                    if(bookInfos!=null && bookInfos.size()>0){
                                        bookFormInfo = bookInfos.get(0);
                                        String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
                                        barcode.append(columnValue);
                                    }
                                }
                            }
                        }
                    }
                }
                    return barcode.toString();
            }

        }
        return "";
    }

    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(DataImagePO imagePO, DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList, String versionid,Integer fileIndex) throws Exception {
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
            //更新业务版本号
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
        }
        //索引累加
        Integer index = 0;
        if(0 != fileIndex){
            imagePO.setAnnextypeFileIndex(fileIndex);
            index = fileIndex;
        }else {
            Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
            if (null == countImage) {
                countImage = 0;
            }
            imagePO.setAnnextypeFileIndex(countImage + 1);
            index = countImage + 1;
        }
        String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())),barcodeBussList.get(0));
        if (!Convert.isNullOrEmpty(formatFileName)) {
            String oldFilename = imagePO.getAttname();
            String ext = oldFilename.substring(oldFilename.lastIndexOf(".")+1);
            if(index == null || index == 0){
                index = 1;
            }
            String newFilename = formatFileName+"_"+index+"."+ext;
            imagePO.setAttname(newFilename);
            imagePO.setOldFilename(oldFilename);
        }
        dataImageRepository.saveAndFlush(imagePO);

    }


    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(DataImagePO imagePO,
                                    DataVersionPO versionPO,
                                    PublicBarcodeDTO barcodeDTO,
                                    AttachmentUploadDTO uploadDTO,
                                    String versionid,
                                    Integer fileIndex) throws Exception {
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
        }
        //索引累加
        if(0 != fileIndex){
            imagePO.setAnnextypeFileIndex(fileIndex);
        }else {
            Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
            if (null == countImage) {
                countImage = 0;
            }
            imagePO.setAnnextypeFileIndex(countImage + 1);
        }
        dataImageRepository.saveAndFlush(imagePO);

    }


    /**
     * 根据条码号查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, String> formInfo) throws Exception {
        return bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
    }

    /**
     * by查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoBy(Map<String, String> forminfo, Map<String, Object> whereParam) throws Exception {
        return bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) forminfo, whereParam);
    }


    /**
     * by查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoBy(Map<String, String> forminfo, Map<String, Object> whereParam, List<String> colList, String labelUuid, List<String> tabuuids) throws Exception {
        return bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) forminfo, whereParam, colList, labelUuid, tabuuids);
    }

    /**
     * 是否上传图片
     */
    @DataSource("siitarct")
    public Integer countAttachmentByVersionid(PublicBarcodeDTO barcodeDTO, String versionid, String filename) throws Exception {
        return dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, filename);
    }

    /**
     * 根据版本号和文件名查询附件
     */
    @DataSource("siitarct")
    public DataImagePO findAttachmentByVersionid(PublicBarcodeDTO barcodeDTO, String versionid, String filename) throws Exception {
        return dataImageRepository.findAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, filename);
    }

    /**
     * 获取上传文件数量
     */
    @DataSource("siitarct")
    public Integer countAttachmentBy(PublicBarcodeDTO barcodeDTO, String versionid, String typeflag, String filename) throws Exception {
        return dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, typeflag, filename);
    }

    /**
     * 根据文件uuid查询图片
     */
    @DataSource("siitarct")
    public DataImagePO findImageByFileuuid(String fileuuid) throws Exception {
        return dataImageRepository.findImageByFileuuid(fileuuid);
    }

    /**
     * 根据条码号修改业务表
     */
    @DataSource("siitarct")
    public int updateBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, String> formInfoMap, Map<String, Object> updateNameValueMap, Map<String, Object> whereNameValueMap) throws Exception {
        return bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) formInfoMap, updateNameValueMap, whereNameValueMap);
    }

    /**
     * 修改附件数量
     */
    @DataSource("siitarct")
    public void updateAttacountById(String versionid, PublicBarcodeDTO barcodeDTO) throws Exception {
        Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
        if (null == countImage) {
            countImage = 0;
        }
        dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
    }

    @DataSource("siitarct")
    public void saveVersionAndUpdateBuss(DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList) throws Exception {
        dataVersionRepository.saveAndFlush(versionPO);
        //更新业务版本号
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
        bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
    }


    @DataSource("siitarct")
    public void saveDataImage(DataImagePO imagePO) throws Exception {
        dataImageRepository.saveAndFlush(imagePO);
    }

    @DataSource("siitarct")
    public List<DataImagePO> findAttachmentByBarcodeVersionToArct(PublicBarcodeDTO barcodeDTO, String versionid, String typeflag) throws Exception {
        return Convert.isNullOrEmpty(typeflag)
                ? dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), Convert.toReadStr(versionid))
                : dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), Convert.toReadStr(versionid), Convert.toReadStr(typeflag));
    }


    public String getConvertPdfConfig() {
        String config = "";
        BizOutput bizOutput = siitToolsClient.allConfig();
        if (bizOutput != null && bizOutput.getData() != null) {
            List<Map<String, Object>> allconfig = (List<Map<String, Object>>) bizOutput.getData();
            for (Map<String, Object> item : allconfig) {
                if (getString(item.get("ckey")).equals("IS_CONVERT_PDF")) {
                    config = getString(item.get("cvalue"));
                    break;
                }
            }
        }
        return config;
    }


    public void addXbrlFormData(JSONObject data, String formtypeuuid, String maintablelname, Map bussinfo, String configId, String isConfirmArchive) throws Exception {
        StringBuffer sql = new StringBuffer();
        Map<String, Object> param = new HashMap<String, Object>();
        sql.append("UPDATE " + maintablelname + " SET ");
        sql.append(" ISXBRL ='1',");
        sql.append(" CONFIGID = :configId ");
        sql.append(" WHERE TABUUID = :tabuuid");
        param.put("configId", configId);
        param.put("tabuuid", Convert.toReadStr(bussinfo.get("TABUUID")));
        if ("1".equals(isConfirmArchive)) {
            getProxy().updateToArct(sql.toString(), param);//执行归档sql
            baseNativeSqlRepository.executeSql(sql.toString(), param);
        } else {
            getProxy().updateToArct(sql.toString(), param);//执行归档sql
        }
        Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formtypeuuid, maintablelname);
        for (String tableName : xbrlcolumn.keySet()) {
            sql.setLength(0);
            param.clear();
            StringBuffer zd = new StringBuffer();
            Map<String, String> column = xbrlcolumn.get(tableName);
            if (Objects.equals(tableName, maintablelname)) {//主表
                sql.append("UPDATE " + tableName + " SET ");
                boolean isUpdate = false;
                for (String c : column.keySet()) {
                    if (data.get(c) instanceof JSONObject || data.get(c) instanceof JSONArray) {
                        JSONArray array = new JSONArray();
                        if (data.get(c) instanceof JSONObject) {
                            parseObject(data.getJSONObject(Convert.toReadStr(c)), array);
                        } else if (data.get(c) instanceof JSONArray) {
                            JSONArray aa = data.getJSONArray(Convert.toReadStr(c));
                            for (int i = 0; i < aa.size(); i++) {
                                parseObject(aa.getJSONObject(i), array);
                            }
                        }
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject col = array.getJSONObject(i);
                            for (Object colString : col.keySet()) {
                                if (column.containsKey(colString)) {
                                    sql.append(column.get(colString) + " = :" + colString + ",");
                                    param.put(colString.toString(), col.getString(Convert.toReadStr(colString)));
                                    isUpdate = true;
                                }
                            }
                        }
                    } else if (data.get(c) instanceof String) {
                        if (column.containsKey(c)) {
                            sql.append(column.get(c) + " = :" + c + ",");
                            param.put(c, data.getString(c));
                            isUpdate = true;
                        }
                    }
                }
                if (isUpdate) {
                    sql.append("WHERE TABUUID = :tabuuid");
                    param.put("tabuuid", Convert.toReadStr(bussinfo.get("TABUUID")));
                    if ("1".equals(isConfirmArchive)) {
                        getProxy().updateToArct(sql.toString().replace(",WHERE", " WHERE"), param);//执行归档sql
                        baseNativeSqlRepository.executeSql(sql.toString().replace(",WHERE", " WHERE"), param);
                    } else {
                        getProxy().updateToArct(sql.toString().replace(",WHERE", " WHERE"), param);//执行归档sql
                    }
                }
            } else {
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
                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);//执行归档sql
                                    baseNativeSqlRepository.executeSql(sql.toString() + zd.toString(), param);
                                } else {
                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);//执行归档sql
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void parseObject(JSONObject object, JSONArray array) {
        JSONObject obj = null;
        for (String key : object.keySet()) {
            if (object.get(key) instanceof String) {
                obj = object;
                array.add(obj);
                break;
            } else if (object.get(key) instanceof JSONObject) {
                parseObject(object.getJSONObject(key), array);
            } else if (object.get(key) instanceof JSONArray) {
                JSONArray array1 = object.getJSONArray(key);
                for (int i = 0; i < array1.size(); i++) {
                    parseObject(array1.getJSONObject(i), array);
                }
            }
        }
    }

}
