/*
 * REST endpoints that turn a submitted form into a column-to-value map driven by the form type
 * configuration fetched by sourcekey, then insert, update or copy it through FormInputService. For
 * each configured column the code takes the input value or a configured default and derives the
 * partition year and month. It then resolves ## templates against the other collected values,
 * checks that DATAYEAR is present and maps BRANCHCODE to a branch id. generateClassNumber then
 * builds CLASSNUMBER, either as a fixed year·branch·type·period string or from ordered rules whose
 * serial parts getSerialValue counts from the highest stored number. Problems are reported as
 * BizOutput error codes, and any exception becomes FRAME_00063.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.service.FormInputService;
import com.nornenix.wfw.frame.siitannotation.operlog.SiitOperLog;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.FormTools;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Title: FormSubmitApi.java
 * @Description:表单保存、修改等接口
 */
@RestController
@RequestMapping("/{mode}/formSubmit")
@Api(tags = "业务表单操作API")
public class FormSubmitApi {

    private static final Logger logger = LoggerFactory.getLogger(FormSubmitApi.class);
    /**
     * Source of the form type configuration: inputViewConfig(sourcekey) returns the column list,
     * the page column settings and the form type info that drive both endpoints.
     */
    @Autowired
    private FrameSiitFormClient frameSiitFormClient;
    /**
     * Persists the assembled column map; insert, update and copy each go through their own method.
     */
    @Autowired
    private FormInputService formInputService;
    /**
     * Resolves the next value for templates that contain the --num-- placeholder.
     */
    @Autowired
    private SiitToolsClient siitToolsClient;
    /**
     * Fallback lookup from a branch code to a branch id, used when the logged-in user's branch
     * code does not match.
     */
    @Autowired
    private AuthClient authClient;
    /**
     * Supplies the ordered numbering rules for form types that build CLASSNUMBER by rule.
     */
    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;
    /**
     * Runs the native MAX query in getSerialValue.
     */
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    /**
     * Inserts a record, or updates the one named by data.TABUUID when data contains IS_UPDATE. The
     * request carries sourcekey (the configuration key) and data (column name to raw input). The
     * response is the FormInputService result on success, otherwise a result carrying the first
     * error code recorded.
     */
    @SiitOperLog(operType = "录入表单", operDesc = "新增或编辑档案信息", operModel = "档案管理")
    @ApiOperation("上传一个图片")
    @RequestMapping(value = "/saveInputForm", method = RequestMethod.POST)
    public BizOutput UploadImage(@RequestBody JSONObject param) {
        logger.info("录入表单保存信息:" + param.toString());
        // A single result object; each check below records its error here, and later steps test
        // biz.isStatus() before going on.
        BizOutput biz = new BizOutput();
        try {
            // The three missing-input cases share FRAME_00064 and are told apart by the second
            // argument, which names the missing key.
            if (param == null) {
                biz.setErrorCode("FRAME_00064", "");
            } else if (!param.containsKey("sourcekey")) {
                biz.setErrorCode("FRAME_00064", "sourcekey");
            } else if (!param.containsKey("data")) {
                biz.setErrorCode("FRAME_00064", "data");
            } else {
                String sourcekey = Convert.toReadStr(param.getString("sourcekey"));
                JSONObject data = param.getJSONObject("data");
                // A blank key is rejected with FRAME_00065 before any remote call is made.
                if ("".equals(sourcekey)) {
                    biz.setErrorCode("FRAME_00065");
                } else if (data == null || data.keySet().size() == 0) {
                    biz.setErrorCode("FRAME_00066");
                } else {
                    String branchid = "";//单位id
                    // One remote call fetches the whole configuration, and every later step
                    // depends on its three parts.
                    BizOutput configinfo = frameSiitFormClient.inputViewConfig(sourcekey);
                    if (configinfo.isStatus() && configinfo.getData() != null) {
                        Map<String, Object> inputval = new HashMap<>();
                        // The payload is re-serialised and parsed so that it can be read as a
                        // JSONObject whatever type the client returned.
                        JSONObject config = JSONObject.parseObject(JSON.toJSONString(configinfo.getData()));
                        JSONArray cols = config.getJSONArray("formtypecolinfo");//表一级字段
                        JSONArray viewcols = config.getJSONArray("viewcolinfo");//页面配置字段
                        JSONObject formtypeinfo = config.getJSONObject("formtypeinfo");
                        // Page-level column settings indexed by columnuuid; they are used only to
                        // find a fallback defaultval.
                        Map<String, JSONObject> vmap = new HashMap<>();
                        if (viewcols != null && viewcols.size() > 0) {
                            for (int i = 0; i < viewcols.size(); i++) {
                                JSONObject model = viewcols.getJSONObject(i);
                                vmap.put(model.getString("columnuuid"), model);
                            }
                        }
                        // Walks the configured columns in order and decides what, if anything,
                        // goes into inputval for each one; a break stops the walk at the first
                        // column error.
                        for (int i = 0; i < cols.size(); i++) {
                            JSONObject configcol = cols.getJSONObject(i);
                            String tabuuid = configcol.getString("tabuuid");
                            String columnname = configcol.getString("columnname");
                            String datatype = configcol.getString("datatype");
                            String defaultval = Convert.toReadStr(configcol.getString("defaultval"));
                            String isNull = configcol.getString("isNull");
                            String ispartition = Convert.toReadStr(configcol.getString("ispartition"));
                            // 输入的值
                            String inputstr = Convert.toReadStr(data.containsKey(columnname) ? data.getString(columnname) : "");
                            // FormTools.getInputVal produces the value to store from the raw
                            // string, the column's own default and its datatype.
                            Object saveval = FormTools.getInputVal(inputstr, defaultval, datatype);
                            //formtypeuuid特殊处理
                            if (columnname.equals("FORMTYPEUUID")) {
                                // The form type id always comes from the configuration, so any
                                // client value for FORMTYPEUUID is replaced.
                                saveval = configcol.getString("formtypeuuid");
                            }
                            // Empty value: fall back to the page setting's default. Example: with
                            // isNull "1", empty input and a page default of "0", the column stores
                            // "0"; with no page default the request fails with FRAME_00067, naming
                            // columntip; when isNull is not "1", the column is left out of
                            // inputval.
                            if (saveval == null || "".equals(saveval.toString())) {
                                //取页面配置表默认值
                                if (Convert.isNullOrEmpty(saveval)) {
                                    // The page setting is looked up by this column's tabuuid,
                                    // matched against the columnuuid keys built above.
                                    JSONObject viewJsonObject = vmap.get(tabuuid);
                                    if (viewJsonObject != null && viewJsonObject.containsKey("defaultval")) {
                                        saveval = viewJsonObject.getString("defaultval");
                                    }
                                }
                                if (Convert.isNullOrEmpty(saveval) && "1".equals(isNull)) {
                                    biz.setErrorCode("FRAME_00067", configcol.getString("columntip") + "不允许为空，但又没有配置默认值");
                                    break;
                                } else if (!inputval.containsKey(columnname) && "1".equals(isNull)) {
                                    inputval.put(columnname, Convert.toReadStr(saveval));
                                }
                            } else {
                                // On update only the columns the client actually sent are written,
                                // so fields left out of the request are not reset. On insert every
                                // non-empty value is kept. In both cases the first column of a
                                // given name wins.
                                if (data.containsKey("IS_UPDATE")) {
                                    if (!inputval.containsKey(columnname) && data.containsKey(columnname)) {
                                        inputval.put(columnname, saveval);
                                    }
                                } else {
                                    if (!inputval.containsKey(columnname)) {
                                        inputval.put(columnname, saveval);
                                    }
                                }
                            }
                            //分区字段处理
                            if ("1".equals(ispartition)) {
                                // The partition is derived from saveval after defaults have been
                                // applied, so a defaulted value still yields a partition; a null
                                // result means none could be derived and stops with FRAME_00068.
                                String[] partitionval = FormTools.getPartition(saveval, tabuuid, viewcols);
                                if (partitionval == null) {
                                    biz.setErrorCode("FRAME_00068");
                                    break;
                                } else {
                                    String partitionModel = formtypeinfo.getString("partitionModel");//2按年月分区，其他按年度分区
                                    if ("2".equals(partitionModel)) {
                                        // DATAYEAR is what the FRAME_00069 check below requires;
                                        // generateClassNumber also reads DATAMONTH.
                                        inputval.put("DATAYEAR", partitionval[0]);
                                        inputval.put("DATAMONTH", partitionval[1]);
                                    } else {
                                        inputval.put("DATAYEAR", partitionval[0]);
                                    }
                                }
                            }
                        }
                        //对特殊条码规则字段进行处理
                        JSONObject forminfo = config.getJSONObject("formtypeinfo");//表单信息
                        // Second pass: any value containing ## is a template, filled from the
                        // other inputval entries by FormTools.getConfigStr. Replacing the value of
                        // an existing key leaves the HashMap's structure unchanged, so calling put
                        // inside this keySet loop does not throw ConcurrentModificationException.
                        for (String key : inputval.keySet()) {
                            String con = inputval.get(key) == null ? "" : inputval.get(key).toString();
                            if (con.indexOf("##") >= 0) {
                                String val = FormTools.getConfigStr(con, inputval);
                                // Only a --num-- found after the first character triggers the
                                // remote counter, and its answer replaces the whole value.
                                if (val.indexOf("--num--") > 0) {
                                    BizOutput tobiz = siitToolsClient.findNextBarcode(val, forminfo.getString("typecode"));
                                    // An empty answer also counts as failure, and the remote
                                    // message and code are copied into the response.
                                    if (!tobiz.isStatus() || "".equals(Convert.toReadStr(tobiz.getData()))) {
                                        biz.setErrorMessage(tobiz.getErrorMessage());
                                        biz.setErrorCode(tobiz.getErrorCode());
                                        break;
                                    } else {
                                        val = Convert.toReadStr(tobiz.getData());
                                    }
                                }
                                inputval.put(key, val);
                            }
                        }
                        // If no partition column produced DATAYEAR, the record has no year and is
                        // rejected.
                        if (biz.isStatus() && !inputval.containsKey("DATAYEAR")) {
                            biz.setErrorCode("FRAME_00069");
                        }
                        if (biz.isStatus()) {//BRANCHCODE
                            // A missing BRANCHCODE becomes an empty string, which then goes on to
                            // the remote lookup.
                            String branchcode = inputval.get("BRANCHCODE") == null ? "" : inputval.get("BRANCHCODE").toString();
                            LoginVo user = UserTools.getUser();
                            // When the logged-in user's own branch has the submitted code, its id
                            // is reused without a remote call.
                            if (user != null && branchcode.equals(user.getUserBranch().getSfcode())) {
                                branchid = user.getUserBranch().getId();
                            }
                            if ("".equals(branchid)) {
                                BizOutput bbiz = authClient.findBranchSfcode(branchcode);
                                if (bbiz.isStatus() && bbiz.getData() != null) {
                                    // The lookup result is read as a map, and its tabuuid entry is
                                    // the branch id.
                                    branchid = Convert.toReadStr(((Map) bbiz.getData()).get("tabuuid"));
                                }
                            }
                            // If both routes fail, branchid stays empty and the request fails with
                            // FRAME_00070, carrying the code.
                            if ("".equals(branchid)) {
                                biz.setErrorCode("FRAME_00070", branchcode);
                            }
                        }

                        //--生成全宗下的年度+门类+流水号
                        if (!data.containsKey("IS_UPDATE") || !"1".equals(formtypeinfo.getString("isClassNumberCheck"))) {
                            // Runs on every insert, and on updates of form types whose
                            // isClassNumberCheck is not "1"; for updates of rule-numbered types it
                            // is skipped, so CLASSNUMBER comes only from what the client sent.
                            String classNumber = generateClassNumber(formtypeinfo, inputval);
                            inputval.put("CLASSNUMBER", classNumber);
                        }

                        //保存表单数据
                        if (biz.isStatus()) {
                            if (data.containsKey("IS_UPDATE")) {
                                // TABUUID from the request identifies the row to update; it is
                                // added after the column loop, so it is present even when TABUUID
                                // is not a configured column.
                                inputval.put("TABUUID", data.getString("TABUUID"));
                                biz = formInputService.updateFormInputInfo(inputval, forminfo, branchid);
                            } else {
                                biz = formInputService.saveFormInputInfo(inputval, forminfo, branchid);
                            }
                        }
                    } else {
                        // A failed configuration lookup passes its own message and code through
                        // unchanged.
                        biz.setErrorMessage(configinfo.getErrorMessage());
                        biz.setErrorCode(configinfo.getErrorCode());
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including the SERIAL_VALUE overflow thrown by getSerialValue, becomes
            // FRAME_00063 with the sourcekey, and the stack trace is logged.
            biz.setErrorCode("FRAME_00063", param.getString("sourcekey"));
            logger.error(biz.getErrorMessage(), ex);
        }
        return biz;
    }

    /**
     * 生成全宗下的年度+门类+流水号
     */
    private String generateClassNumber(JSONObject formtypeinfo, Map<String, Object> mainParam)
            throws Exception {
        // isClassNumberCheck picks the mode: any value other than "1" gives a fixed
        // year·branch·type·period layout, while "1" assembles the number from remotely fetched
        // rules applied in order.
        String isClassNumberCheck = formtypeinfo.getString("isClassNumberCheck");
        String typecode = formtypeinfo.getString("typecode");
        String savePeriod = formtypeinfo.getString("savePeriod");
        //--生成全宗下的年度+门类+流水号
        String classNumber = "";
        if (Convert.isNullOrEmpty(isClassNumberCheck) || !"1".equals(isClassNumberCheck)) { //不按规则生成档号的门类
            // Year source, in priority order: the first four characters of DATAMONTH, then
            // DATAYEAR, then the current year. Example: DATAMONTH "2023-05", BRANCHCODE "B01",
            // typecode "WS" and savePeriod "10" give "2023·B01·WS·10".
            String strs = "";
            if (mainParam.containsKey("DATAMONTH")) {
                strs = Convert.toReadStr(mainParam.get("DATAMONTH")).substring(0, 4);
            } else if (mainParam.containsKey("DATAYEAR")) {
                strs = Convert.toReadStr(mainParam.get("DATAYEAR"));
            } else {
                strs = Convert.getYear(new Date());
            }
            classNumber = strs + "·" + mainParam.get("BRANCHCODE") + "·" + typecode + "·";
            //期限
            classNumber = classNumber + savePeriod;
        } else {
            List<Object[]> ruleList = null;
            Object[] ruleObj = null;
            StringBuffer barcode = new StringBuffer();
            String serialValue = null; //流水号年度
            // Rules are fetched by the form type's tabuuid; an unsuccessful or empty answer leaves
            // classNumber empty.
            BizOutput biz = siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"), "10");
            if (biz.isStatus() && biz.getData() != null) {
                JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
                if (jsonArray != null && jsonArray.size() > 0) {
                    // Each rule appends to barcode in list order. Serial rules use the text built
                    // so far as their LIKE prefix, so they count only under the parts placed
                    // before them.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                        // Field rule: rulesValue names a mainParam key whose value is appended.
                        // When rulesname asks for it, DATAMONTH loses its hyphens, so "2023-05"
                        // becomes "202305".
                        if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
                            //字段
                            if (mainParam.containsKey(formtypeOjbject.get("rulesValue"))) {
                                // 如果是账期并需要去除“-”，保留年月
                                if ("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))) {
                                    if ("账期无-".equals(formtypeOjbject.get("rulesname"))) {
                                        barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-", ""));
                                    } else {
                                        barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                                    }
                                } else {
                                    barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                                }
                            } else {
                                // 如果是其他字段获取不到年度，通过账期获取
                                if ("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))) {
                                    // A DATAYEAR field missing from mainParam falls back to the
                                    // year part of DATAMONTH.
                                    barcode.append(mainParam.get("DATAMONTH").toString().substring(0, 4));
                                }
                            }
                        } else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
                            //固定文字
                            barcode.append(formtypeOjbject.get("rulesValue"));
                        } else if (RuleTypeEnum.RULE_2.type.equals(formtypeOjbject.get("rulestype"))) {
                            //按年度流水自增
                            if (mainParam.containsKey("DATAYEAR")) {
                                // Yearly serial: the year filter comes from DATAYEAR, or else from
                                // the first four characters of DATAMONTH, and rulesValue gives the
                                // digit width.
                                serialValue = mainParam.get("DATAYEAR").toString();
                            } else {
                                serialValue = mainParam.get("DATAMONTH").toString().substring(0, 4);
                            }
                            // Example: prefix "WS2023", year "2023", width 4; if the highest
                            // stored value is "WS20230041", "0042" is appended and the number
                            // becomes "WS20230042".
                            barcode.append(this.getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER", barcode.toString(), "DATAYEAR", serialValue,
                                    Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
                        } else if (RuleTypeEnum.RULE_3.type.equals(formtypeOjbject.get("rulestype"))) {
                            //按年月流水自增
                            barcode.append(this.getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER", barcode.toString(), "DATAMONTH",
                                    mainParam.get("DATAMONTH").toString(), Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
                        } else if (RuleTypeEnum.RULE_4.type.equals(formtypeOjbject.get("rulestype"))) {
                            //流水号自增
                            barcode.append(this.getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER", barcode.toString(),
                                    null, null, Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
                        } else if (RuleTypeEnum.RULE_5.type.equals(formtypeOjbject.get("rulestype"))) {
                            //账期去除“-”
                            barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-", ""));
                        } else if (RuleTypeEnum.RULE_6.type.equals(formtypeOjbject.get("rulestype"))) {
                            //案卷号去除点
                            barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace(".", ""));
                        }
                        // classNumber is refreshed after every rule, so it ends as the full
                        // concatenation. The monthly serial filters by year and month, the plain
                        // serial by prefix alone, and rules of any other type add nothing.
                        classNumber = barcode.toString();
                    }
                }
            }
        }
        return classNumber;
    }

    /**
     * 获取流水号值
     *
     * @param maintablename 主表名
     * @param generateColumn 生成的流水号档号字段
     * @param fixedValue 流水号之前的固定值
     * @param serialColumn 刷选字段
     * @param serialValue 刷选字段值
     * @param serialLength 流水号长度
     */
    private String getSerialValue(String maintablename, String generateColumn, String fixedValue, String serialColumn, String serialValue,
            int serialLength) throws Exception {
        // Finds the highest stored generateColumn value among rows with ENABLE_STATUS "0" that
        // start with fixedValue, strips the prefix and adds one; with no match the count starts at
        // 1.
        int serialNo = 1; //默认
        /*获取当前流水号最大值*/
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT MAX(T.{0}) FROM {1} T WHERE T.ENABLE_STATUS = :ENABLE_STATUS AND T.{2} LIKE :fixedValue ");
        // The {0}, {1} and {2} placeholders take generateColumn, maintablename and generateColumn,
        // while the status and prefix are bound as named parameters.
        sql = new StringBuffer(Convert.format(sql.toString(), new String[]{generateColumn, maintablename, generateColumn}));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("ENABLE_STATUS", "0");
        // The trailing % makes LIKE a prefix match on fixedValue.
        param.put("fixedValue", fixedValue + "%");
        // A null serialColumn means no period filter, so numbering runs across all rows with this
        // prefix.
        if (serialColumn != null) {
            //特殊定制：流水号的好刷选字段只支持DATAYEAR和DATAMONTH
            if ("DATAYEAR".equals(serialColumn)) {
                sql.append(" AND T.DATAYEAR = :DATAYEAR ");
                param.put("DATAYEAR", serialValue);
            } else if ("DATAMONTH".equals(serialColumn)) {
                // A month filter also fixes the year from the first four characters of
                // serialValue; "2023-05" gives DATAYEAR "2023".
                sql.append(" AND T.DATAYEAR = :DATAYEAR AND T.DATAMONTH = :DATAMONTH ");
                param.put("DATAYEAR", serialValue.substring(0, 4));
                param.put("DATAMONTH", serialValue);
            }
        }
        List list = baseNativeSqlRepository.querySqlList(sql.toString(), param);
        if (list != null && list.size() > 0) {
            if (list.get(0) != null) {
                // A MAX over no rows yields a single null, which keeps serialNo at 1. Removing
                // fixedValue from "WS20230041" leaves "0041", which parses to 41, so serialNo
                // becomes 42.
                serialNo = Integer.parseInt(list.get(0).toString().replace(fixedValue, "")) + 1;
                // Width check: with width 4 and 9999 already used, the next number is 10000, which
                // has five digits, so the method throws instead of widening the number.
                if (String.valueOf(serialNo).length() > serialLength) {
                    throw new RuntimeException("SERIAL_VALUE");
                }
            }
        }
        // Example: serialNo 42 with length 4 gives "0042".
        return String.format("%0" + serialLength + "d", serialNo); //十进制整数，用0补齐Length位
    }

    /**
     * Copies entries as new records. Here data is an array of rows, and each row goes through the
     * same column, template, branch and numbering pass as a new save, then is stored through
     * saveCopyEntryInfo. The request-level checks return at once instead of nesting.
     */
    @SiitOperLog(operType = "录入表单", operDesc = "复制条目", operModel = "档案管理")
    @ApiOperation("上传一个图片")
    @RequestMapping(value = "/copyEntryInfo", method = RequestMethod.POST)
    public BizOutput copyEntryInfo(@RequestBody JSONObject param) {
        logger.info("录入表单保存信息:" + param.toString());
        BizOutput biz = new BizOutput();
        try {
            if (param == null) {
                biz.setErrorCode("FRAME_00064", "");
                return biz;
            }
            if (!param.containsKey("sourcekey")) {
                biz.setErrorCode("FRAME_00064", "sourcekey");
                return biz;
            }
            if (!param.containsKey("data")) {
                biz.setErrorCode("FRAME_00064", "data");
                return biz;
            }
            String sourcekey = Convert.toReadStr(param.getString("sourcekey"));
            // data must be an array here; an empty array skips the loop and returns an untouched
            // result.
            JSONArray datas = param.getJSONArray("data");
            if ("".equals(sourcekey)) {
                biz.setErrorCode("FRAME_00065");
                return biz;
            }
            String branchid = "";//单位id
            BizOutput configinfo = frameSiitFormClient.inputViewConfig(sourcekey);
            if (configinfo.isStatus() && configinfo.getData() != null) {
                JSONObject config = JSONObject.parseObject(JSON.toJSONString(configinfo.getData()));
                JSONArray cols = config.getJSONArray("formtypecolinfo");//表一级字段
                JSONArray viewcols = config.getJSONArray("viewcolinfo");//页面配置字段
                Map<String, Object> inputval = new HashMap<>();
                JSONObject formtypeinfo = config.getJSONObject("formtypeinfo");
                Map<String, JSONObject> vmap = new HashMap<>();
                if (viewcols != null && viewcols.size() > 0) {
                    for (int i = 0; i < viewcols.size(); i++) {
                        JSONObject model = viewcols.getJSONObject(i);
                        vmap.put(model.getString("columnuuid"), model);
                    }
                }
                // biz is shared across rows: a row's error or save result is what the next row
                // sees when it checks biz.isStatus(), and what is returned after the last row.
                for (int j = 0; j < datas.size(); j++) {
                    JSONObject data = datas.getJSONObject(j);
                    //清空档号等字段
                    data.put("BARCODE", "");
                    data.put("TABUUID", "");
                    data.put("CREATEDATE", "");
                    data.put("VERSIONUUID", "");
                    data.put("IMAGECOUNT", 0);
                    data.put("UPLOAD_PDF_COUNT", 0);
                    data.put("FILE_PAGE", 0);
                    data.put("INPUT_PAPER_COUNT", 0);
                    data.put("SCAN_IMAGE_COUNT", 0);
                    // A new map for each row keeps one row's values from leaking into the next.
                    inputval = new HashMap<>();
                    if (data == null || data.keySet().size() == 0) {
                        biz.setErrorCode("FRAME_00066");
                        return biz;
                    }
                    for (int i = 0; i < cols.size(); i++) {
                        JSONObject configcol = cols.getJSONObject(i);
                        String tabuuid = configcol.getString("tabuuid");
                        String columnname = configcol.getString("columnname");
                        String datatype = configcol.getString("datatype");
                        String defaultval = Convert.toReadStr(configcol.getString("defaultval"));
                        String isNull = configcol.getString("isNull");
                        String ispartition = Convert.toReadStr(configcol.getString("ispartition"));
                        // 输入的值
                        String inputstr = Convert.toReadStr(data.containsKey(columnname) ? data.getString(columnname) : "");
                        Object saveval = FormTools.getInputVal(inputstr, defaultval, datatype);
                        //formtypeuuid特殊处理
                        if (columnname.equals("FORMTYPEUUID")) {
                            saveval = configcol.getString("formtypeuuid");
                        }
                        if (saveval == null || "".equals(saveval.toString())) {
                            //取页面配置表默认值
                            if (Convert.isNullOrEmpty(saveval)) {
                                JSONObject viewJsonObject = vmap.get(tabuuid);
                                if (viewJsonObject != null && viewJsonObject.containsKey("defaultval")) {
                                    saveval = viewJsonObject.getString("defaultval");
                                }
                            }
                            if (Convert.isNullOrEmpty(saveval) && "1".equals(isNull)) {
                                biz.setErrorCode("FRAME_00067", configcol.getString("columntip") + "不允许为空，但又没有配置默认值");
                                break;
                            } else if (!inputval.containsKey(columnname) && "1".equals(isNull)) {
                                inputval.put(columnname, Convert.toReadStr(saveval));
                            }
                        } else {
                            if (data.containsKey("IS_UPDATE")) {
                                if (!inputval.containsKey(columnname) && data.containsKey(columnname)) {
                                    inputval.put(columnname, saveval);
                                }
                            } else {
                                if (!inputval.containsKey(columnname)) {
                                    inputval.put(columnname, saveval);
                                }
                            }
                        }
                        //分区字段处理
                        if ("1".equals(ispartition)) {
                            String[] partitionval = FormTools.getPartition(saveval, tabuuid, viewcols);
                            if (partitionval == null) {
                                biz.setErrorCode("FRAME_00068");
                                break;
                            } else {
                                String partitionModel = formtypeinfo.getString("partitionModel");//2按年月分区，其他按年度分区
                                if ("2".equals(partitionModel)) {
                                    inputval.put("DATAYEAR", partitionval[0]);
                                    inputval.put("DATAMONTH", partitionval[1]);
                                } else {
                                    inputval.put("DATAYEAR", partitionval[0]);
                                }
                            }
                        }
                    }
                    //对特殊条码规则字段进行处理
                    JSONObject forminfo = config.getJSONObject("formtypeinfo");//表单信息
                    for (String key : inputval.keySet()) {
                        String con = inputval.get(key) == null ? "" : inputval.get(key).toString();
                        if (con.indexOf("##") >= 0) {
                            String val = FormTools.getConfigStr(con, inputval);
                            if (val.indexOf("--num--") > 0) {
                                BizOutput tobiz = siitToolsClient.findNextBarcode(val, forminfo.getString("typecode"));
                                if (!tobiz.isStatus() || "".equals(Convert.toReadStr(tobiz.getData()))) {
                                    biz.setErrorMessage(tobiz.getErrorMessage());
                                    biz.setErrorCode(tobiz.getErrorCode());
                                    break;
                                } else {
                                    val = Convert.toReadStr(tobiz.getData());
                                }
                            }
                            inputval.put(key, val);
                        }
                    }
                    if (biz.isStatus() && !inputval.containsKey("DATAYEAR")) {
                        biz.setErrorCode("FRAME_00069");
                    }
                    if (biz.isStatus()) {//BRANCHCODE
                        // Reset for each row, because each copied row may name a different
                        // BRANCHCODE.
                        branchid = "";
                        String branchcode = inputval.get("BRANCHCODE") == null ? "" : inputval.get("BRANCHCODE").toString();
                        LoginVo user = UserTools.getUser();
                        if (user != null && branchcode.equals(user.getUserBranch().getSfcode())) {
                            branchid = user.getUserBranch().getId();
                        }
                        if ("".equals(branchid)) {
                            BizOutput bbiz = authClient.findBranchSfcode(branchcode);
                            if (bbiz.isStatus() && bbiz.getData() != null) {
                                branchid = Convert.toReadStr(((Map) bbiz.getData()).get("tabuuid"));
                            }
                        }
                        if ("".equals(branchid)) {
                            biz.setErrorCode("FRAME_00070", branchcode);
                        }
                    }

                    //--生成全宗下的年度+门类+流水号
                    String classNumber = generateClassNumber(formtypeinfo, inputval);
                    inputval.put("CLASSNUMBER", classNumber);

                    //保存表单数据
                    if (biz.isStatus()) {
                        // Each row is saved separately, and the service result replaces biz.
                        biz = formInputService.saveCopyEntryInfo(inputval, forminfo, branchid);
                    }
                }
            } else {
                // A failed configuration lookup passes through as in the single save.
                biz.setErrorMessage(configinfo.getErrorMessage());
                biz.setErrorCode(configinfo.getErrorCode());
            }
            return biz;
        } catch (Exception ex) {
            // The same catch-all as the single save: an exception from any row, including serial
            // overflow, becomes FRAME_00063 with the sourcekey.
            biz.setErrorCode("FRAME_00063", param.getString("sourcekey"));
            logger.error(biz.getErrorMessage(), ex);
        }
        return biz;
    }
}
