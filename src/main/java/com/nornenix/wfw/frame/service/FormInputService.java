/*
 * Stores form entries as rows in the table named by the form-type configuration, then registers
 * them with the scan, tools, form and archive services. Each public entry point first joins the
 * configured barcode columns of the submitted map into one barcode. It then builds a native insert
 * or update statement whose columns are exactly the map's keys, so every key put into param before
 * that point becomes a column. Forms whose isConfirmArchive is "0" are written both by a direct
 * repository call and through getProxy() into saveOrUpdateBussDataToArct, which carries the
 * "siitarct" data source; other forms are written only through the latter. Once the write reports
 * more than zero rows, match tasks, a relation record, a scan task and a barcode-plus-history bill
 * are sent as the form settings require. Validation failures before the write come back as an
 * error code on the returned BizOutput, while failed scan-task and bill calls after the write
 * raise a RuntimeException.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.TbMatchTaskRepository;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.po.TbMatchTaskPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless apart from its injected collaborators, so one Spring bean serves every request; the
 * current user is read per call from UserTools.
 */
@Service
public class FormInputService {

    /**
     * Runs native SQL with named parameters taken from a map, returning the affected row count
     * that every write path here uses to decide whether follow-up work runs.
     */
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    /**
     * Receives the scan tasks created when a form has sendwebscan set to "1".
     */
    @Autowired
    private SiitScanClient siitScanClient;

    /**
     * Looks up existing barcodes and registers new barcode and history records through
     * saveNewBill.
     */
    @Autowired
    private SiitToolsClient siitToolsClient;

    /**
     * Supplies the per-form match-rule and relation-table settings that are read after a
     * successful insert.
     */
    @Autowired
    private FrameSiitFormClient formClient;

    /**
     * Persists the match tasks built by createTaskList in one saveAll call.
     */
    @Autowired
    private TbMatchTaskRepository tbMatchTaskRepository;

    /**
     * Receives the image-archive tasks queued for forms with full-text search enabled.
     */
    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;

    /**
     * Inserts a new form entry and fans it out to the other services; param is the column map for
     * the row and is modified in place, formtypeinfo is the form configuration, and branchid is
     * passed only to the scan task.
     */
    public BizOutput saveFormInputInfo(Map<String, Object> param, JSONObject formtypeinfo, String branchid) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();
        // Without a configured barcodecol the barcode is the value under key "tabuuid"; with
        // "BRANCHCODE;SEQNO" and values "B01" and "0015" the barcode becomes "B010015".
        String bkey = formtypeinfo.getString("barcodecol");
        if (Convert.isNullOrEmpty(bkey)) {
            bkey = "tabuuid";
        }
        String bvalue = "";
        // String.split drops trailing empty strings, so "A;B;" yields two keys, while an inner
        // ";;" yields an empty key that is looked up like any other.
        String[] strs = bkey.split(";");
        if (strs != null && strs.length > 0) {
            for (int i = 0; i < strs.length; i++) {
                String onevalue = Convert.toReadStr(param.get(strs[i]));
                // Any empty part aborts with FRAME_00071 naming that key, before any lookup or
                // write takes place.
                if (Convert.isNullOrEmpty(onevalue) && Convert.isNullOrEmpty(onevalue)) {
                    biz.setErrorCode("FRAME_00071");
                    biz.setErrorMessage("配置的条码字段对应值为空！[" + strs[i] + "]");
                    return biz;
                }

                bvalue += onevalue;
            }
        }

        //检查条码是否已经存在
        BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
        // A failed lookup is passed back unchanged; a lookup that returns any data means the
        // barcode is taken, and the method rejects it with FRAME_00072.
        if (!oldBarcodeBiz.isStatus()) {
            biz.setErrorCode(oldBarcodeBiz.getErrorCode());
            biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
            return biz;
        }
        if (oldBarcodeBiz.getData() != null) {
            biz.setErrorCode("FRAME_00072");
            biz.setErrorMessage("存在相同条码[" + bvalue + "]");
            return biz;
        }

        // A form configured as either a book or a box marks the row as a package; all other forms
        // are stored with "0".
        if ("1".equals(formtypeinfo.getString("isBook")) || "1".equals(formtypeinfo.getString("isBox"))) {
            param.put("IS_PACKAGE", "1");
        } else {
            param.put("IS_PACKAGE", "0");
        }
        // Only an explicit "0" turns scanning off; a missing or any other webscan value stores
        // "1".
        if ("0".equals(formtypeinfo.getString("webscan"))) {
            //不需要扫描
            param.put("IS_NEED_SCAN", "0");
        } else {
            param.put("IS_NEED_SCAN", "1");
        }
        // The form setting and the column are inverted: a form with no review step ("0") stores
        // the row as already confirmed ("1") and stamps the archive time now.
        if ("0".equals(formtypeinfo.getString("isConfirmArchive"))) {
            //不需要复核
            param.put("IS_CONFIRM_ARCHIVE", "1");
            param.put("ARCHIVE_TIME", new Date());
        } else {
            //需要复核
            param.put("IS_CONFIRM_ARCHIVE", "0");
        }
        // Audit columns come from the logged-in user and replace any values the caller put under
        // the same keys.
        param.put("CREATENAME", user.getName());
        param.put("CREATEACCOUNT", user.getUsername());
        param.put("LAST_UPDATE_TIME", new Date());
        param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
        param.put("LAST_UPDATE_BY_NAME", user.getName());

        // Each counter defaults to 0 only when its key is absent; a key present with a null value
        // is left as is.
        if (!param.containsKey("UPLOAD_PDF_COUNT")) {
            param.put("UPLOAD_PDF_COUNT", 0);
        }
        if (!param.containsKey("UPLOAD_FILE_COUNT")) {
            param.put("UPLOAD_FILE_COUNT", 0);
        }
        if (!param.containsKey("FILE_PAGE")) {
            param.put("FILE_PAGE", 0);
        }
        if (!param.containsKey("INPUT_PAPER_COUNT")) {
            param.put("INPUT_PAPER_COUNT", 0);
        }
        if (!param.containsKey("SCAN_IMAGE_COUNT")) {
            param.put("SCAN_IMAGE_COUNT", 0);
        }
        // Computed after the defaults above so both addends exist; with UPLOAD_FILE_COUNT 3 and no
        // SCAN_IMAGE_COUNT, IMAGECOUNT becomes 3 + 0 = 3.
        if (!param.containsKey("IMAGECOUNT")) {
            param.put("IMAGECOUNT", Convert.toInteger(param.get("UPLOAD_FILE_COUNT")) + Convert.toInteger(param.get("SCAN_IMAGE_COUNT")));
        }

        LocalDateTime currentDateTime = LocalDateTime.now();
        // A SAVE_PERIOD key in the request wins even when its value is empty; only when the key is
        // absent does the form's savePeriod apply.
        String savePeriod = param.containsKey("SAVE_PERIOD") ? Convert.toReadStr(param.get("SAVE_PERIOD")) : formtypeinfo.getString("savePeriod");
        // "Y" stores an explicit null DUETIME, which still adds the column to the insert; any
        // period other than Y, D10 or D30 leaves DUETIME as the caller sent it, or absent.
        if ("Y".equals(savePeriod)) {
            param.put("DUETIME", null);
        } else if ("D10".equals(savePeriod)) {
            // 在当前时间基础上添加10年
            param.put("DUETIME", currentDateTime.plusYears(10));
        } else if ("D30".equals(savePeriod)) {
            // 在当前时间基础上添加30年
            param.put("DUETIME", currentDateTime.plusYears(30));
        }
        String tabname = formtypeinfo.getString("tablename");
        StringBuffer colnames = new StringBuffer();
        StringBuffer values = new StringBuffer();
        // Every key in param becomes a column and a named parameter; keys TABUUID and NAME give
        // "insert into T (TABUUID,NAME)  values (:TABUUID,:NAME)". The keys added above guarantee
        // param is non-empty, so substring(1) always has a leading comma to remove.
        for (String key : param.keySet()) {
            colnames.append("," + key);
            values.append(",:" + key);
        }
        String exesql = "insert into " + tabname + " (" + colnames.toString().substring(1) + ")  values (" + values.toString().substring(1) + ")";
        int count = 0;
        // Forms without review are written twice with the same statement and map, first by the
        // repository directly and then through the proxied method bound to the "siitarct" data
        // source.
        if ("0".equals(formtypeinfo.getString("isConfirmArchive"))) {
            count = baseNativeSqlRepository.executeSql(exesql, param);
            // Overwrites the first count, so the follow-up steps depend only on the "siitarct"
            // write.
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
            // 如果表单支持全文检索，需要同步信息到camsservice
            if ("1".equals(formtypeinfo.getString("isFullTextSearch")) || "2".equals(formtypeinfo.getString("isFullTextSearch"))) {
                // Queues an archive-search task only for forms whose isFullTextSearch is "1" or
                // "2"; the image id is left empty because the task refers to the whole entry.
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(param.get("TABUUID")));
                imageArchiveTaskDTO.setFormUuid(formtypeinfo.getString("tabuuid"));
                imageArchiveTaskDTO.setImageUuid("");
                // Only partitionModel "2" uses the month as the file period; "1", missing or any
                // other value uses the year.
                if ("2".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAMONTH")));
                } else if ("1".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                } else {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }

                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(user.getUsername());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param.get("BRANCHCODE")));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param.get("BRANCHNAME")));
                BizOutput taskbiz = siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
                // A rejected archive task throws after the row has been written, unlike the
                // earlier checks, which return before any write.
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                    throw new RuntimeException(taskbiz.getErrorMessage());
                }
            }
        } else {
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
        }
        // A zero count skips every remaining step and returns biz without an error code.
        if (count > 0) {

            //查询是否存在匹配任务
            BizOutput bizOutput = formClient.queryformmatchByformuuid(formtypeinfo.getString("tabuuid"));
            if (bizOutput.isStatus() && bizOutput.getData() != null) {
                // Serialising and reparsing turns whatever object the client returned into a
                // JSONObject so its fields can be read by name.
                JSONObject task = JSONObject.parseObject(JSONObject.toJSONString(bizOutput.getData()));
                // The two comma lists are paired by position, so matchFormTypeUuid must have at
                // least as many entries as matchShowValue.
                String[] matchShowValues = task.getString("matchShowValue").split(",");

                String[] matchFormTypeUuids = task.getString("matchFormTypeUuid").split(",");
                // With matchShowValue "A,B" and matchFormTypeUuid "u1,u2", two tasks are built,
                // one for (A, u1) and one for (B, u2).
                List<TbMatchTaskPO> taskList = createTaskList(task, matchShowValues, matchFormTypeUuids, bvalue, param);
                tbMatchTaskRepository.saveAll(taskList);
            }


            //查询关联表单是否支持生成父子关系
            BizOutput relationFormBiz = formClient.queryRelationTableToChile(formtypeinfo.getString("tabuuid"));
            // When the form has a relation table configured, records the new entry for later
            // parent-child linking, with IS_SYN "0" and the entry's DATAMONTH as its file period.
            if (relationFormBiz.isStatus() && relationFormBiz.getData() != null) {
                StringBuffer relationSql = new StringBuffer();
                relationSql.append("INSERT INTO TB_SYN_BUSS_RELATION_INFO(TABUUID, BUSS_ID, TABLE_ID, FILE_PERIOD, CREATE_BY, CREATE_TIME, IS_SYN) ");
                relationSql.append("VALUES (:TABUUID, :BUSS_ID, :TABLE_ID, :FILE_PERIOD, :CREATE_BY, :CREATE_TIME, :IS_SYN)");
                Map<String, Object> reParamMap = new HashMap<>();
                reParamMap.put("TABUUID", Convert.getUUID());
                reParamMap.put("BUSS_ID", Convert.toReadStr(param.get("TABUUID")));
                reParamMap.put("TABLE_ID", formtypeinfo.getString("tabuuid"));
                reParamMap.put("FILE_PERIOD", Convert.toReadStr(param.get("DATAMONTH")));
                reParamMap.put("CREATE_BY", user.getUsername());
                reParamMap.put("CREATE_TIME", new Date());
                reParamMap.put("IS_SYN", "0");
                // Runs through the repository directly, not through saveOrUpdateBussDataToArct,
                // and its row count is not checked.
                baseNativeSqlRepository.executeSql(relationSql.toString(), reParamMap);
            }


            String sendwebscan = formtypeinfo.getString("sendwebscan");
            // Only sendwebscan "1" creates a scan task; scantype "0" and tasktype "1" are fixed
            // for every task created here.
            if ("1".equals(sendwebscan)) {


                //需要发送扫描任务
                ScanTaskDTO sm = new ScanTaskDTO();
                sm.setBarcode(bvalue);
                sm.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
                sm.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
                sm.setBranchcode(Convert.toReadStr(param.get("BRANCHCODE")));
                sm.setBranchuuid(branchid);
                sm.setFormcode(formtypeinfo.getString("typecode"));
                sm.setFormuuid(formtypeinfo.getString("tabuuid"));
                sm.setModulename(formtypeinfo.getString("module"));
                sm.setScantype("0");
                sm.setTasktype("1");
                sm.setUseraccount(user.getUsername());
                BizOutput taskbiz = siitScanClient.saveTask(sm);
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                    throw new RuntimeException(taskbiz.getErrorMessage());
                }
            }
            //发送条码登记信息和历史记录信息
            PublicBarcodeDTO bardto = new PublicBarcodeDTO();
            // The barcode record takes its form type and module from the form configuration, and
            // the history entry below copies them from it.
            bardto.setBarcode(bvalue);
            bardto.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            bardto.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            bardto.setFormtypeuuid(formtypeinfo.getString("tabuuid"));
            bardto.setModulename(formtypeinfo.getString("module"));

            // Each history entry gets a fresh id and the CreateDA node from
            // PublicHistoryflowDTO.NodeCodes, marking the creation of the entry.
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(bvalue);
            history.setCompanycode("0");
            history.setCreatetime(new Date());
            history.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            history.setFormtypeuuid(bardto.getFormtypeuuid());
            history.setModulename(bardto.getModulename());
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setRemark("创建表单数据");
            history.setTabuuid(Convert.getUUID());
            // saveNewBill expects one object holding a "publicbarcodes" array and a "historys"
            // array; each DTO goes through a JSON round trip so it is added as a JSONObject.
            JSONObject p = new JSONObject();
            JSONArray m = new JSONArray();
            m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
            p.put("publicbarcodes", m);
            JSONArray z = new JSONArray();
            z.add(JSONObject.parseObject(JSON.toJSONString(history)));
            p.put("historys", z);
            BizOutput list = siitToolsClient.saveNewBill(p);
            // A rejected bill throws after the row, match tasks and scan task have already been
            // sent.
            if (!list.isStatus()) {
                biz.setErrorMessage(list.getErrorMessage());
                biz.setErrorCode(list.getErrorCode());
                throw new RuntimeException(list.getErrorMessage());
            }
        }
        return biz;
    }

    /**
     * Builds one unsaved match task per show value, pairing entry i of matchShowValues with entry
     * i of matchFormTypeUuids; every task gets a fresh id, the entry's barcode, id, year, month
     * and branch, and starts with status "0" and count "0". The loop runs over matchShowValues, so
     * a shorter matchFormTypeUuids array raises ArrayIndexOutOfBoundsException.
     */
    private List<TbMatchTaskPO> createTaskList(JSONObject task, String[] matchShowValues, String[] matchFormTypeUuids, String bvalue, Map<String, Object> param) {
        List<TbMatchTaskPO> taskList = new ArrayList<>();
        for (int i = 0; i < matchShowValues.length; i++) {
            String matchShowValue = matchShowValues[i];
            String matchformtypeuuid = matchFormTypeUuids[i];
            TbMatchTaskPO tbMatchTaskPO = new TbMatchTaskPO();
            String uuid = Convert.getUUID();
            tbMatchTaskPO.setTabuuid(uuid);
            tbMatchTaskPO.setBarcode(bvalue);
            tbMatchTaskPO.setBussuuid(Convert.toReadStr(param.get("TABUUID")));
            tbMatchTaskPO.setShowvalue(task.getString("showValue"));
            tbMatchTaskPO.setMatchrulename(task.getString("matchruleName"));
            tbMatchTaskPO.setMatchuuid(task.getString("tabUuid"));
            tbMatchTaskPO.setFormtypeuuid(task.getString("formtypeUuid"));
            tbMatchTaskPO.setMatchformtypeuuid(matchformtypeuuid);
            tbMatchTaskPO.setMatchshowvalue(matchShowValue);
            tbMatchTaskPO.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            tbMatchTaskPO.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            tbMatchTaskPO.setBranchcode(Convert.toReadStr(param.get("BRANCHCODE")));
            tbMatchTaskPO.setBranchname(Convert.toReadStr(param.get("BRANCHNAME")));
            tbMatchTaskPO.setMatchstatus("0");
            tbMatchTaskPO.setMatchcount("0");
            tbMatchTaskPO.setCreatetime(new Date());
            taskList.add(tbMatchTaskPO);
        }
        return taskList;
    }

    /**
     * Same task layout as the paired builder, but every task receives the full matchFormTypeUuid
     * string from the rule rather than one element of a split list.
     */
    private List<TbMatchTaskPO> createTaskList(JSONObject task, String[] matchShowValues, String bvalue, Map<String, Object> param) {
        List<TbMatchTaskPO> taskList = new ArrayList<>();
        for (String matchShowValue : matchShowValues) {
            TbMatchTaskPO tbMatchTaskPO = new TbMatchTaskPO();
            String uuid = Convert.getUUID();
            tbMatchTaskPO.setTabuuid(uuid);
            tbMatchTaskPO.setBarcode(bvalue);
            tbMatchTaskPO.setBussuuid(Convert.toReadStr(param.get("TABUUID")));
            tbMatchTaskPO.setShowvalue(task.getString("showValue"));
            tbMatchTaskPO.setMatchrulename(task.getString("matchruleName"));
            tbMatchTaskPO.setMatchuuid(task.getString("tabUuid"));
            tbMatchTaskPO.setFormtypeuuid(task.getString("formtypeUuid"));
            tbMatchTaskPO.setMatchformtypeuuid(task.getString("matchFormTypeUuid"));
            tbMatchTaskPO.setMatchshowvalue(matchShowValue);
            tbMatchTaskPO.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            tbMatchTaskPO.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            tbMatchTaskPO.setBranchcode(Convert.toReadStr(param.get("BRANCHCODE")));
            tbMatchTaskPO.setBranchname(Convert.toReadStr(param.get("BRANCHNAME")));
            tbMatchTaskPO.setMatchstatus("0");
            tbMatchTaskPO.setMatchcount("0");
            tbMatchTaskPO.setCreatetime(new Date());
            taskList.add(tbMatchTaskPO);
        }
        return taskList;
    }

    private FormInputService getProxy() {
        return SpringContextUtils.getApplication().getBean(this.getClass());
    }


    /**
     * Executes the given statement under the "siitarct" data source and returns its row count; it
     * must be called through getProxy(), not directly from inside this class, for that routing to
     * take effect.
     */
    @DataSource("siitarct")
    public int saveOrUpdateBussDataToArct(String exesql, Map<String, Object> param) throws Exception {
        return baseNativeSqlRepository.executeSql(exesql, param);
    }


    /**
     * Updates an existing entry matched on TABUUID and adds an edit entry to its barcode history;
     * param must contain TABUUID, and the barcode must already be registered or the method throws
     * after the update has run.
     */
    public BizOutput updateFormInputInfo(Map<String, Object> param, JSONObject formtypeinfo, String branchid) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();
        String bkey = formtypeinfo.getString("barcodecol");
        if (Convert.isNullOrEmpty(bkey)) {
            bkey = "tabuuid";
        }
        String bvalue = "";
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
        // Only the last-update audit columns are refreshed; creation columns and counters change
        // only if the caller sends them.
        param.put("LAST_UPDATE_TIME", new Date());
        param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
        param.put("LAST_UPDATE_BY_NAME", user.getName());


        String tabname = formtypeinfo.getString("tablename");
        StringBuffer colnames = new StringBuffer();
        // Every key becomes "KEY = :KEY", so keys TABUUID and NAME give "update T set  TABUUID =
        // :TABUUID,NAME = :NAME where TABUUID = :TABUUID", with TABUUID both set and matched. The
        // three audit keys guarantee the list is never empty.
        for (String key : param.keySet()) {
            colnames.append("," + key + " = :" + key);
        }
        String exesql = "update " + tabname + " set  " + colnames.toString().substring(1) + " where TABUUID = :TABUUID";
        int count = 0;
        // For forms without review the order is the reverse of the insert paths: the "siitarct"
        // write comes first, and the count kept is from the direct repository call.
        if ("0".equals(formtypeinfo.getString("isConfirmArchive"))) {
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
            count = baseNativeSqlRepository.executeSql(exesql, param);
            // 如果表单支持全文检索，需要同步信息到camsservice
            if ("1".equals(formtypeinfo.getString("isFullTextSearch")) || "2".equals(formtypeinfo.getString("isFullTextSearch"))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(param.get("TABUUID")));
                imageArchiveTaskDTO.setFormUuid(formtypeinfo.getString("tabuuid"));
                imageArchiveTaskDTO.setImageUuid("");
                if ("2".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAMONTH")));
                } else if ("1".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                } else {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }
                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(user.getUsername());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param.get("BRANCHCODE")));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param.get("BRANCHNAME")));
                // The archive task is queued for every full-text form update, whether or not the
                // entry already had one.
                siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
            }
        } else {
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
        }


        // The barcode is checked only after a successful update, so a failed lookup or an unknown
        // barcode throws with the row already changed.
        if (count > 0) {
            //发送条码登记信息和历史记录信息
            BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
            if (!oldBarcodeBiz.isStatus()) {
                biz.setErrorCode(oldBarcodeBiz.getErrorCode());
                biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
                throw new RuntimeException(oldBarcodeBiz.getErrorMessage());
            }
            if (oldBarcodeBiz.getData() == null) {
                throw new RuntimeException("条码不存在[" + bvalue + "]");
            }
            // The stored barcode record is sent back unchanged alongside the new history entry
            // instead of being rebuilt from formtypeinfo.
            JSONObject bardto = JSONObject.parseObject(JSON.toJSONString(oldBarcodeBiz.getData()));

            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(bvalue);
            history.setCompanycode("0");
            history.setCreatetime(new Date());
            history.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            // Form type and module come from the stored barcode record, so the history follows the
            // form the barcode was registered under.
            history.setFormtypeuuid(bardto.getString("formtypeuuid"));
            history.setModulename(bardto.getString("modulename"));
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            // The node stays CreateDA; only the remark tells the edit apart from a creation.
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
     * Inserts a copied entry with the same barcode check, duplicate rejection and fan-out as
     * saveFormInputInfo. It adds none of the package, scan, review, audit or counter columns and
     * writes no relation record, so param must already carry whatever columns the table needs.
     */
    public BizOutput saveCopyEntryInfo(Map<String, Object> param, JSONObject formtypeinfo, String branchid) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();
        String bkey = formtypeinfo.getString("barcodecol");
        if (Convert.isNullOrEmpty(bkey)) {
            bkey = "tabuuid";
        }
        String bvalue = "";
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

        //检查条码是否已经存在
        BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
        if (!oldBarcodeBiz.isStatus()) {
            biz.setErrorCode(oldBarcodeBiz.getErrorCode());
            biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
            return biz;
        }
        if (oldBarcodeBiz.getData() != null) {
            biz.setErrorCode("FRAME_00072");
            biz.setErrorMessage("存在相同条码[" + bvalue + "]");
            return biz;
        }

        LocalDateTime currentDateTime = LocalDateTime.now();
        // Same due-time rules as a new entry: a SAVE_PERIOD key in param wins, Y clears DUETIME,
        // D10 and D30 add ten or thirty years to now.
        String savePeriod = param.containsKey("SAVE_PERIOD") ? Convert.toReadStr(param.get("SAVE_PERIOD")) : formtypeinfo.getString("savePeriod");
        if ("Y".equals(savePeriod)) {
            param.put("DUETIME", null);
        } else if ("D10".equals(savePeriod)) {
            // 在当前时间基础上添加10年
            param.put("DUETIME", currentDateTime.plusYears(10));
        } else if ("D30".equals(savePeriod)) {
            // 在当前时间基础上添加30年
            param.put("DUETIME", currentDateTime.plusYears(30));
        }
        String tabname = formtypeinfo.getString("tablename");
        StringBuffer colnames = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (String key : param.keySet()) {
            colnames.append("," + key);
            values.append(",:" + key);
        }
        // The column list is exactly the caller's keys plus any DUETIME added above; param must
        // hold at least one key, or substring(1) fails on the empty buffer.
        String exesql = "insert into " + tabname + " (" + colnames.toString().substring(1) + ")  values (" + values.toString().substring(1) + ")";
        int count = 0;
        // Forms without review are written both directly and to "siitarct", and the second count
        // is the one kept.
        if ("0".equals(formtypeinfo.getString("isConfirmArchive"))) {
            count = baseNativeSqlRepository.executeSql(exesql, param);
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);

            // 如果表单支持全文检索，需要同步信息到camsservice
            if ("1".equals(formtypeinfo.getString("isFullTextSearch")) || "2".equals(formtypeinfo.getString("isFullTextSearch"))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(param.get("TABUUID")));
                imageArchiveTaskDTO.setFormUuid(formtypeinfo.getString("tabuuid"));
                imageArchiveTaskDTO.setImageUuid("");
                if ("2".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAMONTH")));
                } else if ("1".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                } else {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }

                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(user.getUsername());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param.get("BRANCHCODE")));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param.get("BRANCHNAME")));
                BizOutput taskbiz = siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                    throw new RuntimeException(taskbiz.getErrorMessage());
                }
            }

        } else {
            count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
        }
        // Match tasks, scan task and bill follow the same steps and failure handling as a new
        // entry, with no relation-table record.
        if (count > 0) {
            //查询是否存在匹配任务
            BizOutput bizOutput = formClient.queryformmatchByformuuid(formtypeinfo.getString("tabuuid"));
            if (bizOutput.isStatus() && bizOutput.getData() != null) {
                JSONObject task = JSONObject.parseObject(JSONObject.toJSONString(bizOutput.getData()));
                String[] matchShowValues = task.getString("matchShowValue").split(",");

                String[] matchFormTypeUuids = task.getString("matchFormTypeUuid").split(",");
                List<TbMatchTaskPO> taskList = createTaskList(task, matchShowValues, matchFormTypeUuids, bvalue, param);
                tbMatchTaskRepository.saveAll(taskList);
            }
            String sendwebscan = formtypeinfo.getString("sendwebscan");
            if ("1".equals(sendwebscan)) {
                //需要发送扫描任务
                ScanTaskDTO sm = new ScanTaskDTO();
                sm.setBarcode(bvalue);
                sm.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
                sm.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
                sm.setBranchcode(Convert.toReadStr(param.get("BRANCHCODE")));
                sm.setBranchuuid(branchid);
                sm.setFormcode(formtypeinfo.getString("typecode"));
                sm.setFormuuid(formtypeinfo.getString("tabuuid"));
                sm.setModulename(formtypeinfo.getString("module"));
                sm.setScantype("0");
                sm.setTasktype("1");
                sm.setUseraccount(user.getUsername());
                BizOutput taskbiz = siitScanClient.saveTask(sm);
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                    throw new RuntimeException(taskbiz.getErrorMessage());
                }
            }
            //发送条码登记信息和历史记录信息
            PublicBarcodeDTO bardto = new PublicBarcodeDTO();
            bardto.setBarcode(bvalue);
            bardto.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            bardto.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            bardto.setFormtypeuuid(formtypeinfo.getString("tabuuid"));
            bardto.setModulename(formtypeinfo.getString("module"));

            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(bvalue);
            history.setCompanycode("0");
            history.setCreatetime(new Date());
            // The history month here is the current month formatted as yyyyMM, not the entry's
            // DATAMONTH, while the year still comes from param.
            history.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
            history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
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
                biz.setErrorMessage(list.getErrorMessage());
                biz.setErrorCode(list.getErrorCode());
                throw new RuntimeException(list.getErrorMessage());
            }
        }
        return biz;
    }
}
