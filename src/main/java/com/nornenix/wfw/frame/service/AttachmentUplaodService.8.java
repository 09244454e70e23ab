package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.TbCustomLabelRelationRepository;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enums.YesOrNoEnum;
import com.nornenix.wfw.frame.po.TbCustomLabelRelationPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private BussSqlRepository bussSqlRepository;

    @Resource
    private SiitToolsClient siitToolsClient;

    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;

    @Autowired
    private TbCustomLabelRelationRepository customLabelRelationRepository;

    /**
     * 保存或更新表单数据
     */
    @DataSource("siitarct")
    public int saveOrUpdateBussDataToArct(String exesql, Map<String, Object> param) throws Exception {
        return baseNativeSqlRepository.executeSql(exesql, param);
    }

    @DataSource("siitarct")
    public JSONObject updateBookDetailToArct(Map<String, Object> param, JSONObject formtypeinfo, LoginVo user, String bookUuid, String bussUuid) throws Exception {
        return this.updateBookDetail(param, formtypeinfo, user, bookUuid, bussUuid);
    }

    @DataSource("siitcams")
    public JSONObject updateBookDetail(Map<String, Object> param, JSONObject formtypeinfo, LoginVo user, String bookUuid, String bussUuid) throws Exception {
        String tabname = formtypeinfo.getString("tablename");
        String partitionFieldValue = "DATAYEAR";
        if("2".equals(formtypeinfo.getString("partitionModel"))){//按月分区
            partitionFieldValue = "DATAMONTH";   
        }
        Map<String, Object> sqlparam = new HashMap<>();
        sqlparam.put("TABUUID", bookUuid);
        List<Map<String, Object>> bookListMap = baseNativeSqlRepository.querySqlMap("select * FROM tb_book_info WHERE TABUUID=:TABUUID", sqlparam);
        if (null != bookListMap && bookListMap.size() != 0) {
            JSONObject bookInfo = JSON.parseObject(JSON.toJSONString(bookListMap.get(0)));
            // 获取手动添加的归档期间
            String period = Convert.toReadStr(param.get("DATAMONTH"));
            if (Convert.isNullOrEmpty(bookInfo.getString("BOOK_PERIOD"))) {
                sqlparam.put("BOOK_PERIOD_START", period);
                sqlparam.put("BOOK_PERIOD_END", period);
                sqlparam.put("BOOK_PERIOD", period);
                bookInfo.put("BOOK_PERIOD", period);
                sqlparam.put("BOOK_YEAR", period.substring(0, 4));
            } else {
                // 处理归档期间
                if (period.compareTo(bookInfo.getString("BOOK_PERIOD_START")) < 0) {
                    sqlparam.put("BOOK_PERIOD_START", period);
                } else {
                    sqlparam.put("BOOK_PERIOD_START", bookInfo.getString("BOOK_PERIOD_START"));
                }
                if (period.compareTo(bookInfo.getString("BOOK_PERIOD_END")) > 0) {
                    sqlparam.put("BOOK_PERIOD_END", period);
                } else {
                    sqlparam.put("BOOK_PERIOD_END", bookInfo.getString("BOOK_PERIOD_END"));
                }
                sqlparam.put("BOOK_PERIOD", bookInfo.getString("BOOK_PERIOD"));
                sqlparam.put("BOOK_YEAR", bookInfo.getString("BOOK_YEAR"));
            }

            // 新增卷宗明细
            Map<String, Object> detailParam = new HashMap<>();
            detailParam.put("BUSS_UUID", bussUuid);
            detailParam.put("CREATE_BY", user.getUsername());
            detailParam.put("CREATE_TIME", new Date());
            detailParam.put("ENABLE_STATUS", "1");
            detailParam.put("BOOK_UUID", bookInfo.getString("TABUUID"));
            detailParam.put("FORM_UUID", formtypeinfo.getString("tabuuid"));
            detailParam.put("BOOK_PERIOD", bookInfo.getString("BOOK_PERIOD"));
            detailParam.put("FILE_PERIOD",Convert.toReadStr(param.get(partitionFieldValue)));
            detailParam.put("TABUUID", UUID.randomUUID().toString());
            Map<String, Object> params = new HashMap<>();
            params.putAll(detailParam);
            params.remove("CREATE_TIME");//过滤调时间字段，采用自动生成
            String insertSql = Convert.generateInsertSql(detailParam, "tb_book_detail_info", params);//拼接生成sql
            baseNativeSqlRepository.executeSql(insertSql, params);//增加卷宗明细

            StringBuffer sql = new StringBuffer();
            //更新卷宗信息期间范围信息、卷宗份数
            sql.append("UPDATE tb_book_info SET BOOK_PERIOD_START = :BOOK_PERIOD_START,BOOK_PERIOD_END = :BOOK_PERIOD_END,BOOK_PERIOD = :BOOK_PERIOD ");
            sql.append(" ,BOOK_YEAR = :BOOK_YEAR,BOOK_COUNT = :BOOK_COUNT WHERE TABUUID = :TABUUID ");
            Map<String, Object> bussParam = new HashMap<>();
            sqlparam.put("BOOK_COUNT", bookInfo.getIntValue("BOOK_COUNT") + 1);
            sqlparam.put("TABUUID", bookInfo.getString("TABUUID"));
            baseNativeSqlRepository.executeSql(sql.toString(), sqlparam);

            // 增加电子档案
            detailParam.put("TABUUID", UUID.randomUUID().toString());
            String fileBookSql = Convert.generateInsertSql(detailParam, "tb_efile_book_info", params);//拼接生成sql
            baseNativeSqlRepository.executeSql(fileBookSql, params);//增加电子档案

            // 增加到对应的表里
            sql.setLength(0);
            sql.append("UPDATE " + tabname + " SET STATUS = :status,BOOK_CODE = :bookCode,BOX_CODE = :boxCode,SHELF_CODE = :shelfCode");
            bussParam.clear();
            bussParam.put("status", "2");
            bussParam.put("bookCode", bookInfo.getString("BOOK_CODE"));
            bussParam.put("boxCode", bookInfo.getString("BOOK_CODE"));
            bussParam.put("shelfCode", bookInfo.getString("SHELF_CODE"));
            // 处理上下架位置
            if (Convert.isNullOrEmpty(bookInfo.getString("SHELF_INDEX"))) {
                sql.append(",SHELF_INDEX = NULL");
            } else {
                sql.append(",SHELF_INDEX = :shelfIndex");
                bussParam.put("shelfIndex", bookInfo.getString("SHELF_INDEX"));
            }
            sql.append(",IS_ARCHIVE = :isArchive WHERE TABUUID = :tabuuid ");
            bussParam.put("isArchive", YesOrNoEnum.YES.type);
            bussParam.put("tabuuid", bussUuid);
            sql.append(" AND "+partitionFieldValue+" = :partitionValue ");
            bussParam.put("partitionValue",Convert.toReadStr(param.get(partitionFieldValue)) );
            bussSqlRepository.executeSql(sql.toString(), bussParam);
            // 返回需要上架的数据 
            return bookInfo;
        }
        return null;
    }

    /**
     * 保存表单标签信息
     */
    @DataSource("siitarct")
    public void saveLabelInfoToArct(TbCustomLabelRelationPO relation){
        if(!Convert.isNullOrEmpty(relation)){
            baseNativeSqlRepository.clear();
            customLabelRelationRepository.saveAndFlush(relation);
        }
    }

    /**
     * 保存表单数据
     */
    public BizOutput saveFormInputInfo(Map<String, Object> param, Map<String, String> formtypeinfo, String branchid, String bvalue, Map<String, Object> bussInfo, String bussId) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();

        String labelUuid = "";
        if (param.containsKey("labelUuid")) {
            labelUuid = Convert.toReadStr(param.get("labelUuid"));
            param.remove("labelUuid");
        }
        if (Convert.isNullOrEmpty(bussId)) {
            bussId = Convert.toReadStr(param.get("TABUUID"));
        }

        if ("".equals(bvalue)) {
            String bkey = formtypeinfo.get("barcodecol");
            if (Convert.isNullOrEmpty(bkey)) {
                bkey = "tabuuid";
            }
            String[] strs = bkey.split(";");
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    String onevalue = Convert.toReadStr(param.get(strs[i]));
                    if (Convert.isNullOrEmpty(onevalue) && Convert.isNullOrEmpty(onevalue)) {
                        biz.setErrorCode("FRAME_00071");
                        biz.setErrorMessage("配置的条码字段对应值为空！[" + strs[i] + "]");
                        return biz;
                    }
                    bvalue += onevalue;
                }
            }
        }
        //查询是否存在条码
        BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
        if (!oldBarcodeBiz.isStatus()) {
            biz.setErrorCode(oldBarcodeBiz.getErrorCode());
            biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
            return biz;
        }
        if (oldBarcodeBiz.getData() != null) {
            //如果条码存在则直接更新并正常返回
            param.remove("IS_TURN_OVER");//更新不需要该字段
            bussInfo.put("IS_UPDATE", "1");
            bussInfo.put("PublicBarcodeDTO", oldBarcodeBiz.getData());
            param.put("TABUUID", bussId);
            param.put("LAST_UPDATE_TIME", new Date());
            param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
            param.put("LAST_UPDATE_BY_NAME", user.getName());
            //查询原来是否已生成电子档案
            List<Map> bussList = null;
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("BARCODE", bvalue);
            if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
                bussList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formtypeinfo, dataMap);
            } else {
                bussList = this.getProxy().findBussInfoBy(formtypeinfo, dataMap);
            }
            //当原表单原来已生成电子档案，则标记该档案已再次更新，后续将更新该档案信息
            param.put("IS_CONFIRM_ARCHIVE", Convert.toReadStr(bussList.get(0).get("IS_CONFIRM_ARCHIVE")));
            return this.updateFormInputInfo(param, formtypeinfo, bvalue);
        }
        TbCustomLabelRelationPO relation = null;
        if (!Convert.isNullOrEmpty(labelUuid)) {
            relation = new TbCustomLabelRelationPO();
            relation.setBussUuid(bussId);
            relation.setLabelUuid(labelUuid);
            relation.setCreateBy(user.getUsername());
            relation.setCreateDate(new Date());
            relation.setFormUuid(formtypeinfo.get("tabuuid"));
            relation.setRelationType("2");
            relation.setTabuuid(Convert.getUUID());
        }
        if (null != relation) {
            customLabelRelationRepository.saveAndFlush(relation);
            getProxy().saveLabelInfoToArct(relation);
        }
        //条码做增加处理
        param.put("IS_ARCHIVE", "1");
        if ("1".equals(Convert.toReadStr(formtypeinfo.get("isBook")))) {//卷宗
            param.put("IS_ARCHIVE", "0");
        }
        param.put("BARCODE", bvalue);
        if ("1".equals(formtypeinfo.get("isBook")) || "1".equals(formtypeinfo.get("isBox"))) {
            param.put("IS_PACKAGE", "1");
        } else {
            param.put("IS_PACKAGE", "0");
        }
        if ("0".equals(formtypeinfo.get("webscan"))) {
            param.put("IS_NEED_SCAN", "0");
        } else {
            param.put("IS_NEED_SCAN", "1");
        }
        param.put("LAST_UPDATE_TIME", new Date());
        param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
        param.put("LAST_UPDATE_BY_NAME", user.getName());
        param.put("UPLOAD_PDF_COUNT", 1);
        if (!param.containsKey("FILE_PAGE")) {
            param.put("FILE_PAGE", 0);
        }
        if (!param.containsKey("INPUT_PAPER_COUNT")) {
            param.put("INPUT_PAPER_COUNT", 0);
        }
        if (!param.containsKey("SCAN_IMAGE_COUNT")) {
            param.put("SCAN_IMAGE_COUNT", 0);
        }
        if (!param.containsKey("IMAGECOUNT")) {
            param.put("IMAGECOUNT", Convert.toInteger(param.get("UPLOAD_PDF_COUNT")) + Convert.toInteger(param.get("SCAN_IMAGE_COUNT")));
        }
        LocalDateTime currentDateTime = LocalDateTime.now();// 获取当前日期
        String savePeriod = param.containsKey("SAVE_PERIOD") ? Convert.toReadStr(param.get("SAVE_PERIOD")) : formtypeinfo.get("savePeriod");
        if ("Y".equals(savePeriod)) {
            param.put("DUETIME", null);
        } else if ("D10".equals(savePeriod)) {
            currentDateTime = currentDateTime.plusYears(10);
            param.put("DUETIME", currentDateTime);
        } else if ("D30".equals(savePeriod)) {
            currentDateTime = currentDateTime.plusYears(30);
            param.put("DUETIME", currentDateTime);
        }
        if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
            param.put("IS_CONFIRM_ARCHIVE", "1");
            param.put("ARCHIVE_TIME", new Date());
        } else {
            param.put("IS_CONFIRM_ARCHIVE", "0");
        }
        param.put("CREATENAME", user.getName());
        param.put("CREATEACCOUNT", user.getUsername());
        String tabname = formtypeinfo.get("tablename");
        String exesql = "insert into " + tabname + " (";
        bussInfo.put("exesql", exesql);
        bussInfo.put("param", param);
        bussInfo.put("branchid", branchid);

        PublicBarcodeDTO bardto = new PublicBarcodeDTO();
        bardto.setBarcode(bvalue);
        bardto.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
        bardto.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
        bardto.setFormtypeuuid(formtypeinfo.get("tabuuid"));
        bardto.setModulename(formtypeinfo.get("module"));
        bussInfo.put("PublicBarcodeDTO", bardto);
        return biz;
    }

    /**
     * 更新表单数据
     */
    public BizOutput updateFormInputInfo(Map<String, Object> param, Map<String, String> formtypeinfo, String bvalue) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();
        String tabname = formtypeinfo.get("tablename");
        StringBuffer colnames = new StringBuffer();
        for (String key : param.keySet()) {
            checkColumnName(key);
            colnames.append("," + key + " = :" + key);
        }
        String exesql = "update " + tabname + " set  " + colnames.toString().substring(1) + " where BARCODE = :BARCODE";

        int count = 0;
        if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
            count = this.getProxy().saveOrUpdateBussDataToArct(exesql, param);
            count = baseNativeSqlRepository.executeSql(exesql, param);
        } else {
            count = this.getProxy().saveOrUpdateBussDataToArct(exesql, param);
        }

        if (count > 0) {
            //判断更新成功，并且配置了全文检索，则进行发起调用检索接口
            if ("1".equals(Convert.toReadStr(param.get("IS_CONFIRM_ARCHIVE"))) && ("1".equals(formtypeinfo.get("isFullTextSearch")) || "2".equals(formtypeinfo.get("isFullTextSearch")))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(param.get("TABUUID")));
                imageArchiveTaskDTO.setFormUuid(formtypeinfo.get("tabuuid"));
                imageArchiveTaskDTO.setImageUuid("");
                if ("2".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAMONTH")));
                } else if("1".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }else{
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }
                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(user.getUsername());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param.get("BRANCHCODE")));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param.get("BRANCHNAME")));
                siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
            }
            //添加节点流程
            BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
            JSONObject bardto = JSONObject.parseObject(JSON.toJSONString(oldBarcodeBiz.getData()));
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(bvalue);
            history.setCompanycode("0");
            history.setCreatetime(new Date());
            history.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            history.setFormtypeuuid(bardto.getString("formtypeuuid"));
            history.setModulename(bardto.getString("modulename"));
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setRemark("编辑表单数据");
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
        }
        return biz;
    }

    /**
     * 校验字段名仅由标识符字符组成
     */
    private static void checkColumnName(String name) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                throw new IllegalArgumentException("Invalid column name: " + name);
            }
        }
    }
}
