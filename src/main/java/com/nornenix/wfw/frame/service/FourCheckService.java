/*
 * Runs rule-coded checks (GD-x-y) on an archive record or on an uploaded file. Each failure is
 * stored as a FourCheckDetailPO row, and a pass/fail status for each rule goes on one row of
 * arct_check_data_task. A record check first inserts the task row and marks a fixed list of rules
 * as passed. It then compares the input map with the column metadata and allowed-value lists
 * fetched through FrameSiitFormClient, and writes the collected status map back in one UPDATE.
 * Status "1" means passed and "2" failed, and the returned BizOutput fails with a joined message
 * when any rule ends as "2". File checks attach to an existing task, given by id or found by
 * barcode, and calls between methods go through getProxy() so their @DataSource("siitarct")
 * routing applies.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.po.FourCheckDetailPO;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.FileTypeUtil;
import com.nornenix.wfw.frame.utils.SIITDBType;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

/**
 * 四性检测
 */
@Service
public class FourCheckService {

    /**
     * Rule codes written as "1" on every record check task right after it is created; none of
     * these codes is among the rules the record checks evaluate, so they always read as passed.
     */
    private static final String[] defaultSuccess = {"GD-2-8", "GD-2-7", "GD-3-4", "GD-1-13", "GD-1-12", "GD-1-14", "GD-2-1", "GD-2-11", "GD-2-9"};
    /**
     * Rule codes marked "1" when a file is checked; GD-3-4 is also in defaultSuccess, so both
     * record and file runs set it, and none of these overlap the file rules that can fail.
     */
    private static final String[] fileDefaultSuccess = {"GD-1-11", "GD-2-6", "GD-2-2", "GD-3-6", "GD-3-4", "GD-3-3", "GD-4-3", "GD-4-4", "GD-3-8"};

    /**
     * Supplies the allowed-value lists and the column metadata that drive every record check.
     */
    @Resource
    private FrameSiitFormClient frameSiitFormClient;
    /**
     * Stores each failure detail as soon as it is found through saveAndFlush, and runs the native
     * SQL that creates, updates and reads task rows.
     */
    @Resource
    private BaseNativeSqlRepository baseNativeSqlRepository;
    /**
     * Read only for CA_CHECK_PATH, which is passed as the first argument to the signature-check
     * tools.
     */
    @Resource
    private ConfigUtils configUtils;

    // 判断字符串是否包含双字节字符
    public static boolean containsSpecialChars(String str) {
        // Null or empty input is never flagged.
        if (Convert.isNullOrEmpty(str)) {
            return false;
        }
        byte[] bs = str.getBytes(StandardCharsets.UTF_8);
        // utf-8编码的中文占3个字符
        if (bs[0] <= 176 && bs[0] >= 247) {
            return false;
        }
        // 英文占1个字符
        if (bs.length <= 1) {
            // A one-byte encoding, such as a single ASCII letter, returns here, before bs[1] would
            // be read past the end of the array.
            return false;
        }
        if (bs[1] > 161 || bs[1] < 254) {
            return false;
        }
        return true;
    }

    public static void main(String[] args) {
        List<String> enumList = new ArrayList<>();
        enumList.add("1");
        enumList.add("2");
        enumList.add("3");
        Map<String, Object> aa = new HashMap<>();
        aa.put("1", "1");
        aa.put("2", "2");
        System.out.println(enumList.contains(Convert.toReadStr(aa.get("1"))));
    }

    /**
     * Runs the record checks for a book record keyed by BOOK_CODE. Value lists and columns come
     * from the book endpoints, and uniqueness is checked against TB_BOOK_INFO. There is no
     * retention-period rule, and success returns no task id.
     */
    @DataSource("siitarct")
    public BizOutput saveBookFourCheckInfo(Map<String, Object> inputval,
                                    JSONObject forminfo, String sourcekey,
                                           String bookformuuid) throws Exception {

        // Unless the form opts in with isFourCheck "1", no task row is created and success is
        // returned at once.
        if (!"1".equals(forminfo.getString("isFourCheck"))){
            return BizOutput.success();
        }
        // Maps each evaluated rule code to "1" (passed) or "2" (failed); each entry later becomes
        // one column assignment in updateFourCheckTaskStatus.
        Map<String, String> resultMap = new HashMap<>();
        // Collects checknumber/xmlcolumn pairs in the order failures are found; they are turned
        // into the error message only when some rule ends as "2".
        JSONArray errorArray = new JSONArray();

        // All eleven evaluated rules start as passed, so a rule flips to "2" only when a failing
        // case is found; GD-3-2 and GD-3-1 are never changed below and always end as "1".
        resultMap.put("GD-3-2", "1");
        resultMap.put("GD-3-1", "1");
        resultMap.put("GD-2-3", "1");
        resultMap.put("GD-1-5", "1");
        resultMap.put("GD-1-4", "1");
        resultMap.put("GD-1-7", "1");
        resultMap.put("GD-1-8", "1");
        resultMap.put("GD-1-3", "1");
        resultMap.put("GD-2-4", "1");
        resultMap.put("GD-1-2", "1");
        resultMap.put("GD-1-6", "1");

        // 创建检测任务
        String taskUuid = getProxy().saveBookFourCheckTask(inputval, forminfo, "0");
        // 添加成功检测项
        getProxy().updateDefaultSuccess(taskUuid, defaultSuccess);

        //获取可选择列表
        Map<String, List<String>> enumMap = new HashMap<>();
        // Each returned entry pairs a columnuuid with one allowed saveval; grouping turns entries
        // (c1,"A"), (c1,"B"), (c2,"X") into c1→[A,B] and c2→[X].
        BizOutput columnEnum = frameSiitFormClient.queryBookByViewSourceKey(sourcekey);
        if (columnEnum.isStatus() && columnEnum.getData() != null) {
            // Round-tripping through JSON text turns whatever the client returned into a
            // JSONArray; a failed call or null data leaves enumMap empty, which switches off the
            // value-range check.
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(columnEnum.getData()));
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject columnValObject = jsonArray.getJSONObject(i);
                    String culumnuuid = Convert.toReadStr(columnValObject.get("columnuuid"));
                    // The first entry for a column creates its list and later entries append to
                    // it, keeping the order the client returned.
                    if (enumMap.containsKey(culumnuuid)) {
                        List<String> enumList = enumMap.get(culumnuuid);
                        enumList.add(Convert.toReadStr(columnValObject.get("saveval")));
                    } else {
                        List<String> enumList = new ArrayList<>();
                        enumList.add(Convert.toReadStr(columnValObject.get("saveval")));
                        enumMap.put(culumnuuid, enumList);
                    }
                }
            }
        }

        // Reused as a holder only; every failure builds a fresh instance, so rows already saved
        // are not touched again.
        FourCheckDetailPO detailPO = null;
        // Subject of the duplicate message; for books it is just the book code.
        StringBuffer flag = new StringBuffer(Convert.toReadStr(inputval.get("BOOK_CODE")));
        // Column name → metadata array, filled during the metadata scan and read by the
        // input-value loop; a repeated column name keeps its last entry.
        Map<String, Object[]> formtypecolumnMap = new HashMap<>();

        // 获取当前表的字段
        BizOutput allColumnBiz = frameSiitFormClient.queryBookColumnListByInput(bookformuuid, sourcekey);
        // A failed metadata call leaves formtypecolumnMap empty, which skips every per-value check
        // in the later loop, and also skips GD-2-3 and the value-range check.
        if (allColumnBiz.isStatus() && allColumnBiz.getData() != null) {
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(allColumnBiz.getData()));
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject formtypeObject = jsonArray.getJSONObject(i);
                    // Packs one column's metadata by index: 0 name, 1 maximum length, 2 "Y" when
                    // empty is allowed, else "N", 3 display tip, 4 data type, 5 remark, 6 unique
                    // flag. The input loop reads indexes 1 to 4.
                    Object[] childmap = new Object[7];
                    childmap[0] = formtypeObject.get("columnname");
                    childmap[1] = formtypeObject.get("collength");
                    // Only isNull "0" allows empty values; any other value, including a missing
                    // one, makes the column required ("N").
                    childmap[2] = "0".equals(formtypeObject.get("isNull")) ? "Y" : "N";
                    childmap[3] = formtypeObject.get("columntip");
                    childmap[4] = formtypeObject.get("datatype");
                    childmap[5] = formtypeObject.get("remark");
                    childmap[6] = formtypeObject.get("isUniqueCheck");
                    formtypecolumnMap.put(Convert.toReadStr(formtypeObject.get("columnname")), childmap);
                    // GD-2-3 检测项
                    if ("1".equals(formtypeObject.get("isNull")) && !inputval.containsKey(childmap[0])) {
                        // Several missing columns each add their own detail row and error entry,
                        // while the GD-2-3 status simply stays "2".
                        detailPO = new FourCheckDetailPO();
                        detailPO.setTabuuid(Convert.getUUID());
                        detailPO.setChecktaskuuid(taskUuid);
                        detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                        detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "为空");
                        detailPO.setCreatetime(new Date());
                        detailPO.setChecknumber("GD-2-3");
                        baseNativeSqlRepository.saveAndFlush(detailPO);
                        resultMap.put("GD-2-3", "2");
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("checknumber", "GD-2-3");
                        errorObject.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "为空");
                        errorArray.add(errorObject);
                    }
                    // GD-1-5 检测项
                    if (enumMap.containsKey(Convert.toReadStr(formtypeObject.get("tabuuid")))) {
                        List<String> enumList = enumMap.get(Convert.toReadStr(formtypeObject.get("tabuuid")));
                        // A value fails when it is not in the list, except that an empty value in
                        // a column whose isNull is "0" is accepted; with list [A,B], "C" fails,
                        // and "" in such a column passes.
                        if (!enumList.contains(Convert.toReadStr(inputval.get(childmap[0]))) &&
                                !("0".equals(formtypeObject.get("isNull")) &&
                                        Convert.isNullOrEmpty(inputval.get(childmap[0])))) {
                            // One out-of-range value is recorded twice, under GD-1-4 and GD-1-5,
                            // each row holding the offending value in xmlcolumn1 and the
                            // comma-joined allowed list in xmlcolumn2.
                            detailPO = new FourCheckDetailPO();
                            detailPO.setTabuuid(Convert.getUUID());
                            detailPO.setChecktaskuuid(taskUuid);
                            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                            detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内");
                            detailPO.setXmlcolumn1(Convert.toReadStr(inputval.get(childmap[0])));
                            detailPO.setXmlcolumn2(String.join(", ", enumList));
                            detailPO.setCreatetime(new Date());
                            detailPO.setChecknumber("GD-1-4");
                            baseNativeSqlRepository.saveAndFlush(detailPO);

                            detailPO = new FourCheckDetailPO();
                            detailPO.setTabuuid(Convert.getUUID());
                            detailPO.setChecktaskuuid(taskUuid);
                            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                            detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内");
                            detailPO.setXmlcolumn1(Convert.toReadStr(inputval.get(childmap[0])));
                            detailPO.setXmlcolumn2(String.join(", ", enumList));
                            detailPO.setCreatetime(new Date());
                            detailPO.setChecknumber("GD-1-5");
                            baseNativeSqlRepository.saveAndFlush(detailPO);
                            JSONObject errorObject = new JSONObject();
                            errorObject.put("checknumber", "GD-1-5");
                            errorObject.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内[" + String.join(", ", enumList) + "]");
                            errorArray.add(errorObject);

                            JSONObject errorObject2 = new JSONObject();
                            errorObject2.put("checknumber", "GD-1-4");
                            errorObject2.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内[" + String.join(", ", enumList) + "]");
                            errorArray.add(errorObject2);
                            resultMap.put("GD-1-5", "2");
                            resultMap.put("GD-1-4", "2");
                        }
                    }
                }
            }
        }

        // A single existing TB_BOOK_INFO row with the same BOOK_CODE counts as a duplicate.
        boolean isUnique = getProxy().checkBookUnique(Convert.toReadStr(inputval.get("BOOK_CODE")));
        // GD-1-7 唯一性检测项
        if (!isUnique) {
            // A duplicate fails both GD-1-7 and GD-1-8, with the same text written as two detail
            // rows and two error entries.
            detailPO = new FourCheckDetailPO();
            detailPO.setTabuuid(Convert.getUUID());
            detailPO.setChecktaskuuid(taskUuid);
            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
            detailPO.setXmlcolumn(flag.toString() + "已经在系统中存在");
            detailPO.setCreatetime(new Date());
            detailPO.setChecknumber("GD-1-7");
            baseNativeSqlRepository.saveAndFlush(detailPO);

            detailPO = new FourCheckDetailPO();
            detailPO.setTabuuid(Convert.getUUID());
            detailPO.setChecktaskuuid(taskUuid);
            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
            detailPO.setXmlcolumn(flag.toString() + "已经在系统中存在");
            detailPO.setCreatetime(new Date());
            detailPO.setChecknumber("GD-1-8");
            baseNativeSqlRepository.saveAndFlush(detailPO);
            JSONObject errorObject = new JSONObject();
            errorObject.put("checknumber", "GD-1-7");
            errorObject.put("xmlcolumn", flag.toString() + "已经在系统中存在");
            errorArray.add(errorObject);
            JSONObject errorObject2 = new JSONObject();
            errorObject2.put("checknumber", "GD-1-8");
            errorObject2.put("xmlcolumn", flag.toString() + "已经在系统中存在");
            errorArray.add(errorObject2);
            resultMap.put("GD-1-7", "2");
            resultMap.put("GD-1-8", "2");

        }

        // Only input keys that have column metadata are checked; other keys in inputval are
        // ignored.
        for (Map.Entry<String, Object> entry : inputval.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (formtypecolumnMap.containsKey(key)) {
                Object[] childmap = formtypecolumnMap.get(key);
                // GD-2-4 检测项
                if ("N".equals(childmap[2]) && Convert.isNullOrEmpty(value)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值为空");
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-2-4");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-2-4", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值为空");
                    errorArray.add(errorObject);
                }

                // GD-1-2 检测项
                if (Convert.toReadStr(value).length() > Convert.toInteger(childmap[1]) && !(value instanceof Date)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值超长");
                    detailPO.setXmlcolumn1(Convert.toReadStr(Convert.toReadStr(value).length()));
                    detailPO.setXmlcolumn2(Convert.toReadStr(childmap[1]));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-2");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-2", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值超长");
                    errorArray.add(errorObject);
                }

                // GD-1-3 检测项
                if (!checkDataType(Convert.toReadStr(childmap[4]), value)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值与类型不符");
                    detailPO.setXmlcolumn1(Convert.toReadStr(value));
                    detailPO.setXmlcolumn2(Convert.toReadStr(childmap[4]));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-3");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-3", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值与类型不符");
                    errorArray.add(errorObject);
                }

                // A flagged value sets GD-1-6 to "2" in resultMap, and its detail row carries the
                // stored checknumber below.
                if (containsSpecialChars(Convert.toReadStr(value))) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BOOK_CODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值包含特殊字符");
                    detailPO.setXmlcolumn1(Convert.toReadStr(value));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-3");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-6", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值包含特殊字符");
                    errorArray.add(errorObject);
                }
            }
        }

        // 更新任务检测情况
        getProxy().updateFourCheckTaskStatus(taskUuid, resultMap);

        // The task row was already updated above, so statuses are stored whether or not this call
        // fails. Every collected error goes into the message as "code:text;" in the order found.
        if (resultMap.containsValue("2")){
            BizOutput error = new BizOutput();
            error.setStatus(false);
            StringBuffer errorMsg = new StringBuffer();
            for (int i = 0; i < errorArray.size(); i++) {
                JSONObject errorObject = errorArray.getJSONObject(i);
                errorMsg.append(errorObject.get("checknumber")+":"+errorObject.getString("xmlcolumn")).append(";");
            }
            error.setErrorMessage("四性检测失败:\n"+errorMsg.toString());
            return error;
        }
        // Success carries no data here, unlike saveFourCheckInfo, which returns the task id.
        return BizOutput.success();
    }

    /**
     * Returns true when no TB_BOOK_INFO row has the given BOOK_CODE and false when at least one
     * does; the code is bound as a named parameter.
     */
    @DataSource("siitarct")
    public boolean checkBookUnique(String bookCode) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append("TB_BOOK_INFO").append(" WHERE BOOK_CODE = :bookCode");

        Map<String, Object> params = new HashMap<>();
        params.put("bookCode", bookCode);

        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlList(sql.toString(), params);
        if (list.size() > 0) {
            return false;
        }
        return true;
    }


    /**
     * Runs the record checks for a general form row keyed by BARCODE. Unique columns come from the
     * metadata, and an extra retention-period rule is driven by isCheck. Success returns the task
     * id, which saveCheckFileResult accepts as taskuuid.
     */
    @DataSource("siitarct")
    public BizOutput saveFourCheckInfo(Map<String, Object> inputval,
                                       JSONObject forminfo,
                                       String sourcekey, String checktype, boolean isCheck) throws Exception {
        // Without isFourCheck "1", no task is created and the success result carries no task id.
        if (!"1".equals(forminfo.getString("isFourCheck"))){
            return BizOutput.success();
        }
        Map<String, String> resultMap = new HashMap<>();
        JSONArray errorArray = new JSONArray();

        // Same eleven starting statuses as the book check; GD-3-2 and GD-3-1 are never changed
        // here either.
        resultMap.put("GD-3-2", "1");
        resultMap.put("GD-3-1", "1");
        resultMap.put("GD-2-3", "1");
        resultMap.put("GD-1-5", "1");
        resultMap.put("GD-1-4", "1");
        resultMap.put("GD-1-7", "1");
        resultMap.put("GD-1-8", "1");
        resultMap.put("GD-1-3", "1");
        resultMap.put("GD-2-4", "1");
        resultMap.put("GD-1-2", "1");
        resultMap.put("GD-1-6", "1");

        // 创建检测任务
        String taskUuid = getProxy().saveFourCheckTask(inputval, forminfo, checktype);
        // 添加成功检测项
        getProxy().updateDefaultSuccess(taskUuid, defaultSuccess);

        //获取可选择列表
        Map<String, List<String>> enumMap = new HashMap<>();
        // Value lists come from the general view endpoint and are grouped by columnuuid exactly as
        // in the book check.
        BizOutput columnEnum = frameSiitFormClient.queryByViewSourceKey(sourcekey);
        if (columnEnum.isStatus() && columnEnum.getData() != null) {
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(columnEnum.getData()));
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject columnValObject = jsonArray.getJSONObject(i);
                    String culumnuuid = Convert.toReadStr(columnValObject.get("columnuuid"));
                    if (enumMap.containsKey(culumnuuid)) {
                        List<String> enumList = enumMap.get(culumnuuid);
                        enumList.add(Convert.toReadStr(columnValObject.get("saveval")));
                    } else {
                        List<String> enumList = new ArrayList<>();
                        enumList.add(Convert.toReadStr(columnValObject.get("saveval")));
                        enumMap.put(culumnuuid, enumList);
                    }
                }
            }
        }

        FourCheckDetailPO detailPO = null;
        // Filled from the unique columns as "remark:value;" pairs, so remark Code with value B01
        // gives "Code:B01;". It becomes the subject of the duplicate message.
        StringBuffer flag = new StringBuffer();
        // Names of the columns whose combined values must not already exist in the form's table.
        List<String> uniqueColumn = new ArrayList<>();
        Map<String, Object[]> formtypecolumnMap = new HashMap<>();

        // 获取当前表的字段
        BizOutput allColumnBiz = frameSiitFormClient.findFormAllColumnByuuid(Convert.toReadStr(forminfo.getString("tabuuid")));
        if (allColumnBiz.isStatus() && allColumnBiz.getData() != null) {
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(allColumnBiz.getData()));
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject formtypeObject = jsonArray.getJSONObject(i);
                    Object[] childmap = new Object[7];
                    childmap[0] = formtypeObject.get("columnname");
                    childmap[1] = formtypeObject.get("collength");
                    childmap[2] = "0".equals(formtypeObject.get("isNull")) ? "Y" : "N";
                    childmap[3] = formtypeObject.get("columntip");
                    childmap[4] = formtypeObject.get("datatype");
                    childmap[5] = formtypeObject.get("remark");
                    childmap[6] = formtypeObject.get("isUniqueCheck");
                    formtypecolumnMap.put(Convert.toReadStr(formtypeObject.get("columnname")), childmap);
                    // 唯一性检测的字段
                    if ("1".equals(Convert.toReadStr(formtypeObject.get("isUniqueCheck")))) {
                        uniqueColumn.add(Convert.toReadStr(formtypeObject.get("columnname")));
                        flag.append(Convert.toReadStr(formtypeObject.get("remark"))).append(":").append(inputval.get(Convert.toReadStr(formtypeObject.get("columnname")))).append(";");
                    }
                    // GD-2-3 检测项
                    if ("1".equals(formtypeObject.get("isNull")) && !inputval.containsKey(childmap[0])) {
                        detailPO = new FourCheckDetailPO();
                        detailPO.setTabuuid(Convert.getUUID());
                        detailPO.setChecktaskuuid(taskUuid);
                        // Failure rows here are tagged with the record's BARCODE, where the book
                        // check uses BOOK_CODE.
                        detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                        detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "为空");
                        detailPO.setCreatetime(new Date());
                        detailPO.setChecknumber("GD-2-3");
                        baseNativeSqlRepository.saveAndFlush(detailPO);
                        resultMap.put("GD-2-3", "2");
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("checknumber", "GD-2-3");
                        errorObject.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "为空");
                        errorArray.add(errorObject);
                    }
                    // GD-1-5 检测项
                    if (enumMap.containsKey(Convert.toReadStr(formtypeObject.get("tabuuid")))) {
                        List<String> enumList = enumMap.get(Convert.toReadStr(formtypeObject.get("tabuuid")));
                        // Same rule as the book check: out-of-list values fail unless the value is
                        // empty and the column's isNull is "0".
                        if (!enumList.contains(Convert.toReadStr(inputval.get(childmap[0]))) &&
                                !("0".equals(formtypeObject.get("isNull")) &&
                                        Convert.isNullOrEmpty(inputval.get(childmap[0])))) {
                            // As in the book check, one out-of-range value writes two detail rows,
                            // GD-1-4 and GD-1-5, and two error entries.
                            detailPO = new FourCheckDetailPO();
                            detailPO.setTabuuid(Convert.getUUID());
                            detailPO.setChecktaskuuid(taskUuid);
                            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                            detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内");
                            detailPO.setXmlcolumn1(Convert.toReadStr(inputval.get(childmap[0])));
                            detailPO.setXmlcolumn2(String.join(", ", enumList));
                            detailPO.setCreatetime(new Date());
                            detailPO.setChecknumber("GD-1-4");
                            baseNativeSqlRepository.saveAndFlush(detailPO);

                            detailPO = new FourCheckDetailPO();
                            detailPO.setTabuuid(Convert.getUUID());
                            detailPO.setChecktaskuuid(taskUuid);
                            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                            detailPO.setXmlcolumn(Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内");
                            detailPO.setXmlcolumn1(Convert.toReadStr(inputval.get(childmap[0])));
                            detailPO.setXmlcolumn2(String.join(", ", enumList));
                            detailPO.setCreatetime(new Date());
                            detailPO.setChecknumber("GD-1-5");
                            baseNativeSqlRepository.saveAndFlush(detailPO);
                            JSONObject errorObject = new JSONObject();
                            errorObject.put("checknumber", "GD-1-5");
                            errorObject.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内[" + String.join(", ", enumList) + "]");
                            errorArray.add(errorObject);

                            JSONObject errorObject2 = new JSONObject();
                            errorObject2.put("checknumber", "GD-1-4");
                            errorObject2.put("xmlcolumn", Convert.toReadStr(formtypeObject.get("columntip")) + "不在允许的值域内[" + String.join(", ", enumList) + "]");
                            errorArray.add(errorObject2);
                            resultMap.put("GD-1-5", "2");
                            resultMap.put("GD-1-4", "2");
                        }
                    }
                }
            }
        }

        // GD-1-5 卷内目录与案卷目录保管期限不一致
        if (isCheck) {
            // The caller decides whether the periods differ; when isCheck is true the failure is
            // recorded unconditionally under GD-1-5 alone, with no GD-1-4 row.
            detailPO = new FourCheckDetailPO();
            detailPO.setTabuuid(Convert.getUUID());
            detailPO.setChecktaskuuid(taskUuid);
            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
            detailPO.setXmlcolumn("卷内目录的保管期限与案卷目录不一致");
            detailPO.setCreatetime(new Date());
            detailPO.setChecknumber("GD-1-5");
            baseNativeSqlRepository.saveAndFlush(detailPO);
            JSONObject errorObject = new JSONObject();
            errorObject.put("checknumber","GD-1-5");
            errorObject.put("xmlcolumn", "卷内目录的保管期限与案卷目录不一致");
            errorArray.add(errorObject);
            resultMap.put("GD-1-5", "2");
        }

        // Checks the unique columns against the table named by forminfo's tablename; with no
        // unique columns the record counts as unique and no query runs.
        boolean isUnique = getProxy().checkUnique(inputval, Convert.toReadStr(forminfo.getString("tablename")), uniqueColumn);
        // GD-1-7 唯一性检测项
        if (!isUnique) {
            // The duplicate text uses flag, so it lists the remark and value of every unique
            // column.
            detailPO = new FourCheckDetailPO();
            detailPO.setTabuuid(Convert.getUUID());
            detailPO.setChecktaskuuid(taskUuid);
            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
            detailPO.setXmlcolumn(flag.toString() + "已经在系统中存在");
            detailPO.setCreatetime(new Date());
            detailPO.setChecknumber("GD-1-7");
            baseNativeSqlRepository.saveAndFlush(detailPO);

            detailPO = new FourCheckDetailPO();
            detailPO.setTabuuid(Convert.getUUID());
            detailPO.setChecktaskuuid(taskUuid);
            detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
            detailPO.setXmlcolumn(flag.toString() + "已经在系统中存在");
            detailPO.setCreatetime(new Date());
            detailPO.setChecknumber("GD-1-8");
            baseNativeSqlRepository.saveAndFlush(detailPO);
            JSONObject errorObject = new JSONObject();
            errorObject.put("checknumber", "GD-1-7");
            errorObject.put("xmlcolumn", flag.toString() + "已经在系统中存在");
            errorArray.add(errorObject);
            JSONObject errorObject2 = new JSONObject();
            errorObject2.put("checknumber", "GD-1-8");
            errorObject2.put("xmlcolumn", flag.toString() + "已经在系统中存在");
            errorArray.add(errorObject2);
            resultMap.put("GD-1-7", "2");
            resultMap.put("GD-1-8", "2");

        }

        // Same per-value checks as the book path, with failure rows tagged by BARCODE.
        for (Map.Entry<String, Object> entry : inputval.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (formtypecolumnMap.containsKey(key)) {
                Object[] childmap = formtypecolumnMap.get(key);
                // GD-2-4 检测项
                if ("N".equals(childmap[2]) && Convert.isNullOrEmpty(value)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值为空");
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-2-4");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-2-4", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值为空");
                    errorArray.add(errorObject);
                }

                // GD-1-2 检测项
                if (Convert.toReadStr(value).length() > Convert.toInteger(childmap[1]) && !(value instanceof Date)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值超长");
                    detailPO.setXmlcolumn1(Convert.toReadStr(Convert.toReadStr(value).length()));
                    detailPO.setXmlcolumn2(Convert.toReadStr(childmap[1]));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-2");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-2", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值超长");
                    errorArray.add(errorObject);
                }

                // GD-1-3 检测项
                if (!checkDataType(Convert.toReadStr(childmap[4]), value)) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值与类型不符");
                    detailPO.setXmlcolumn1(Convert.toReadStr(value));
                    detailPO.setXmlcolumn2(Convert.toReadStr(childmap[4]));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-3");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-3", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值与类型不符");
                    errorArray.add(errorObject);
                }

                // A flagged value sets GD-1-6 to "2", as in the book check.
                if (containsSpecialChars(Convert.toReadStr(value))) {
                    detailPO = new FourCheckDetailPO();
                    detailPO.setTabuuid(Convert.getUUID());
                    detailPO.setChecktaskuuid(taskUuid);
                    detailPO.setXmlflag(Convert.toReadStr(inputval.get("BARCODE")));
                    detailPO.setXmlcolumn(Convert.toReadStr(childmap[3]) + "值包含特殊字符");
                    detailPO.setXmlcolumn1(Convert.toReadStr(value));
                    detailPO.setCreatetime(new Date());
                    detailPO.setChecknumber("GD-1-3");
                    baseNativeSqlRepository.saveAndFlush(detailPO);
                    resultMap.put("GD-1-6", "2");
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("checknumber", "GD-1-7");
                    errorObject.put("xmlcolumn", Convert.toReadStr(childmap[3]) + "值包含特殊字符");
                    errorArray.add(errorObject);
                }
            }
        }

        // 更新任务检测情况
        getProxy().updateFourCheckTaskStatus(taskUuid, resultMap);
        // A failure returns no task id, even though the task row and its detail rows are already
        // stored.
        if (resultMap.containsValue("2")){
            BizOutput error = new BizOutput();
            error.setStatus(false);
            StringBuffer errorMsg = new StringBuffer();
            for (int i = 0; i < errorArray.size(); i++) {
                JSONObject errorObject = errorArray.getJSONObject(i);
                errorMsg.append(errorObject.get("checknumber")+":"+errorObject.getString("xmlcolumn")).append(";");
            }
            error.setErrorMessage("四性检测失败:\n"+errorMsg.toString());
            return error;
        }
        // The task id is returned as the success data.
        return BizOutput.success(taskUuid);
    }

    /**
     * Writes every entry of resultMap as one column of the task row in a single UPDATE. The rule
     * code is the column, and the code without hyphens plus "status" is the parameter, so on MySQL
     * GD-1-2 becomes `GD-1-2`=:GD12status.
     */
    @DataSource("siitarct")
    public void updateFourCheckTaskStatus(String taskUuid, Map<String, String> resultMap) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append(" UPDATE arct_check_data_task SET ");
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            // Hyphens are stripped only from the parameter name; the column keeps the code as
            // written, quoted by convertDbField.
            sql.append(convertDbField(entry.getKey())).append("=:").append(entry.getKey().replace("-", "")).append("status, ");
            params.put(entry.getKey().replace("-", "") + "status", entry.getValue());
        }
        // Drops the comma of the last ", " separator, leaving a space before WHERE; callers in
        // this class always pass maps that hold at least five entries.
        sql.deleteCharAt(sql.length() - 2);

        // The task id is bound apart from the status parameters, so the WHERE clause limits the
        // update to that one task row.
        params.put("tabuuid", taskUuid);
        sql.append(" WHERE TABUUID= :tabuuid");
        baseNativeSqlRepository.executeSql(sql.toString(), params);
    }

    /**
     * Returns false only when a known datatype's value misses its pattern. Integer accepts "-42"
     * but not "4.0"; Double accepts "3", "-0.5" and "1.2e3" but not ".5"; Date accepts yyyy-MM-dd
     * with an optional " HH:mm:ss", or a java.util.Date.
     */
    private boolean checkDataType(String dataType, Object columnValue) {
        if ("Integer".equals(dataType) && !Convert.toReadStr(columnValue).matches("^-?\\d+$")) {
            return false;
        }

        // Long reuses the Integer digit pattern, so only the characters are checked, not how many
        // digits there are.
        if ("Long".equals(dataType) && !Convert.toReadStr(columnValue).matches("^-?\\d+$")) {
            return false;
        }

        if ("Double".equals(dataType) && !Convert.toReadStr(columnValue).matches("^-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?$")) {
            return false;
        }

        // A Date object passes whatever its string form looks like; any other value must match the
        // date pattern.
        if ("Date".equals(dataType) &&
                !(Convert.toReadStr(columnValue).matches("^(\\d{4}-[01]\\d-[0-3]\\d)(?: ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d)?$") || columnValue instanceof Date)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when at least one row of tableName matches every unique column's input value;
     * an empty column list returns true without a query.
     */
    @DataSource("siitarct")
    public boolean checkUnique(Map<String, Object> inputval, String tableName, List<String> uniqueColumn) throws Exception {
        if (uniqueColumn.isEmpty()) {
            return true;
        }
        StringBuffer sql = new StringBuffer();
        // WHERE 1=1 lets every column be appended the same way, with a leading AND.
        sql.append("SELECT * FROM ").append(tableName).append(" WHERE 1=1");

        for (String column : uniqueColumn) {
            // Each column name serves as both the SQL identifier and the parameter name, so
            // BARCODE gives " AND BARCODE = :BARCODE".
            sql.append(" AND ").append(column).append(" = :").append(column);
        }

        Map<String, Object> params = new HashMap<>();
        for (String column : uniqueColumn) {
            // A unique column missing from inputval is bound as null.
            params.put(column, inputval.get(column));
        }
        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlList(sql.toString(), params);
        if (list.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the TABUUID of the first row found for the barcode, or an empty string when none
     * exists. The query has no ORDER BY, so with several tasks for one barcode the chosen row is
     * not fixed.
     */
    public String getTaskUuidByBarcode(String barcode) throws Exception {
        String sql = "SELECT TABUUID FROM arct_check_data_task WHERE BARCODE = :barcode";
        Map<String, Object> params = new HashMap<>();
        params.put("barcode", barcode);
        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlMap(sql, params);
        if (list.size() > 0) {
            return Convert.toReadStr(list.get(0).get("TABUUID"));
        }
        return "";
    }

    /**
     * Checks one uploaded file against an existing task: the signature for PDF and OFD (GD-1-1)
     * and the file header (GD-1-10). It then writes the file rule statuses to the task row, and
     * returns success unchecked when the form has not opted in or no task is found.
     */
    @DataSource("siitarct")
    public BizOutput saveCheckFileResult(byte[] filebytes, String fileName, String barcode,
                                   String taskuuid, Map<String, String> formInfo) throws Exception {
        if (!"1".equals(formInfo.get("isFourCheck"))){
            return BizOutput.success();
        }
        // An empty taskuuid falls back to the task stored under the barcode; if that also yields
        // nothing, the file is accepted without any check.
        String taskUuid = taskuuid;
        if (Convert.isNullOrEmpty(taskUuid)) {
            taskUuid = getProxy().getTaskUuidByBarcode(barcode);
        }
        if (Convert.isNullOrEmpty(taskUuid)) {
            return BizOutput.success();
        }

        StringBuffer errorMsg = new StringBuffer();

        Map<String, String> resultMap = new HashMap<>();
        // File rules start as passed; only GD-1-1 and GD-1-10 can be set to "2" below.
        resultMap.put("GD-1-1", "1");
        resultMap.put("GD-1-10", "1");
        resultMap.put("GD-4-7", "1");
        resultMap.put("GD-4-2", "1");
        resultMap.put("GD-4-1", "1");

        // Takes the text after the last dot; "scan.v2.PDF" gives "PDF", and a name with no dot
        // such as "README" gives the whole name.
        String lastname = fileName.substring(fileName.lastIndexOf(".") + 1);
        //判断文件是否有数字签名
        String temDir = System.getProperty("java.io.tmpdir");
        // Each call gets its own path from the temp directory, verfiyXbrl, the current epoch
        // milliseconds and a fresh UUID. Slashes and backslashes in the extension become
        // underscores, so it cannot add directory levels.
        String tempDir = temDir + "/verfiyXbrl/" + new Date().getTime() + "/" + Convert.getUUID() + "." + lastname.replaceAll("[\\\\/]", "_");
        String signTempdir = configUtils.getConfig("CA_CHECK_PATH");
        File file = new File(tempDir);
        // The bytes are written to disk because the signature tools receive the file path, not the
        // byte array.
        FileUtils.writeByteArrayToFile(file, filebytes);

        // Only PDF and OFD files, matched case-insensitively, get a signature check; other types
        // go straight to the header check.
        if ("pdf".equals(lastname.toLowerCase(Locale.ENGLISH)) || "ofd".equals(lastname.toLowerCase(Locale.ENGLISH))) {
            boolean SignatureResult = true;
            boolean isPdf = true;
            if ("ofd".equals(lastname.toLowerCase(Locale.ENGLISH))) {
                SignatureResult = FileTypeUtil.getCheckCaToolsofd(signTempdir, tempDir);
            } else {
                // For PDF the tool's list is read as [isPdf, signature valid]; for OFD isPdf stays
                // true and only the signature result counts.
                List<Boolean> result = FileTypeUtil.getCheckCaTools(signTempdir, tempDir);
                SignatureResult = result.get(1);
                isPdf = result.get(0);
            }
            if (isPdf) {
                // An invalid signature is stored as a GD-1-1 detail row and fails that rule.
                if (!SignatureResult) {
                    FourCheckDetailPO checkDetail = new FourCheckDetailPO();
                    checkDetail.setTabuuid(Convert.getUUID());
                    checkDetail.setChecknumber("GD-1-1");
                    checkDetail.setChecktaskuuid(taskUuid);
                    checkDetail.setXmlcolumn(fileName + "文件签名无效");
                    checkDetail.setCreatetime(new Date());
                    baseNativeSqlRepository.saveAndFlush(checkDetail);
                    resultMap.put("GD-1-1", "2");
                    errorMsg.append("GD-1-1：文件签名无效;");
                }
            } else {
                // A PDF the tool does not recognise adds an error message but no detail row and no
                // status change, yet still makes the call fail.
                errorMsg.append("该文件格式为异常，请重新提供;");
            }

        }
        // The temporary copy is removed once the signature step is done; the header check below
        // reads the byte array.
        if (file.exists()) {
            file.delete();
        }
        // 判断文件魔数是否正确验证
        String type = FileTypeUtil.getFileType(filebytes, lastname);

        // Only the result "3" fails GD-1-10; the detail row stores the extension in xmlcolumn1.
        if ("3".equals(type)) {
            FourCheckDetailPO checkDetail = new FourCheckDetailPO();
            checkDetail.setTabuuid(Convert.getUUID());
            checkDetail.setChecknumber("GD-1-10");
            checkDetail.setChecktaskuuid(taskUuid);
            checkDetail.setXmlcolumn(fileName + "文件头无效");
            checkDetail.setXmlcolumn1(lastname);
            checkDetail.setCreatetime(new Date());
            baseNativeSqlRepository.saveAndFlush(checkDetail);
            resultMap.put("GD-1-10", "2");
            errorMsg.append("GD-1-10：文件头无效;");
        }

        // 添加成功检测项
        getProxy().updateDefaultSuccess(taskUuid, fileDefaultSuccess);

        // 更新任务检测情况
        getProxy().updateFourCheckTaskStatus(taskUuid, resultMap);

        // Failure depends on errorMsg rather than resultMap, so the unrecognised-format case fails
        // even though every status stays "1"; statuses are already written at this point.
        if(errorMsg.length() > 0){
            BizOutput error = new BizOutput();
            error.setStatus(false);
            error.setErrorMessage("四性检测失败:\n"+errorMsg.toString());
            return error;
        }
        return BizOutput.success();
    }

    /**
     * Passes an empty task id, so the task is always looked up from the barcode.
     */
    @DataSource("siitarct")
    public BizOutput saveCheckFileResult(byte[] filebytes, String fileName, String barcode, Map<String, String> formInfo) throws Exception {
        return saveCheckFileResult(filebytes, fileName, barcode, "", formInfo);
    }

    /**
     * Inserts a new task row under a fresh UUID and returns it. Barcode, year and month come from
     * the record's BARCODE, DATAYEAR and DATAMONTH, the creator from the logged-in user's name,
     * and CHECKTYPE from the caller.
     */
    @DataSource("siitarct")
    public String saveFourCheckTask(Map<String, Object> inputval, JSONObject forminfo, String checkType) throws Exception {
        LoginVo user = UserTools.getUser();
        String tabuuid = Convert.getUUID();
        StringBuffer sql = new StringBuffer();
        sql.append(" INSERT INTO arct_check_data_task (TABUUID,FORMUUID,BARCODE,DATAYEAR,DATAMONTH,CREATEBY,CREATETIME,CHECKTYPE)");
        sql.append(" VALUES(:tabuuid,:formuuid,:barcode,:dataYear,:dataMonth,:createBy,:createTime,:checkType)");

        Map<String, Object> params = new HashMap<>();
        params.put("tabuuid", tabuuid);
        params.put("formuuid", Convert.toReadStr(forminfo.getString("tabuuid")));
        params.put("barcode", Convert.toReadStr(inputval.get("BARCODE")));
        params.put("dataYear", Convert.toReadStr(inputval.get("DATAYEAR")));
        params.put("dataMonth", Convert.toReadStr(inputval.get("DATAMONTH")));
        params.put("createBy", user.getUsername());
        params.put("createTime", new Date());
        params.put("checkType", checkType);
        baseNativeSqlRepository.executeSql(sql.toString(), params);
        return tabuuid;
    }

    /**
     * Book variant of task creation: BARCODE, DATAYEAR and DATAMONTH are filled from BOOK_CODE,
     * BOOK_YEAR and BOOK_PERIOD, and no CHECKTYPE column is inserted.
     */
    @DataSource("siitarct")
    public String saveBookFourCheckTask(Map<String, Object> inputval, JSONObject forminfo, String checktype) throws Exception {
        LoginVo user = UserTools.getUser();
        String tabuuid = Convert.getUUID();
        StringBuffer sql = new StringBuffer();
        sql.append(" INSERT INTO arct_check_data_task (TABUUID,FORMUUID,BARCODE,DATAYEAR,DATAMONTH,CREATEBY,CREATETIME)");
        sql.append(" VALUES(:tabuuid,:formuuid,:barcode,:dataYear,:dataMonth,:createBy,:createTime)");

        Map<String, Object> params = new HashMap<>();
        params.put("tabuuid", tabuuid);
        params.put("formuuid", Convert.toReadStr(forminfo.getString("tabuuid")));
        params.put("barcode", Convert.toReadStr(inputval.get("BOOK_CODE")));
        params.put("dataYear", Convert.toReadStr(inputval.get("BOOK_YEAR")));
        params.put("dataMonth", Convert.toReadStr(inputval.get("BOOK_PERIOD")));
        params.put("createBy", user.getUsername());
        params.put("createTime", new Date());
        baseNativeSqlRepository.executeSql(sql.toString(), params);
        return tabuuid;
    }

    /**
     * Sets every listed rule column of the task row to "1" in one UPDATE; all columns share the
     * single :status parameter.
     */
    @DataSource("siitarct")
    public void updateDefaultSuccess(String taskUuid, String[] defaultSuccess) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append(" UPDATE arct_check_data_task SET ");
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < defaultSuccess.length; i++) {
            sql.append(convertDbField(defaultSuccess[i])).append(" = :status, ");
            // On the last code the trailing comma is removed, so "`GD-2-9` = :status, " ends as
            // "`GD-2-9` = :status  " before WHERE; both arrays in this class are non-empty.
            if (i == defaultSuccess.length - 1) {
                sql.deleteCharAt(sql.length() - 2);
            }
        }
        params.put("status", "1");
        params.put("tabuuid", taskUuid);
        sql.append(" WHERE TABUUID= :tabuuid");
        baseNativeSqlRepository.executeSql(sql.toString(), params);
    }

    /**
     * On MySQL, wraps the rule code in backticks so a hyphenated name such as GD-1-2 is read as
     * one identifier rather than a subtraction; on other databases the name is returned unchanged.
     */
    private String convertDbField(String field) {
        if (SIITDBType.IsMysql()) {
            field = '`' + field + '`';
        }
        return field;
    }

    // 通过Spring容器获取本类代理，使@DataSource等注解在内部调用时生效
    public FourCheckService getProxy(){
        // getBean by class needs exactly one FourCheckService bean in the context, and the lookup
        // is repeated on every call.
        return SpringContextUtils.getApplication().getBean(FourCheckService.class);
    }

    /**
     * Pages the task rows. It adds one AND filter for each non-empty model key, formuuid, barcode,
     * dataYear, dataMonth and createBy, plus an inclusive CREATETIME range from createTimeStart
     * and createTimeEnd.
     */
    @DataSource("siitarct")
    public PageView queryPageView(PageView<Map<String, Object>> page) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT * FROM arct_check_data_task WHERE 1=1");

        Map<String, Object> params = new HashMap<>();
        if (!Convert.isNullOrEmpty(page.getModel().get("formuuid"))) {
            sql.append(" AND FORMUUID = :formuuid");
            params.put("formuuid", page.getModel().get("formuuid"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("barcode"))) {
            sql.append(" AND BARCODE = :barcode");
            params.put("barcode", page.getModel().get("barcode"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("dataYear"))) {
            sql.append(" AND DATAYEAR = :dataYear");
            params.put("dataYear", page.getModel().get("dataYear"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("dataMonth"))) {
            sql.append(" AND DATAMONTH = :dataMonth");
            params.put("dataMonth", page.getModel().get("dataMonth"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("createBy"))) {
            sql.append(" AND CREATEBY = :createBy");
            params.put("createBy", page.getModel().get("createBy"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("createTimeStart"))) {
            sql.append(" AND CREATETIME >= :createTimeStart");
            params.put("createTimeStart", page.getModel().get("createTimeStart"));
        }
        if (!Convert.isNullOrEmpty(page.getModel().get("createTimeEnd"))) {
            sql.append(" AND CREATETIME <= :createTimeEnd");
            params.put("createTimeEnd", page.getModel().get("createTimeEnd"));
        }

        // The count query wraps the filtered query before ORDER BY is added, so counting needs no
        // sort; both queries share the same params.
        String countSql = "SELECT COUNT(*) FROM ( " + sql.toString() + " ) AS t";
        // Newest tasks come first.
        sql.append(" ORDER BY CREATETIME desc");
        PageView pageView = baseNativeSqlRepository.getMapPageBySql(sql.toString(), countSql, params, page.getCurrPage(), page.getPageSize());
        return pageView;
    }

}
