/*
 * Serves list, export, image-tree, recycle-bin delete and archive-return operations for
 * configurable form controls. Each operation is driven by a JSON control config and by form
 * metadata read from remote clients. getListData is the hub: it finds the config in a local file,
 * bundled resources or a remote service, turns the request model into a named-parameter SQL query
 * with filters, sorting and partition expansion, and pages it on the default or the archive
 * datasource; export and image lookups call it, and the image-tree paths use the lighter
 * ListDataForCond. The archive datasource is reached either through getProxy() on methods
 * annotated @DataSource("siitarct") or by pushing and clearing DynamicContextHolder around
 * repository calls. The image tree is built recursively, threading a Long showIndex through as a
 * running display counter and rewriting the caller's PageView model and source key along the way.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.JbpmClient;
import com.nornenix.wfw.frame.client.SiitBorrowClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DynamicContextHolder;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataChildRelationParentRepository;
import com.nornenix.wfw.frame.dao.DataChildRelationRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataInfoManagementRepository;
import com.nornenix.wfw.frame.dao.DataProcessRelationRepository;
import com.nornenix.wfw.frame.dao.DataProcessRelationWorkRepository;
import com.nornenix.wfw.frame.dao.recyclebin.DataRecyclebinAltRepository;
import com.nornenix.wfw.frame.dao.recyclebin.DataRecyclebinRepository;
import com.nornenix.wfw.frame.dao.recyclebin.DataRecyclebinSqlRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.DataInfoManagementDTO;
import com.nornenix.wfw.frame.dto.ImageNodeInfoTreeDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enums.ModuleEnum;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.enums.YesOrNoEnum;
import com.nornenix.wfw.frame.po.DataChildRelationPO;
import com.nornenix.wfw.frame.po.DataChildRelationParentPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataInfoManagementPO;
import com.nornenix.wfw.frame.po.DataProcessRelationPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinAltPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinSqlPO;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.ExcelUtils;
import com.nornenix.wfw.frame.utils.GetIPAddress;
import com.nornenix.wfw.frame.utils.JSONFileTools;
import com.nornenix.wfw.frame.utils.JbpmUtils;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.ReadSelViewUtil;
import com.nornenix.wfw.frame.utils.SIITDBType;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BarcodeNode;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import com.nornenix.wfw.frame.viewvo.ImageReviewVO;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Keeps no per-request state in fields: apart from the logger, the regex constants and two string
 * constants, every field is an injected collaborator or configuration value, so concurrent calls
 * share only those.
 */
@Service
public class FrameControlLovService {

    private static final Logger logger = LoggerFactory.getLogger(FrameControlLovService.class);

    /**
     * Matches a named parameter that starts with :user_ and runs to the next whitespace, so a
     * closing ")" in text such as "(:user_username)" is captured too; the code using each of these
     * five patterns strips ")" before it derives the parameter name.
     */
    private static final String REGEX = "(:user_)[\\S]+";
    private static final Pattern PATTERN = Pattern.compile(REGEX);
    /**
     * Method placeholders carry a sub-mode after the prefix: splitting ":method_group_codes" on
     * "_" gives [":method", "group", "codes"], and element 1 selects list mode, group mode, or a
     * querylist inputflag lookup.
     */
    private static final String METHODREGEX = "(:method_)[\\S]+";
    private static final Pattern METHODPATTERN = Pattern.compile(METHODREGEX);
    /**
     * Date placeholders come in pairs within one sqlwhere fragment: the first occurrence is bound
     * to the parsed value and the second to the same value at 23:59:59, which gives an inclusive
     * whole-day range.
     */
    private static final String DATEREGEX = "(:date_)[\\S]+";
    private static final Pattern DATEPATTERN = Pattern.compile(DATEREGEX);
    /**
     * Date-area placeholders expect a two-element list value: the first placeholder takes element
     * 0 as a date and the second takes element 1 at 23:59:59.
     */
    private static final String DATEAREAREGEX = "(:datearea_)[\\S]+";
    private static final Pattern DATEAREAPATTERN = Pattern.compile(DATEAREAREGEX);
    /**
     * Array placeholders end with an index into an Object[] value after the last underscore, so
     * ":array_amt_1" is bound under "array_amt_1" to element 1.
     */
    private static final String ARRAYREGEX = "(:array_)[\\S]+";
    private static final Pattern ARRAYPATTERN = Pattern.compile(ARRAYREGEX);

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private AuthClient authClient;

    @Autowired
    private FrameSiitFormClient frameSiitFormClient;

    @Autowired
    private SiitAnnotaionTools siitAnnotaionTools;

    @Autowired
    private ImageReviewService imageReviewService;

    @Autowired
    private SiitToolsClient siitToolsClient;

    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;

    @Autowired
    private SiitBorrowClient borrowClient;

    @Autowired
    private DataChildRelationRepository dataChildRelationRepository;

    @Autowired
    private DataChildRelationParentRepository dataChildRelationParentRepository;

    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private DataInfoManagementRepository dataInfoManagementRepository;

    @Autowired
    private JbpmClient jbpmClient;

    @Autowired
    private DataProcessRelationWorkRepository dataProcessRelationWorkRepository;

    @Autowired
    private DataProcessRelationRepository dataProcessRelationRepository;

    /**
     * Application name. getListData compares it with "daSiitBaseService" to choose which
     * branch-permission table the hiddenrolebranch filter reads.
     */
    @Value("${spring.application.name}")
    private String modulename;

    @Autowired
    private DataRecyclebinRepository dataRecyclebinRepository;

    @Autowired
    private DataRecyclebinSqlRepository dataRecyclebinSqlRepository;

    @Autowired
    private DataRecyclebinAltRepository dataRecyclebinAltRepository;

    @Autowired
    private JbpmUtils jbpmUtils;

    /**
     * Process key used to start and look up archive-return workflows; the same value is also
     * written as the history node code.
     */
    private final static String EXECUTION_KEY = "fileReturn";

    /**
     * Callback path passed to jbpmUtils.completeToNextTask on both the approval path and the
     * return path.
     */
    private final static String CALLBACK_PATH = "/dynamic/doCallback";

    @Value("${siit.module.servicepath:''}")
    private String servicePath;

    /**
     * 查询控件json文件
     * @param controlkey
     */
    public JSONObject queryLovConfig(String controlkey) throws Exception {

        // Looks the control up by key among the "lov" configs first. Only when that lookup returns
        // null is the auth service asked for the config by LOV key.
        JSONObject jsonObject = JSONFileTools.readSelView(controlkey, "lov");
        if (jsonObject == null) {
            BizOutput biz = authClient.queryLovConfigByLovKey(controlkey);
            JSONObject lovInfo = null;
            if (biz.getData() != null) {
                // The BizOutput is turned into text and parsed again so that its fields can be
                // read as JSON; when "status" is true, the "data" member replaces the envelope.
                lovInfo = JSONObject.parseObject(biz + "");
                if (lovInfo != null && lovInfo.getBooleanValue("status")) {
                    lovInfo = lovInfo.getJSONObject("data");
                }
            }
            jsonObject = lovInfo;
        }
        // Both sources go through the same post-processing, which saves the i18n labels and strips
        // the SQL. A null config passes through and comes back as null.
        return queryLovConfig(jsonObject);
    }

    /**
     * 保存控件的国际化词条，并去掉查询sql后返回控件配置
     */
    public JSONObject queryLovConfig(JSONObject jsonObject) throws Exception {
        // in18Map is built only for a non-empty config and maps each label's sourcekey to its val.
        // Because it is a HashMap, a sourcekey that appears twice keeps the last val met in the
        // walk order: dependencies, controlhead, querylist, datalist.
        Map<String, String> in18Map = null;
        if (jsonObject != null && !jsonObject.isEmpty()) {
            in18Map = new HashMap();
            // Each labelled section is optional, and a missing key or a null object is skipped
            // without failing; entries inside the arrays are read as JSON objects.
            if (jsonObject.containsKey("dependencies")) {
                JSONObject dependencies = jsonObject.getJSONObject("dependencies");
                if (dependencies != null) {
                    String val = dependencies.getString("val");
                    String sourcekey = dependencies.getString("sourcekey");
                    in18Map.put(sourcekey, val);
                }
            }
            if (jsonObject.containsKey("controlhead")) {
                JSONObject controlhead = jsonObject.getJSONObject("controlhead");
                if (controlhead != null) {
                    String val = controlhead.getString("val");
                    String sourcekey = controlhead.getString("sourcekey");
                    in18Map.put(sourcekey, val);
                }
            }
            // Query-panel items can contribute three kinds of label: the input tip, the title, and
            // one name for each selectable value.
            if (jsonObject.containsKey("querylist")) {
                JSONArray queryList = jsonObject.getJSONArray("querylist");
                if (queryList != null && queryList.size() > 0) {
                    int m = queryList.size();
                    for (int n = 0; n < m; n++) {
                        JSONObject jsonObject1 = queryList.getJSONObject(n);
                        if (jsonObject1.containsKey("inputtip")) {
                            JSONObject inputtip = jsonObject1.getJSONObject("inputtip");
                            if (inputtip != null) {
                                in18Map.put(inputtip.getString("sourcekey"), inputtip.getString("val"));
                            }
                        }
                        if (jsonObject1.containsKey("title")) {
                            JSONObject title = jsonObject1.getJSONObject("title");
                            if (title != null) {
                                in18Map.put(title.getString("sourcekey"), title.getString("val"));
                            }
                        }
                        if (jsonObject1.containsKey("values")) {
                            JSONArray values = jsonObject1.getJSONArray("values");
                            if (values != null && values.size() > 0) {
                                int v = values.size();
                                for (int i = 0; i < v; i++) {
                                    JSONObject object = values.getJSONObject(i);
                                    if (object.containsKey("name")) {
                                        JSONObject name = object.getJSONObject("name");
                                        if (name != null) {
                                            in18Map.put(name.getString("sourcekey"), name.getString("val"));
                                        }
                                    }
                                }
                            }

                        }

                    }
                }

            }
            // Result-grid columns contribute their header name and the display names of their
            // coded values.
            if (jsonObject.containsKey("datalist")) {
                JSONObject datalist = jsonObject.getJSONObject("datalist");
                if (datalist != null && datalist.containsKey("collist")) {
                    JSONArray collist = datalist.getJSONArray("collist");
                    if (collist != null && collist.size() > 0) {
                        int n = collist.size();
                        for (int i = 0; i < n; i++) {
                            JSONObject jsonObject1 = collist.getJSONObject(i);
                            if (jsonObject1.containsKey("colname")) {
                                JSONObject colname = jsonObject1.getJSONObject("colname");
                                if (colname != null) {
                                    in18Map.put(colname.getString("sourcekey"), colname.getString("val"));
                                }
                            }
                            if (jsonObject1.containsKey("valshowname")) {
                                JSONArray valshowname = jsonObject1.getJSONArray("valshowname");
                                if (valshowname != null && valshowname.size() > 0) {
                                    int m = valshowname.size();
                                    for (int y = 0; y < m; y++) {
                                        JSONObject object = valshowname.getJSONObject(y);
                                        if (object.containsKey("name")) {
                                            JSONObject name = object.getJSONObject("name");
                                            if (name != null) {
                                                in18Map.put(name.getString("sourcekey"), name.getString("val"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The auth service is called only when at least one label was collected, so a config
            // without labels causes no remote write.
            if (in18Map != null && !in18Map.isEmpty()) {
                authClient.saveLovI18n(in18Map);//将国际化词条存起来
            }
            // The query SQL is removed before the config is returned, so callers never receive it.
            // The removal edits the object that was passed in.
            if (jsonObject.containsKey("querysql")) {
                jsonObject.remove("querysql");
            }
        }

        return jsonObject;
    }

    /**
     * 查询列表数据
     * @param paramsMap
     * @param curruser
     */
    public PageView getListData(PageView<Map<String, Object>> paramsMap, LoginVo curruser) throws Exception {
        // The caller's config version. A loaded config whose "version" differs from it is replaced
        // further down by a fresh one from the form service.
        String version = Convert.toReadStr(paramsMap.getVersion());
        PageView page = null;
        String sqlKey = Convert.toReadStr(paramsMap.getSqlKey());
        String selconTrol = Convert.toReadStr(paramsMap.getSelControl());
        String sourceKey = Convert.toReadStr(paramsMap.getSourcekey());

        // Decides whether the config is written to the view cache: it ends false only when the
        // config had to be refreshed because of a version mismatch.
        boolean islocalfile = true;

        JSONObject jsonObject = null;
        //读取本地文件
        String jsonstr = "";
        // startTime is reset after each stage, so each numbered log line reports the time spent in
        // the stage just before it.
        long startTime = System.currentTimeMillis();
        logger.info("----------Operation took {} 1------------");
        long endTime = 0;
        long duration = 0;
        try {
            // The first source is a file named after sqlKey, and an empty string means there is no
            // such file. Only then is the auth service asked by SQL key, with the same status/data
            // unwrapping as queryLovConfig.
            jsonstr = JSONFileTools.readJsonData("controls/lov/" + sqlKey + ".json");
            if ("".equals(jsonstr)) {
                BizOutput biz = authClient.queryLovConfigBySqlKey(sqlKey);
                endTime = System.currentTimeMillis();
                duration = endTime - startTime;
                logger.info("Operation took {authClient.queryLovConfigBySqlKey} milliseconds:" + duration);
                JSONObject lovInfo = null;
                if (biz.getData() != null) {
                    lovInfo = JSONObject.parseObject(biz + "");
                    if (lovInfo != null && lovInfo.getBooleanValue("status")) {
                        lovInfo = lovInfo.getJSONObject("data");
                    }
                }
                jsonstr = JSONObject.toJSONString(lovInfo);
                if ("".equals(jsonstr)) {
                    logger.info("加载本地LOV组件文件失败: controls/lov/" + sqlKey + ".json 内容为空.");
                }
            }
        } catch (Exception ex) {
            // A failure in either lookup is logged and swallowed, and jsonstr keeps its earlier
            // value, so the fallbacks below still run.
            logger.error("加载本地LOV组件文件异常:controls/lov/" + sqlKey + ".json", ex);
        }
        // With nothing loaded by sqlKey, the bundled "lov" resources are tried under the
        // selControl key instead, first through JSONFileTools and then through ReadSelViewUtil.
        if (Convert.isNullOrEmpty(jsonstr)) {
            islocalfile = false;
            logger.info("加载本地LOV组件文件jar : controls/lov/" + sqlKey + ".json");
            //读取jar中的文件
            jsonObject = JSONFileTools.readSelView(selconTrol, "lov");
            if (jsonObject == null) {
                jsonObject = ReadSelViewUtil.readSelView(selconTrol, "lov");
            }
        } else {
            jsonObject = JSONObject.parseObject(jsonstr);

        }
        logger.info("Operation took {} 2---", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // Last resort: the form service's view JSON for sqlKey, unwrapped from its envelope only
        // when status is true.
        if (jsonObject == null) {
            BizOutput biz = frameSiitFormClient.findinViewJson(sqlKey);
            endTime = System.currentTimeMillis();
            duration = endTime - startTime;
            logger.info("Operation took {frameSiitFormClient.findinViewJson} milliseconds:" + duration);
            if (biz.getData() != null) {
                jsonObject = JSONObject.parseObject(biz + "");
                if (jsonObject != null && jsonObject.getBooleanValue("status")) {
                    jsonObject = jsonObject.getJSONObject("data");
                }
            }
        }
        logger.info("Operation took {} 3----", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        if (jsonObject != null) {
            // Finding any config resets islocalfile to true, which overrides the false set on the
            // bundled-resource path. It is cleared again only after a version refresh, and that is
            // the case in which putSelView caches the config under sqlKey.
            islocalfile = true;
            String fileversion = jsonObject.getString("version");
            if (!version.equals(fileversion)) {
                //如果版本不一致请求模块获取json文件
                BizOutput biz = frameSiitFormClient.initViewJson(sqlKey);
                endTime = System.currentTimeMillis();
                duration = endTime - startTime;
                logger.info("Operation took {frameSiitFormClient.initViewJson} milliseconds:" + duration);
                jsonObject = JSONObject.parseObject(biz + "");
                if (jsonObject != null && jsonObject.getBooleanValue("status")) {
                    jsonObject = jsonObject.getJSONObject("data");
                }
                islocalfile = false;
            }
        }
        if (!islocalfile) {
            ReadSelViewUtil.putSelView(sqlKey, jsonObject);
        }

        logger.info("Operation took {} 4----", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        Object partitionValue = null;
        String partitionColumnName = "";
        // partitionName names the request-model key whose value replaces the @partitionValue
        // placeholder in the SQL. An empty name means there is no partition key.
        if (jsonObject.containsKey("partitionName")) {
            partitionColumnName = jsonObject.getString("partitionName");
        }

        StringBuilder countSql = new StringBuilder();
        StringBuilder sql = new StringBuilder();
        Map<String, Object> param = new HashMap<>();

        // IS_INPUT "1" marks an input list. Only then are the form's archive-confirmation and scan
        // settings fetched; both flags stay "0" otherwise.
        String isInput = (String) paramsMap.getModel().get("IS_INPUT");
        String isConfirmArchive = "0";
        String isScan = "0";
        if (isInput != null && isInput.equals("1")) {
            String tableUuid = jsonObject.getString("tableUuid");
            BizOutput formTypeBiz = frameSiitFormClient.queryFormType(tableUuid);
            endTime = System.currentTimeMillis();
            duration = endTime - startTime;
            logger.info("Operation took {frameSiitFormClient.queryFormType} milliseconds:" + duration);
            if (formTypeBiz.isStatus() && formTypeBiz.getData() != null) {
                JSONObject formtypeinfo = JSON.parseObject(JSONObject.toJSONString(formTypeBiz.getData()));
                if ("1".equals(formtypeinfo.getString("isConfirmArchive"))) {
                    isConfirmArchive = "1";
                }
            }
            // Any webscan value other than "0" switches scan filtering on, and so does a missing
            // one, because getString then returns null.
            if (!"0".equals(jsonObject.getString("webscan"))) {
                isScan = "1";
            }
        }
        logger.info("----------Operation took {} 5-------------");
        // SQL is built only when the config has a querysql entry keyed by sqlKey; otherwise sql
        // and countSql stay empty.
        if (!jsonObject.isEmpty() && jsonObject.containsKey("querysql")) {
            if (jsonObject.getJSONObject("querysql").containsKey(sqlKey)) {
                JSONObject object = jsonObject.getJSONObject("querysql").getJSONObject(sqlKey);
                // beforesql is the base statement that everything below extends by appending.
                // Fixed fragments such as " AND T.BRANCHCODE IN (...)" expect it to end inside a
                // WHERE clause and to use the alias t or T.
                sql.append(object.getString("beforesql"));
                //查找用户待审批签字数据
                if (sourceKey.endsWith("_APPROVAL")) {
                    // Approval lists insert the PROCESSKEY column before the first lowercase
                    // "from" and the process-relation joins before the first lowercase "where".
                    // They then keep open processes of this form in which the current user is a
                    // reviewer. beforesql must contain both keywords in lowercase, because an
                    // insert at index -1 throws.
                    sql.insert(sql.indexOf("from"), " ,dpr.PROCESSKEY ");
                    sql.insert(sql.indexOf("where"), " left join data_process_relation dpr on  dpr.bussuuid=t.tabuuid and dpr.formuuid=t.formtypeuuid left join data_process_relation_work dprw on dpr.formuuid=dprw.formuuid and dpr.bussuuid=dprw.bussuuid ");
                    sql.append("  and dpr.formuuid=:formuuid and dpr.isend=:isend and dprw.reviewer=:reviewer ");
                    param.put("formuuid", jsonObject.getString("tableUuid"));
                    param.put("isend", "0");
                    param.put("reviewer", curruser.getUsername());
                }
                // A data-charge restriction only binds a parameter whose name comes from the
                // config; its SQL must already appear in beforesql. A comma-separated value such
                // as "A,B" is bound as the list [A, B] for an IN clause, and a single value is
                // bound as a string.
                if (object.containsKey("dataChargeColumnName") && !Convert.isNullOrEmpty(object.getString("dataChargeColumnName")) &&
                        object.containsKey("dataChargeColumnValue") && !Convert.isNullOrEmpty(object.getString("dataChargeColumnValue"))) {
                    if (object.getString("dataChargeColumnValue").indexOf(",") != -1) {
                        param.put(object.getString("dataChargeColumnName"), Arrays.asList(object.getString("dataChargeColumnValue").split(",")));
                    } else {
                        param.put(object.getString("dataChargeColumnName"), object.getString("dataChargeColumnValue"));
                    }
                }
                // Each request-model key with a non-empty value and an entry in sqlwhere appends
                // that entry's fragment and binds parameters in the style the fragment calls for.
                // The checks run in the order array, method, date, datearea, like, numberarea,
                // hiddenrolebranch, special values, plain; the first match decides.
                if (object.containsKey("sqlwhere") && paramsMap.getModel() != null) {
                    Object value = "";
                    String tempsql = "";
                    JSONObject sqlWhere = object.getJSONObject("sqlwhere");
                    Map<String, Object> params = paramsMap.getModel();
                    Matcher matcher;
                    for (String key : paramsMap.getModel().keySet()) {
                        value = params.get(key);
                        // The partition key is not bound as a parameter. Its value is held in
                        // partitionValue for textual substitution later, and only when the SQL
                        // built so far contains the placeholder.
                        if (!"".equals(partitionColumnName) && key.equals(partitionColumnName) && sql.toString().contains("@partitionValue")) {
                            partitionValue = value;
                            continue;
                        }
                        if (!"".equals(Convert.toReadStr(value)) &&
                                sqlWhere.containsKey(key)) {
                            tempsql = sqlWhere.getString(key);
                            if (tempsql.toLowerCase().contains(":array_")) {
                                matcher = ARRAYPATTERN.matcher(tempsql);
                                while (matcher.find()) {
                                    String newStr = matcher.group();
                                    if (newStr.endsWith(")")) {
                                        newStr = newStr.replace(")", "");
                                    }
                                    // The value must be an Object[]. The bound name drops the
                                    // leading colon, so ":array_amt_1)" becomes "array_amt_1"
                                    // holding o[1]; a non-numeric suffix, or an index past the end
                                    // of the array, throws.
                                    Object[] o = (Object[]) value;
                                    // 参数名末尾下划线之后为数组下标
                                    String i = newStr.substring(newStr.lastIndexOf("_") + 1);
                                    param.put(newStr.substring(1), o[Integer.parseInt(i)]);
                                }
                            } else if (tempsql.toLowerCase().contains(":method_")) {
                                matcher = METHODPATTERN.matcher(tempsql);
                                while (matcher.find()) {
                                    String newStr = matcher.group();
                                    if (newStr.endsWith(")")) {
                                        newStr = newStr.replace(")", "");
                                    }
                                    String[] strs = newStr.split("_");
                                    // List mode: the value must be a List, and each element is
                                    // bound in its String form. The continue only moves on to the
                                    // next placeholder in the same fragment.
                                    if ("list".equalsIgnoreCase(strs[1])) {

                                        List objs = (List) value;
                                        List<String> jstr = new ArrayList<>();
                                        for (Object o1 : objs) {
                                            jstr.add(String.valueOf(o1));
                                        }
                                        param.put(newStr.substring(1), jstr);
                                        continue;
                                    } else if ("group".equalsIgnoreCase(strs[1])) {
                                        // Group mode: the value is a comma-separated String that
                                        // is split and trimmed, so "a, b" binds ["a", "b"].
                                        String value1 = (String) value;
                                        String[] objs = value1.split(",");
                                        List<String> jstr = new ArrayList<>();
                                        for (Object o1 : objs) {
                                            String val1 = Convert.toReadStr(o1);
                                            jstr.add(val1.trim());
                                        }
                                        param.put(newStr.substring(1), jstr);
                                        continue;
                                    } else {
                                        // Any other mode names a querylist item by its inputflag.
                                        // The bound value is read from the request-model map
                                        // "<flag>Data" under that item's lovkey in upper case.
                                        JSONArray querylist = jsonObject.getJSONArray("querylist");
                                        if (querylist != null && querylist.size() > 0) {
                                            for (int i = 0; i < querylist.size(); i++) {
                                                JSONObject obj = querylist.getJSONObject(i);
                                                if (strs[1].equals(obj.getString("inputflag"))) {
                                                    String lovkey = obj.getString("lovkey").toUpperCase();
                                                    HashMap<String, Object> data = (HashMap) params.get(strs[1] + "Data");
                                                    param.put(newStr.substring(1, newStr.length()), data.get(lovkey));
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (tempsql.toLowerCase().contains(":date_")) {
                                matcher = DATEPATTERN.matcher(tempsql);
                                // i counts the placeholders in this fragment: index 0 gets the
                                // value parsed as a date, index 1 gets the same value at 23:59:59,
                                // and any further placeholder stays unbound.
                                int i = 0;
                                while (matcher.find()) {
                                    String newStr = matcher.group();
                                    if (newStr.endsWith(")")) {
                                        newStr = newStr.replace(")", "");
                                    }
                                    if (i == 0) {
                                        param.put(newStr.substring(1), Convert.parseDate(value + ""));
                                    }
                                    if (i == 1) {
                                        param.put(newStr.substring(1), Convert.parseDate(value + " 23:59:59", "yyyy-MM-dd HH:mm:ss"));
                                    }
                                    i++;
                                }
                            } else if (tempsql.toLowerCase().contains(":datearea_")) {
                                matcher = DATEAREAPATTERN.matcher(tempsql);
                                int i = 0;
                                while (matcher.find()) {
                                    String newStr = matcher.group();
                                    if (newStr.endsWith(")")) {
                                        newStr = newStr.replace(")", "");
                                    }
                                    // The value must be a List holding at least as many elements
                                    // as there are placeholders: element 0 is the start and
                                    // element 1 is the end of the range.
                                    List objs = (List) value;
                                    if (i == 0) {
                                        param.put(newStr.substring(1), Convert.parseDate(objs.get(0) + ""));
                                    }
                                    if (i == 1) {
                                        param.put(newStr.substring(1), Convert.parseDate(objs.get(1) + " 23:59:59", "yyyy-MM-dd HH:mm:ss"));
                                    }
                                    i++;
                                }
                            } else if (tempsql.toLowerCase().contains("like")) {
                                // Any fragment that contains "like" in any case binds the value
                                // wrapped in % on both sides. Fragments that also contain :all_
                                // bind it under the name "all_<key>" instead of the key.
                                if (tempsql.toLowerCase().contains(":all_")) {
                                    param.put("all_" + key, "%" + value + "%");
                                } else {
                                    param.put(key, "%" + value + "%");
                                }
                            } else if ("numberarea".equals(tempsql)) {
                                // numberarea is a marker: the real fragment is stored under
                                // key_all, key_end or key_start, depending on which bounds are
                                // filled. For the value [10, ""] only startnum is set, so
                                // key_start is appended with numberarea_<key>0 = 10. A list whose
                                // size is not 2, or two blank bounds, leaves the marker, which is
                                // then cleared so nothing is appended; non-numeric bounds throw in
                                // Long.parseLong.
                                List objs = (List) value;
                                if (objs.size() == 2) {
                                    Long startnum = null;
                                    Long endnum = null;
                                    if (!"".equals(Convert.toReadStr(objs.get(0)))) {
                                        startnum = Long.parseLong(Convert.toReadStr(objs.get(0)));
                                    }
                                    if (!"".equals(Convert.toReadStr(objs.get(1)))) {
                                        endnum = Long.parseLong(Convert.toReadStr(objs.get(1)));
                                    }
                                    if (startnum != null && endnum != null) {
                                        tempsql = sqlWhere.getString(key + "_all");
                                        param.put("numberarea_" + key + "0", startnum);
                                        param.put("numberarea_" + key + "1", endnum);
                                    } else if (startnum == null && endnum != null) {
                                        tempsql = sqlWhere.getString(key + "_end");
                                        param.put("numberarea_" + key + "1", endnum);
                                    } else if (startnum != null && endnum == null) {
                                        tempsql = sqlWhere.getString(key + "_start");
                                        param.put("numberarea_" + key + "0", startnum);
                                    }
                                }
                                if ("numberarea".equals(tempsql)) {
                                    tempsql = "";
                                }
                            } else if ("hiddenrolebranch".equals(tempsql)) {
                                // The hiddenrolebranch marker becomes a subquery that limits the
                                // column to the branches linked to the logged-in user's key. The
                                // base-service module reads base_databranch, and every other
                                // module reads data_databranch.
                                if (!"daSiitBaseService".equals(modulename)) {
                                    tempsql = "and  " + key + " in (select z.branchcode from data_databranch z where z.useruuid = :loginuseraccount )";
                                } else {
                                    tempsql = "and  " + key + " in (select z.branchcode from base_databranch z where z.useruuid = :loginuseraccount )";
                                }
                                param.put("loginuseraccount", curruser.getUserkey());
                            } else if ("##CURRBRANCH".equals(value)) {
                                // The special values ##CURRBRANCH and ##CURRUSER are replaced by
                                // the current branch code and user name before binding; the
                                // fragment itself still comes from sqlwhere.
                                param.put(key, curruser.getUserBranch().getSfcode());
                            } else if ("##CURRUSER".equals(value)) {
                                param.put(key, curruser.getUsername());
                            } else {
                                param.put(key, value);
                            }
                            // Appended after binding in every branch above, so each fragment's
                            // placeholders must use the names bound there.
                            sql.append(tempsql);
                        } else if (!"".equals(Convert.toReadStr(value)) && "NODEBRANCHCODE".equals(key)) {
                            // NODEBRANCHCODE filters even without a sqlwhere entry. SELECTTABUUIDS
                            // is appended whenever the key is present and not handled by sqlwhere,
                            // whatever its value.
                            sql.append(" AND T.BRANCHCODE IN (:NODEBRANCHCODE)");
                            param.put("NODEBRANCHCODE", value);
                        } else if ("SELECTTABUUIDS".equals(key)) {
                            sql.append(" AND T.TABUUID IN (:SELECTTABUUIDS) ");
                            param.put("SELECTTABUUIDS", paramsMap.getModel().get("SELECTTABUUIDS"));
                        }
                    }

                }
                logger.info("----------Operation took {} 6-------------");
                //非审批表单时增加归档及扫描状态条件
                if (!sourceKey.endsWith("APPROVAL")) {
                    //归档状态判断
                    if (isConfirmArchive.equals("1")) {
                        // Forms that need archive confirmation show only rows with
                        // IS_CONFIRM_ARCHIVE "0". Scan forms show only rows that need a scan and
                        // have STATUS "1". Both filters apply only when the source key does not
                        // end in APPROVAL.
                        sql.append(" AND T.IS_CONFIRM_ARCHIVE =:IS_CONFIRM_ARCHIVE ");
                        param.put("IS_CONFIRM_ARCHIVE", "0");
                    }
                    if (isScan.equals("1")) {
                        //只查询需要扫描且状态为1的数据
                        sql.append(" AND T.IS_NEED_SCAN =:IS_NEED_SCAN AND T.STATUS = :STATUS ");
                        param.put("IS_NEED_SCAN", "1");
                        param.put("STATUS", "1");
                    }
                }
                // Archive-process requests turn the rest of the model into filters. The flag
                // itself is removed before the loop. START_PERIOD and END_PERIOD bound a DATAMONTH
                // range, and other keys that are not already bound become equality filters on
                // T.<key>. Every identifier key is bound in its String form, empty values
                // included.
                String isArchiveProcess = (String) paramsMap.getModel().get("isArchiveProcess");
                if (isArchiveProcess != null && isArchiveProcess.equals("1")) {
                    paramsMap.getModel().remove("isArchiveProcess");
                    String value = "";
                    for (String key : paramsMap.getModel().keySet()) {
                        // 列名直接拼入sql，只允许标识符
                        if (!key.matches("\\w+")) {
                            continue;
                        }
                        value = Convert.toReadStr(paramsMap.getModel().get(key));
                        if ("START_PERIOD".equals(key)) {
                            sql.append(" AND T.DATAMONTH >= :" + key);
                        } else if ("END_PERIOD".equals(key)) {
                            sql.append(" AND T.DATAMONTH <= :" + key);
                        } else if (!param.containsKey(key)) {
                            sql.append(" AND T." + key + " = :" + key);
                        }
                        param.put(key, value);
                    }


                }
                logger.info("----------Operation took {} 7-------------");
                // The count wraps the statement before any ordering is added, so ORDER BY never
                // reaches the count query.
                countSql.append("select COUNT(*) from (" + sql.toString() + ") a");

                // getHSSFWorkbook sets expExcelSort to "expexcelsort", which replaces the config's
                // aftersql with the export ordering that SiitAnnotaionTools supplies for the
                // source key.
                String expExcelSort = (String) paramsMap.getModel().get("expExcelSort");
                if (expExcelSort != null && !expExcelSort.equals("") && expExcelSort.equalsIgnoreCase("expexcelsort")) {
                    String aftersql = siitAnnotaionTools.expExcelSort(paramsMap.getSourcekey());
                    sql.append(" " + aftersql + " ");
                } else if (object.containsKey("aftersql")) {
                    String aftersql = Convert.toReadStr(object.getString("aftersql"));
                    // querysort is a column name followed by one direction character, and it fills
                    // the ordercol and ordertype tokens of aftersql. "AMOUNT-" gives t.AMOUNT desc
                    // and "AMOUNT+" gives t.AMOUNT asc. A name part that is empty or not a plain
                    // identifier falls back to defaultsort with an empty direction, and with no
                    // defaultsort to CREATEDATE asc.
                    String sort = Convert.toReadStr(paramsMap.getQuerysort());
                    // 排序列直接拼入sql，只允许标识符
                    if (!"".equals(sort) && sort.substring(0, sort.length() - 1).matches("\\w+")) {
                        String col = "t." + sort.substring(0, sort.length() - 1);
                        String aes = sort.substring(sort.length() - 1);
                        aftersql = aftersql.replaceAll("ordercol", col);
                        if ("+".equals(aes)) {
                            aftersql = aftersql.replaceAll("ordertype", "asc");
                        } else {
                            aftersql = aftersql.replaceAll("ordertype", "desc");
                        }
                    } else if (object.containsKey("defaultsort") && !"".equals(Convert.toReadStr(object.getString("defaultsort")))) {
                        aftersql = aftersql.replaceAll("ordercol", Convert.toReadStr(object.getString("defaultsort")));
                        aftersql = aftersql.replaceAll("ordertype", "");
                    } else {
                        aftersql = aftersql.replaceAll("ordercol", "CREATEDATE");
                        aftersql = aftersql.replaceAll("ordertype", "asc");
                    }
                    sql.append(" " + aftersql + " ");
                }
            }
        }

        Matcher matcher;
        // Any :user_<field> placeholder in the built SQL is bound from the field of that name on
        // the session user from UserTools.getUser(), not on curruser; ":user_username" binds
        // "user_username". getDeclaredField sees only fields declared on the user's own class. A
        // missing field leaves the parameter unbound, and a non-String field fails the cast.
        if (sql.toString().toLowerCase().contains(":user_")) {
            matcher = PATTERN.matcher(sql);
            LoginVo loginVo = UserTools.getUser();
            while (matcher.find()) {
                String newStr = matcher.group();
                if (newStr.endsWith(")")) {
                    newStr = newStr.replace(")", "");
                }
                String fieldname = newStr.replace(":user_", "");
                Field field = null;
                try {
                    field = loginVo.getClass().getDeclaredField(fieldname);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (field != null) {
                    field.setAccessible(true);
                    String result = (String) field.get(loginVo);
                    param.put(newStr.substring(1), result);
                }
            }
        }
        logger.info("----------Operation took {} 8-------------");
        // currPage and pageSize arrive as objects and are parsed from their string form; a blank
        // or non-numeric value throws NumberFormatException.
        int pageIndex = Integer.parseInt(Convert.toReadStr(paramsMap.getCurrPage()));
        int pageSize = Integer.parseInt(Convert.toReadStr(paramsMap.getPageSize()));

        String finalSql = "";
        String finalCountSql = "";
        // A String partition value must consist of word characters only, and it is substituted
        // literally into both queries.
        if (!Convert.isNullOrEmpty(partitionValue) && partitionValue instanceof String) {
            if (!Convert.toReadStr(partitionValue).matches("\\w+")) {
                throw new IllegalArgumentException("partitionValue format error");
            }
            finalSql = sql.toString().replace("@partitionValue", Convert.toReadStr(partitionValue));
            finalCountSql = countSql.toString().replace("@partitionValue", Convert.toReadStr(partitionValue));
        } else if (!Convert.isNullOrEmpty(partitionValue) && partitionValue instanceof List) {
            // A List gives a range from its first element to its last. A single value, or a first
            // element equal to the last, queries one partition. Otherwise both ends must be yyyyMM
            // with a month from 01 to 12, and the first must not be later than the last, or the
            // request is rejected. The ORDER BY tail is cut off first so it can be applied again
            // around the combined query.
            List partitionList = (List) partitionValue;
            String orderby = sql.toString().toLowerCase().indexOf("order by") != -1 ? sql.toString().substring(sql.toString().toLowerCase().indexOf("order by")) : "";
            if (partitionList.size() > 0) {
                String nextval = Convert.toReadStr(partitionList.get(0));
                String end = Convert.toReadStr(partitionList.get(partitionList.size() - 1));
                String currval = "";
                String tmpSql = orderby.isEmpty() ? sql.toString() : sql.toString().substring(0, sql.length() - orderby.length());
                if (!nextval.matches("\\w+") || (!nextval.equals(end) && (!nextval.matches("\\d{4}(0[1-9]|1[0-2])") || !end.matches("\\d{4}(0[1-9]|1[0-2])") || nextval.compareTo(end) > 0))) {
                    throw new IllegalArgumentException("partitionValue range error");
                }
                // Oracle: one copy of the statement per month, joined with UNION ALL, so a
                // three-month range gives the first copy plus two more. The loop stops when
                // nextval reaches end, which the checks above ensure. The union is wrapped both
                // for the count and for the ordered select.
                if (SIITDBType.IsOracle()) {
                    finalSql = tmpSql.replace("@partitionValue", Convert.toReadStr(partitionList.get(0)));
                    while (!nextval.equals(end) && !nextval.equals(currval)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(format.parse(nextval));
                        ca.add(Calendar.MONTH, 1);
                        nextval = format.format(ca.getTime());
                        finalSql += " union all " + tmpSql.replace("@partitionValue", nextval);
                    }
                    finalCountSql = "select count(0) from (" + finalSql + ") t ";
                    finalSql = "select * from (" + finalSql + ") t " + orderby;
                } else if (SIITDBType.IsMysql()) {
                    // MySQL: a single statement whose partition list names every month. The text
                    // between "partition (" (11 characters) and the placeholder is used as a
                    // prefix, so two months with prefix p give "partition (p<m1>,p<m2>" followed
                    // by the rest of the statement. The alias prefixes t. and T. and the bare
                    // aliases are then removed from both queries.
                    String sqlStart = sql.toString().substring(0, sql.toString().toLowerCase().indexOf("partition (") + 11);
                    String sqlEnd = sql.toString().substring(sql.toString().indexOf("@partitionValue")).replace("@partitionValue", "");
                    String tableName = sql.toString().substring(sql.toString().toLowerCase().indexOf("partition (") + 11, sql.toString().indexOf("@partitionValue"));
                    finalSql += sqlStart + tableName + nextval + ",";
                    while (!nextval.equals(end) && !nextval.equals(currval)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(format.parse(nextval));
                        ca.add(Calendar.MONTH, 1);
                        nextval = format.format(ca.getTime());
                        finalSql += tableName + nextval + ",";
                    }
                    finalSql = finalSql.substring(0, finalSql.length() - 1) + sqlEnd;
                    finalCountSql = ("select count(0) from (" + finalSql + ")  t").replace("t.", "").replace("T.", "").replace(" t ", " ").replace(" T ", " ");
                    finalSql = finalSql.replace("t.", "").replace("T.", "").replace(" t ", " ").replace(" T ", " ");
                }
            }
        } else if (sql.toString().contains("@partitionValue")) {
            // A partitioned statement with no partition value loses the text from the uppercase
            // word PARTITION through "@partitionValue)" (16 characters), so the whole table is
            // queried; here the keyword must be written in upper case.
            finalSql = sql.toString().substring(0, sql.toString().indexOf("PARTITION"))
                    + sql.toString().substring(sql.toString().indexOf("@partitionValue)") + 16);
            finalCountSql = countSql.toString().substring(0, countSql.toString().indexOf("PARTITION"))
                    + countSql.toString().substring(countSql.toString().indexOf("@partitionValue)") + 16);
        } else {
            finalSql = sql.toString();
            finalCountSql = countSql.toString();
        }
        logger.info("Operation took {} 9----", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // When isConfirmArchive was set above, the page is read from the archive datasource
        // through the proxy, so the annotation on that method applies; all other lists use the
        // default datasource.
        if (isConfirmArchive.equals("1")) {
            System.out.println("isConfirmArchive.equals(\"1\")");
            page = this.getProxy().getMapPageBySqltoArct(finalSql, finalCountSql, param, pageIndex, pageSize);//从归档库查询当前页数据
        } else {
            System.out.println("isConfirmArchive.equals(\"0\")");
            page = baseNativeSqlRepository.getMapPageBySql(finalSql, finalCountSql, param, pageIndex, pageSize);
        }
        endTime = System.currentTimeMillis();
        duration = endTime - startTime;
        logger.info("Operation took {baseNativeSqlRepository.getMapPageBySql} milliseconds:" + duration);
        // In each returned row, columns flagged isdesensitization "1" have their values masked by
        // Convert.desensitizationField. Any page with rows needs datalist.collist in the config.
        if (page.getItems() != null && page.getItems().size() > 0) {
            JSONArray colList = jsonObject.getJSONObject("datalist").getJSONArray("collist");
            List items = new ArrayList();
            for (Object obj : page.getItems()) {
                Map<String, Object> map = (Map<String, Object>) obj;
                for (int i = 0; i < colList.size(); i++) {
                    JSONObject colObj = colList.getJSONObject(i);

                    if ("1".equals(colObj.getString("isdesensitization"))) {
                        String colname = colObj.getString("datacol");
                        String replaced = Convert.desensitizationField(map.get(colname));
                        map.put(colname, replaced);
                    }
                }
                items.add(map);
            }
            page.setItems(items);
        }
        logger.info("Operation took {} 10----", System.currentTimeMillis() - startTime);
        return page;
    }

    /**
     * 查询归档库数据
     *
     * @param sql
     * @param countSql
     * @param param
     * @param pageIndex
     * @param pageSize
     */
    @DataSource("siitarct")
    public PageView getMapPageBySqltoArct(String sql, String countSql, Map<String, Object> param, Integer pageIndex, Integer pageSize) throws Exception {
        // Switches to the archive datasource when reached through the Spring-managed bean, as
        // getListData does through getProxy().
        return baseNativeSqlRepository.getMapPageBySql(sql, countSql, param, pageIndex, pageSize);
    }


    /**
     * Standalone demonstration of a masking pattern: each character with at least three characters
     * before it and three after it becomes "*", so "1234567890" prints "123****890".
     */
    public static void main(String[] args) {
        String str = "1234567890";
        String replaced = str.replaceAll(".(?<=....)(?=.{3})", "*");
        System.out.println(replaced);
    }

    /**
     * 通过代理类调用
     */
    private FrameControlLovService getProxy() {
        // Looks this bean up in the Spring context, so calls to the @DataSource-annotated methods
        // go through the bean Spring manages rather than through this.
        return (FrameControlLovService) SpringContextUtils.getApplication().getBean(this.getClass());
    }

    /**
     * 从归档库查询条码影像
     *
     * @param formType
     * @param barcode
     * @param datayear
     * @param datamonth
     * @param doclevel
     */
    @DataSource("siitarct")
    public BizOutput getImagesByBarcodeToArct(Map<String, String> formType, String barcode, String datayear, String datamonth, Integer doclevel,
                                       Map<String, Object> tempObj, String type, String imageUuid) throws Exception {
        // The image lookup uses the year and month from tempObj's DATAYEAR and DATAMONTH, not from
        // the datayear and datamonth arguments; doclevel carries the caller's look level.
        return imageReviewService.getImagesByBarcode(formType, barcode, Convert.toReadStr(tempObj.get("DATAYEAR")), Convert.toReadStr(tempObj.get("DATAMONTH")), Convert.toInteger(doclevel), tempObj, type, imageUuid);
    }


    /**
     * 从归档库查询list data数据
     *
     * @param tableName
     * @param paramsMap
     * @param curruser
     * @param showColumnList
     * @param bkey
     */
    @DataSource("siitarct")
    public PageView ListDataForCondToArct(String tableName, PageView<Map<String, Object>> paramsMap, LoginVo curruser, List<String> showColumnList, String bkey) throws Exception {
        // Delegates directly, so the whole query and its page count run on whatever datasource the
        // annotation has selected.
        return ListDataForCond(tableName, paramsMap, curruser, showColumnList, bkey);
    }


    public PageView ListDataForCond(String tableName, PageView<Map<String, Object>> paramsMap, LoginVo curruser, List<String> showColumnList, String bkey) throws Exception {
        PageView page = null;

        StringBuilder countSql = new StringBuilder();
        StringBuilder sql = new StringBuilder();
        Map<String, Object> param = new HashMap<>();

        // A null or empty table name returns null without running a query.
        if (null != tableName && !"".equals(tableName)) {

            sql.append("select * ");
            // bkey lists barcode columns separated by ";". Unless it holds only separators, a
            // BAECODEVALUE column is added: "DATAYEAR;CODE" gives (T.DATAYEAR || T.CODE) on Oracle
            // and (CONCAT_WS('',T.DATAYEAR , T.CODE)) on MySQL. Column names are upper-cased here.
            String[] strs = bkey.split(";");
            if (strs != null && strs.length > 0) {
                sql.append(",(");

                if (SIITDBType.IsOracle()) {
                    for (int i = 0; i < strs.length; i++) {
                        sql.append("T.");
                        sql.append(strs[i].toUpperCase());
                        if (i < strs.length - 1) {
                            sql.append(" || ");
                        }
                    }
                } else if (SIITDBType.IsMysql()) {
                    if (strs.length > 1) {
                        sql.append("CONCAT_WS('',");
                    }
                    for (int i = 0; i < strs.length; i++) {
                        sql.append("T.");
                        sql.append(strs[i].toUpperCase());
                        if (i < strs.length - 1) {
                            sql.append(" , ");
                        }
                    }
                    if (strs.length > 1) {
                        sql.append(")");
                    }
                }
                sql.append(") BAECODEVALUE");
            }

            // Display columns from the business rules build SHOWNODENAME in the same way, but they
            // keep the case they were given in.
            if (null != showColumnList && showColumnList.size() > 0) {
                sql.append(",(");

                if (SIITDBType.IsOracle()) {
                    for (int i = 0; i < showColumnList.size(); i++) {
                        sql.append("T.");
                        sql.append(showColumnList.get(i));
                        if (i < showColumnList.size() - 1) {
                            sql.append(" || ");
                        }
                    }
                } else if (SIITDBType.IsMysql()) {
                    if (showColumnList.size() > 1) {
                        sql.append("CONCAT_WS('',");
                    }
                    for (int i = 0; i < showColumnList.size(); i++) {
                        sql.append("T.");
                        sql.append(showColumnList.get(i));
                        if (i < showColumnList.size() - 1) {
                            sql.append(" , ");
                        }
                    }
                    if (showColumnList.size() > 1) {
                        sql.append(")");
                    }
                }

                sql.append(") SHOWNODENAME");
            }

            sql.append("  from " + tableName + " t where 1=1 ");

            // Every model key made of word characters becomes an IN filter over its
            // comma-separated value. ",A,B" splits into ["", "A", "B"], so the leading comma that
            // the tree builders produce only adds an empty element.
            if (paramsMap.getModel() != null) {
                Object value = "";
                String tempsql = "";
                List<String> list = null;
                Map<String, Object> params = paramsMap.getModel();
                for (String key : paramsMap.getModel().keySet()) {
                    // 列名直接拼入sql，只允许标识符
                    if (!key.matches("\\w+")) {
                        continue;
                    }
                    value = params.get(key);
                    if (!"".equals(Convert.toReadStr(value))) {
                        list = Arrays.asList(value.toString().split(","));//split with the ","
                        param.put(key, list);
                        tempsql = " and " + key + " in (:" + key + ")";
                    }
                    sql.append(tempsql);
                }
            }

            // Counts the same filtered statement; the page position comes from the request's
            // currPage and pageSize.
            countSql.append("select COUNT(*) from (" + sql.toString() + ") a");
            int pageIndex = Integer.parseInt(Convert.toReadStr(paramsMap.getCurrPage()));
            int pageSize = Integer.parseInt(Convert.toReadStr(paramsMap.getPageSize()));
            page = baseNativeSqlRepository.getMapPageBySql(sql.toString(), countSql.toString(), param, pageIndex, pageSize);
        }
        return page;
    }

    private Map<String, Object> getWhere(String str, Map<String, Object> paramsMap) throws Exception {
        Map<String, Object> paramMap = new HashMap<>();
        String regex = "\\{([^}]*)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        String newStr = "";
        LoginVo loginVo = UserTools.getUser();
        while (matcher.find()) {
            newStr = matcher.group().substring(1, matcher.group().length() - 1);
            Object object = getPval(newStr, paramsMap, loginVo);
            if (object != null && !"".equals(object)) {
                str = str.replace(matcher.group(), ":" + newStr);
                paramMap.put(newStr, object);
            }
        }
        paramMap.put("where", str);
        return paramMap;

    }

    private Object getPval(String key, Map<String, Object> paramsMap, LoginVo loginVo) throws Exception {
        Object result = "";
        if (key != null && !"".equals(key)) {
            if (key.startsWith("user.")) {
                Field field = loginVo.getClass().getField(key.replace("user.", ""));
                field.setAccessible(true);
                result = field.get(loginVo);
            } else {
                result = paramsMap.get(key);
            }
        }
        return result;
    }


    /**
     * 下载excel
     *
     * @param paramsMap
     */
    public HSSFWorkbook getHSSFWorkbook(PageView<Map<String, Object>> paramsMap) throws Exception {
        String sourckey = Convert.toReadStr(paramsMap.getSqlKey());
        List<Map<String, String>> columnList = null;
        List<Map<String, String>> showColumnList = null;
        //查询表单导出字段
        BizOutput showColumnBiz = frameSiitFormClient.findShowCols(sourckey);
        // Export columns, and the value-to-label maps for coded columns, come from the form
        // service; this call must succeed, because showColumnList is iterated below.
        Map showColumnJSON = null;
        Map<String, Object> statusmap = null;
        if (showColumnBiz.isStatus() && showColumnBiz.getData() != null) {
            showColumnJSON = (Map) showColumnBiz.getData();
            showColumnList = (List<Map<String, String>>) showColumnJSON.get("showcollist");
            statusmap = (Map) showColumnJSON.get("statusmap");
        }
        // Marks the request so that getListData orders rows for export; the rows returned are
        // still limited to the request's page and page size.
        paramsMap.getModel().put("expExcelSort", "expexcelsort");
        LoginVo loginVo = UserTools.getUser();
        // 获取所有数据
        PageView<Map<String, Object>> pageView = getListData(paramsMap, loginVo);
        List<Map<String, Object>> list = pageView.getItems();
        // 准备列名，去除TABUUID和FORMTYPEUUID列
        Map<String, Object> column = new TreeMap<>();
        // Columns are keyed A1, A2, ... in configured order, skipping TABUUID and FORMTYPEUUID.
        // The TreeMaps order these keys as strings, so A10 sorts before A2.
        Map<String, Object> titleColumn = new TreeMap<>();
        Map<String, Object> remarkColumn = new TreeMap<>();
        List<String> colNameList = new ArrayList<>();
        int i = 0;
        for (int idx = 0; idx < showColumnList.size(); idx++) {
            Map<String, String> columnMap = showColumnList.get(idx);
            String columnname1 = columnMap.get("columnname");
            if (columnname1 != null
                    && !columnname1.trim().equalsIgnoreCase("TABUUID")
                    && !columnname1.trim().equalsIgnoreCase("FORMTYPEUUID")) {
                i++;
                column.put("A" + i, columnname1);
                colNameList.add(columnname1);

                String columnName = columnMap.get("columntip");
                String remark = columnMap.get("remark");

                titleColumn.put("A" + i, columnName);
                remarkColumn.put("A" + i, remark);
            }
        }


        List<Map<String, Object>> listResult = new ArrayList<>();
        // The first output row holds each column's remark and sits ahead of the data rows;
        // titleColumn supplies the sheet's header labels to ExcelUtils.
        listResult.add(remarkColumn);
        // 组装数据行
        if (column != null && !list.isEmpty() && colNameList.size() > 0) {
            for (Map<String, Object> vo : list) {
                Map<String, Object> hashMap = new TreeMap<>();
                int size = vo.keySet().size();
                // Each data row is rebuilt under the same A-keys. Coded columns are translated by
                // matching saveval without regard to case and taking its zhname; an unmatched code
                // is written unchanged.
                for (int k = 1; k <= size; k++) {
                    String key = "A" + k;
                    if (null != statusmap && statusmap.get(column.get(key)) != null) {
                        List<Map<String, String>> statusList = (List<Map<String, String>>) statusmap.get(column.get(key));
                        String val = (String) vo.get(column.get(key));
                        for (Map<String, String> map : statusList) {
                            String saveal = map.get("saveval");
                            if (saveal != null && val != null && saveal.equalsIgnoreCase(val)) {
                                val = map.get("zhname");
                                break;
                            }
                        }

                        hashMap.put(key, val);
                    } else {
                        hashMap.put(key, vo.get(column.get(key)));
                    }
                }
                listResult.add(hashMap);
            }
        }
        // 写excel
        HSSFWorkbook wb = ExcelUtils.getHSSFWorkbook(listResult, titleColumn);
        return wb;
    }

    /**
     * 根据查询条件获取条目下的图表信息
     *
     * @param paramsMap
     */
    public BizOutput findImages(PageView<Map<String, Object>> paramsMap) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        PageView pageView = getListData(paramsMap, loginVo);
        List dataList = pageView.getItems();
        List<ImageReviewImageVO> imageList = new ArrayList();
        if (dataList != null) {

            // With looklevel fixed at "-1" and doclevel at "0", the look level comes from the
            // user's userlevel in the auth service. A blank level or missing data gives "5", while
            // a failed lookup keeps "0" and copies the error onto biz.
            String looklevel = "-1";
            String doclevel = "0";
            String plooklevel = "0";
            if ("1".equals(doclevel)) {
                plooklevel = "10";
            } else if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
                BizOutput user = authClient.findByUsername(loginVo.getUsername());
                if (user != null && !user.isStatus()) {
                    biz.setErrorMessage(user.getErrorMessage());
                    biz.setErrorCode(user.getErrorCode());
                } else if (user != null && user.isStatus() && user.getData() != null) {
                    Map<String, Object> userinfo = (Map<String, Object>) user.getData();
                    String level = Convert.toReadStr(userinfo.get("userlevel"));
                    if ("".equals(level)) {
                        level = "5";
                    }
                    plooklevel = level;
                } else {
                    plooklevel = "5";
                }
            } else {
                plooklevel = looklevel;
            }

            // Each row's BARCODE is resolved through the barcode service into its barcode tree.
            // Images are gathered for the main node first and then, depth-first, for every
            // descendant.
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> tempObj = (Map<String, Object>) dataList.get(i);
                String barcode = Convert.toReadStr(tempObj.get("BARCODE"));
                // biz is reused for each remote response, so the value returned at the end is the
                // last response received, with its data replaced by the gathered images.
                biz = siitToolsClient.queryBarcode(barcode);
                if (biz != null && biz.isStatus() && biz.getData() != null) {

                    // The barcode record is converted through fastjson into a PublicBarcodeDTO,
                    // which seeds the barcode-tree request.
                    PublicBarcodeDTO publicBarcodeDTO = (PublicBarcodeDTO) JSON.toJavaObject((JSON) JSON.toJSON(biz.getData()), PublicBarcodeDTO.class);
                    ImageReviewVO<PublicBarcodeDTO> imageReviewVO = new ImageReviewVO<>();
                    imageReviewVO.setModel(publicBarcodeDTO);
                    biz = imageReviewService.getBarcodeTreeByMaincode(imageReviewVO, null);
                    JSONObject barcodeNodeJSON = (JSONObject) biz.getData();

                    // The tree result must hold an actual BarcodeNode under "barcodeNode", because
                    // it is cast rather than converted.
                    BarcodeNode barcodeNode = (BarcodeNode) barcodeNodeJSON.get("barcodeNode");
                    String formid = barcodeNode.getFormtypeuuid();
                    String datayear = barcodeNode.getDatayear();
                    String datamonth = barcodeNode.getDatamonth();
                    String barcode1 = barcodeNode.getBarcode();

                    // The main node's images are added before any descendant's, which gives the
                    // order of the returned list.
                    BizOutput imagebiz = imageReviewService.getImagesByBarcode(formid, barcode1, datayear, datamonth, Convert.toInteger(plooklevel), null);
                    if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
                        JSONObject imageJson = (JSONObject) imagebiz.getData();
                        List<ImageReviewImageVO> images = (List<ImageReviewImageVO>) imageJson.get("images");
                        imageList.addAll(images);
                    }
                    loopBarcodeNode(barcodeNode.getChilds(), imageList, plooklevel);

                }
            }
            biz.setData(imageList);
        }
        return biz;
    }

    /**
     * Depth-first: each node's images are added before its children's. The list passed in must not
     * be null; deeper levels are entered only when a node has children.
     */
    private void loopBarcodeNode(List<BarcodeNode> barcodeNodes, final List<ImageReviewImageVO> imageList, final String plooklevel) throws Exception {
        for (int i = 0; i < barcodeNodes.size(); i++) {
            BarcodeNode barcodeNode = barcodeNodes.get(i);
            String formid = barcodeNode.getFormtypeuuid();
            String datayear = barcodeNode.getDatayear();
            String datamonth = barcodeNode.getDatamonth();
            String barcode = barcodeNode.getBarcode();
            BizOutput imagebiz = imageReviewService.getImagesByBarcode(formid, barcode, datayear, datamonth, Convert.toInteger(plooklevel), null);
            if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
                JSONObject imageJson = (JSONObject) imagebiz.getData();
                List<ImageReviewImageVO> images = (List<ImageReviewImageVO>) imageJson.get("images");
                imageList.addAll(images);
            }
            if (barcodeNode.getChilds() != null && barcodeNode.getChilds().size() > 0) {
                loopBarcodeNode(barcodeNode.getChilds(), imageList, plooklevel);
            }
        }
    }

    /**
     * 根据条件查询凭证图表信息
     *
     * @param paramsMap
     */
    public BizOutput findVoucherImages(PageView<Map<String, Object>> paramsMap) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        PageView pageView = getListData(paramsMap, loginVo);
        List dataList = pageView.getItems();
        List<ImageReviewImageVO> imageList = new ArrayList();
        if (dataList != null) {

            // Same look-level resolution as findImages.
            String looklevel = "-1";
            String doclevel = "0";
            String plooklevel = "0";
            if ("1".equals(doclevel)) {
                plooklevel = "10";
            } else if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
                BizOutput user = authClient.findByUsername(loginVo.getUsername());
                if (user != null && !user.isStatus()) {
                    biz.setErrorMessage(user.getErrorMessage());
                    biz.setErrorCode(user.getErrorCode());
                } else if (user != null && user.isStatus() && user.getData() != null) {
                    Map<String, Object> userinfo = (Map<String, Object>) user.getData();
                    String level = Convert.toReadStr(userinfo.get("userlevel"));
                    if ("".equals(level)) {
                        level = "5";
                    }
                    plooklevel = level;
                } else {
                    plooklevel = "5";
                }
            } else {
                plooklevel = looklevel;
            }

            // Unlike findImages, images are fetched straight from each row's BARCODE,
            // FORMTYPEUUID, DATAYEAR and DATAMONTH with no barcode-tree walk, so only the row's
            // own documents are returned.
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> tempObj = (Map<String, Object>) dataList.get(i);
                String barcode = Convert.toReadStr(tempObj.get("BARCODE"));
                String formid = Convert.toReadStr(tempObj.get("FORMTYPEUUID"));
                String datayear = Convert.toReadStr(tempObj.get("DATAYEAR"));
                String datamonth = Convert.toReadStr(tempObj.get("DATAMONTH"));

                BizOutput imagebiz = imageReviewService.getImagesByBarcode(formid, barcode, datayear, datamonth, Convert.toInteger(plooklevel), null);
                if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
                    JSONObject imageJson = (JSONObject) imagebiz.getData();
                    List<ImageReviewImageVO> images = (List<ImageReviewImageVO>) imageJson.get("images");
                    imageList.addAll(images);
                }
            }
        }
        biz.setData(imageList);
        return biz;
    }

    /**
     * 批量删除表单数据
     *
     * @param jsonObject
     * @param user
     */
    public BizOutput deleteBatchInfo(JSONObject jsonObject, LoginVo user) throws Exception {
        BizOutput biz = new BizOutput();
        // Every error path below returns with status still true and only an error code set, so
        // callers have to check the code.
        biz.setStatus(true);
        JSONArray multipleSelections = jsonObject.getJSONArray("multipleSelection");
        // All selected rows are treated as one form: the form type, the recycle-bin columns and
        // the delete statement all come from the first row's FORMTYPEUUID.
        if (multipleSelections != null && multipleSelections.size() > 0) {
            String formTypeUuid = Convert.toReadStr(multipleSelections.getJSONObject(0).get("FORMTYPEUUID"));
            BizOutput formTypeBiz = frameSiitFormClient.queryFormType(formTypeUuid);
            if (formTypeBiz.isStatus() && formTypeBiz.getData() != null) {
                //查询删除字段信息
                BizOutput formColBiz = frameSiitFormClient.queryRecycleBinCol(formTypeUuid);
                // The recycle-bin display columns must be readable. An empty result is allowed and
                // only leaves out those entries.
                if (!formColBiz.isStatus()) {
                    biz.setErrorCode("FRAME_FrameControlLovApi_00003");
                    return biz;
                }
                JSONArray recycleCol = new JSONArray();
                if (formColBiz != null && null != formColBiz.getData()) {
                    recycleCol = JSON.parseArray(JSON.toJSONString(formColBiz.getData()));
                }

                //验证是否能删除
                String status = "";
                String isArchive = "";
                // Every row is checked before anything is deleted, so one rejected row fails the
                // whole batch with no changes. A row passes when STATUS is empty or "1" and
                // IS_ARCHIVE is "0". Both variables live outside the loop, so a row without one of
                // these keys is judged by the previous row's value, and the first row must carry
                // IS_ARCHIVE.
                for (int i = 0; i < multipleSelections.size(); i++) {
                    JSONObject model = multipleSelections.getJSONObject(i);
                    if (model.containsKey("STATUS")) {
                        status = model.getString("STATUS");
                    }
                    if (model.containsKey("IS_ARCHIVE")) {
                        isArchive = model.getString("IS_ARCHIVE");
                    }
                    // 状态为空或1且未归档的才允许删除
                    if ((Convert.isNullOrEmpty(status) || "1".equals(status)) && "0".equals(isArchive)) {
                        //允许删除
                    } else {
                        biz.setErrorCode("FRAME_FrameControlLovApi_00004");
                        return biz;
                    }
                }
                //清除收藏夹的Id集合
                List<String> favIds = new ArrayList<>();
                JSONObject formtypeinfo = JSON.parseObject(JSONObject.toJSONString(formTypeBiz.getData()));
                // Each row's barcode is the concatenation of its upper-cased bkey columns, using
                // tabuuid when the form names none: columns PREFIX;SEQ with values AB and 001 give
                // AB001.
                String bkey = formtypeinfo.getString("barcodecol");
                if (Convert.isNullOrEmpty(bkey)) {
                    bkey = "tabuuid";
                }

                //获取分表标识
                String partitionMode = formtypeinfo.getString("partitionModel");

                //查询分区字段
                BizOutput formColumnBiz = frameSiitFormClient.findFormAllColumnByuuid(formTypeUuid);
                if (formColumnBiz.isStatus() && formColumnBiz.getData() != null) {
                    JSONArray formcolumnarray = JSON.parseArray(JSONObject.toJSONString(formColumnBiz.getData()));
                    List<String> partitionColumns = new ArrayList<>();
                    Map<String, Object> valuemap = new HashMap<>();
                    //构建表单数据主表删除sql
                    StringBuffer delsql = new StringBuffer();
                    delsql.append("DELETE FROM ");
                    delsql.append(formtypeinfo.getString("tablename")).append(" ");
                    delsql.append("WHERE TABUUID = :TABUUID ");
                    // For a partitioned form, every column flagged ispartition "1" joins the WHERE
                    // clause, so each delete targets the row's own partition; the values are read
                    // from each row below.
                    if (!Convert.isNullOrEmpty(partitionMode) && !"0".equals(partitionMode) && formcolumnarray != null && formcolumnarray.size() > 0) {
                        //分表时删除条件增加分区字段
                        for (int i = 0; i < formcolumnarray.size(); i++) {
                            JSONObject columnjson = formcolumnarray.getJSONObject(i);
                            String ispartition = columnjson.getString("ispartition");
                            if ("1".equals(ispartition)) {
                                //保存为分区字段队列
                                String columnname = columnjson.getString("columnname");
                                delsql.append(" AND " + columnname + " = :" + columnname + " ");
                                partitionColumns.add(columnname);
                            }
                        }
                    }

                    // valuemap2 is cleared and refilled before each image and version lookup and
                    // before each delete.
                    Map<String, Object> valuemap2 = new HashMap<>();
                    //回收站父数据
                    DataRecyclebinPO recyclebinPO = null;
                    //回收站详情数据
                    DataRecyclebinSqlPO recyclebinSqlPO = null;
                    //回收站详情alt信息
                    DataRecyclebinAltPO recyclebinAltPO = null;
                    // Per row, the order is: delete the row; snapshot it into the bin; snapshot
                    // and delete its images and versions; snapshot its favorites; snapshot and
                    // delete its barcode; write history.
                    for (int i = 0; i < multipleSelections.size(); i++) {
                        JSONObject model = multipleSelections.getJSONObject(i);
                        // valuemap is reused for every row, and the same keys are overwritten each
                        // time, so no value carries over from one row to the next.
                        valuemap.put("TABUUID", model.get("TABUUID"));
                        if (partitionColumns != null && partitionColumns.size() > 0) {
                            //分表时增加分区字段参数
                            for (int j = 0; j < partitionColumns.size(); j++) {
                                String columnname = partitionColumns.get(j);
                                valuemap.put(columnname, model.get(columnname));
                            }
                        }
                        // The row is deleted in the default datasource and then in the archive
                        // datasource. Any failure stops the batch at this row as a
                        // RuntimeException.
                        try {
                            baseNativeSqlRepository.executeSql(delsql.toString(), valuemap);
                            this.getProxy().deleteOrUpdateBatchToArct(delsql.toString(), valuemap);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        //获取条码
                        String bvalue = "";
                        String[] strs = bkey.split(";");
                        if (strs != null && strs.length > 0) {
                            for (int j = 0; j < strs.length; j++) {
                                String onevalue = Convert.toReadStr(model.get(strs[j].toUpperCase()));
                                bvalue += onevalue;
                            }
                        }
                        //获取归档状态
                        String isconfirmarchive = Convert.toReadStr(model.getString("IS_CONFIRM_ARCHIVE"));
                        // action is dropped so that it does not turn into a column of the restore
                        // INSERT built from the row.
                        model.remove("action");
                        //构建数据插入sql
                        Map<String, Object> sqlparam = new HashMap<>();
                        // generateInsertSql fills sqlparam with the bound values and returns the
                        // statement. The values are serialized with nulls kept, and sqlparam is
                        // cleared before it is reused for the UPDATE keyed on BARCODE.
                        String insertSql = Convert.generateInsertSql(sqlparam, formtypeinfo.getString("tablename"), JSON.parseObject(model.toJSONString(), HashMap.class));
                        String inserParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);
                        //构建修改状态参数sql
                        sqlparam.clear();
                        String updateSql = Convert.generateUpdateSql(sqlparam, formtypeinfo.getString("tablename"), JSON.parseObject(model.toJSONString(), HashMap.class), "BARCODE");
                        String updateParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);
                        //构建回收站父数据
                        String recycleUuid = Convert.getUUID();
                        // recycleUuid links the parent bin entry to its SQL snapshot, its display
                        // entries, and the version, favorite and barcode snapshots saved below.
                        recyclebinPO = new DataRecyclebinPO();
                        recyclebinPO.setBussuuid(Convert.toReadStr(model.get("TABUUID")));
                        recyclebinPO.setCreatetime(new Date());
                        recyclebinPO.setFormuuid(formtypeinfo.getString("tabuuid"));
                        recyclebinPO.setShowname(bvalue);
                        // Deltype "2" marks the parent entry for the form row; the image entries
                        // below use "1" and point back to it through pid.
                        recyclebinPO.setDeltype("2");
                        recyclebinPO.setTabuuid(recycleUuid);
                        recyclebinPO.setUseruuid(user.getUserkey());
                        dataRecyclebinRepository.saveAndFlush(recyclebinPO);
                        //构建回收站详情Sql数据
                        recyclebinSqlPO = new DataRecyclebinSqlPO();
                        recyclebinSqlPO.setRecycleuuid(recycleUuid);
                        recyclebinSqlPO.setTabuuid(Convert.getUUID());
                        recyclebinSqlPO.setInsertsql(insertSql);
                        recyclebinSqlPO.setInsertsqlparam(inserParam);
                        recyclebinSqlPO.setUpdatesql(updateSql);
                        recyclebinSqlPO.setUpdatesqlparam(updateParam);
                        recyclebinSqlPO.setIsconfirmarchive(isconfirmarchive);
                        dataRecyclebinSqlRepository.saveAndFlush(recyclebinSqlPO);
                        //词条列保存
                        saveColRecycelBinAlt(recycleCol, recycleUuid, bvalue, model, bvalue, formtypeinfo.getString("formname"), Convert.toReadStr(model.get("CREATEDATE")));

                        valuemap2.clear();
                        valuemap2.put("BARCODE", bvalue);
                        valuemap2.put("DATAYEAR", model.get("DATAYEAR"));
                        valuemap2.put("DATAMONTH", model.get("DATAMONTH"));
                        //查询条码对应的图片数据并保存到回收站
                        List<Map<String, Object>> dataImages = baseNativeSqlRepository.querySqlMap("SELECT * FROM DATA_IMAGE WHERE BARCODE = :BARCODE AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH", valuemap2);
                        // Images belong to the composed barcode within the row's year and month.
                        // Each one is saved to the bin before the image rows are deleted from both
                        // datasources.
                        if (dataImages != null && dataImages.size() > 0) {
                            for (Map<String, Object> imageObj : dataImages) {
                                //构建回收站子数据
                                recyclebinPO = new DataRecyclebinPO();
                                recyclebinPO.setBussuuid(Convert.toReadStr(model.get("TABUUID")));
                                recyclebinPO.setCreatetime(new Date());
                                recyclebinPO.setFormuuid(formtypeinfo.getString("tabuuid"));
                                recyclebinPO.setShowname(Convert.toReadStr(imageObj.get("FILENAME")));
                                recyclebinPO.setDeltype("1");
                                recyclebinPO.setTabuuid(Convert.toReadStr(imageObj.get("TABUUID")));
                                recyclebinPO.setPid(recycleUuid);
                                recyclebinPO.setUseruuid(user.getUserkey());
                                dataRecyclebinRepository.saveAndFlush(recyclebinPO);
                                sqlparam.clear();
                                //构建insertsql
                                insertSql = Convert.generateInsertSql(sqlparam, "DATA_IMAGE", imageObj);
                                inserParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);
                                sqlparam.clear();

                                //构建回收站详情Sql数据
                                recyclebinSqlPO = new DataRecyclebinSqlPO();
                                // Image snapshots are keyed by the image's own TABUUID, which is
                                // also the id of its bin entry, not by the parent recycleUuid.
                                recyclebinSqlPO.setRecycleuuid(Convert.toReadStr(imageObj.get("TABUUID")));
                                recyclebinSqlPO.setTabuuid(Convert.getUUID());
                                recyclebinSqlPO.setInsertsql(insertSql);
                                recyclebinSqlPO.setInsertsqlparam(inserParam);
                                recyclebinSqlPO.setUpdatesql("");
                                recyclebinSqlPO.setUpdatesqlparam("");
                                recyclebinSqlPO.setIsconfirmarchive(isconfirmarchive);
                                dataRecyclebinSqlRepository.saveAndFlush(recyclebinSqlPO);

                                //词条列保存
                                saveColRecycelBinAlt(recycleCol, Convert.toReadStr(imageObj.get("TABUUID")), bvalue, model,
                                        Convert.toReadStr(imageObj.get("FILENAME")), formtypeinfo.getString("formname"),
                                        Convert.formatDate(Convert.parseDate(imageObj.get("CREATETIME")), "yyyy-MM-dd hh:mm:ss"));

                            }
                        }
                        //删除图片数据
                        try {
                            baseNativeSqlRepository.executeSql("DELETE FROM DATA_IMAGE WHERE BARCODE = :BARCODE AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH ", valuemap2);
                            this.getProxy().deleteOrUpdateBatchToArct("DELETE FROM DATA_IMAGE WHERE BARCODE = :BARCODE AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH ", valuemap2);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        valuemap2.clear();
                        valuemap2.put("BUSSID", model.get("TABUUID"));
                        valuemap2.put("DATAYEAR", model.get("DATAYEAR"));
                        valuemap2.put("DATAMONTH", model.get("DATAMONTH"));
                        valuemap2.put("FORMUUID", formtypeinfo.getString("tabuuid"));
                        //查询版本数据，保存数据与操作记录
                        List<Map<String, Object>> dataVersions = baseNativeSqlRepository.querySqlMap("SELECT * FROM DATA_VERSION WHERE BUSSID = :BUSSID AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH AND FORMUUID = :FORMUUID", valuemap2);
                        // Version rows are looked up by business id, period and form. A restore
                        // snapshot is built from the first row returned, and the delete below
                        // removes every matching row.
                        if (dataVersions != null && dataVersions.size() > 0) {
                            sqlparam.clear();
                            //构建insertsql
                            insertSql = Convert.generateInsertSql(sqlparam, "DATA_VERSION", dataVersions.get(0));
                            inserParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);
                            sqlparam.clear();
                            //构建updateSql
                            updateSql = Convert.generateUpdateSql(sqlparam, "DATA_VERSION", dataVersions.get(0), "BARCODE");
                            updateParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);
                            //使用父recycleUuid作为关联id
                            recyclebinSqlPO = new DataRecyclebinSqlPO();
                            recyclebinSqlPO.setRecycleuuid(recycleUuid);
                            recyclebinSqlPO.setTabuuid(Convert.getUUID());
                            recyclebinSqlPO.setInsertsql(insertSql);
                            recyclebinSqlPO.setInsertsqlparam(inserParam);
                            recyclebinSqlPO.setUpdatesql(updateSql);
                            recyclebinSqlPO.setUpdatesqlparam(updateParam);
                            recyclebinSqlPO.setIsconfirmarchive(isconfirmarchive);
                            dataRecyclebinSqlRepository.saveAndFlush(recyclebinSqlPO);
                        }
                        //删除版本数据
                        try {
                            // The parameters are rebuilt with the same values, so the delete
                            // matches exactly the rows that were looked up.
                            valuemap2.clear();
                            valuemap2.put("BUSSID", model.get("TABUUID"));
                            valuemap2.put("DATAYEAR", model.get("DATAYEAR"));
                            valuemap2.put("DATAMONTH", model.get("DATAMONTH"));
                            valuemap2.put("FORMUUID", formtypeinfo.getString("tabuuid"));
                            baseNativeSqlRepository.executeSql("DELETE FROM DATA_VERSION WHERE BUSSID = :BUSSID AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH AND FORMUUID = :FORMUUID ", valuemap2);
                            this.getProxy().deleteOrUpdateBatchToArct("DELETE FROM DATA_VERSION WHERE BUSSID = :BUSSID AND DATAYEAR = :DATAYEAR  AND DATAMONTH = :DATAMONTH AND FORMUUID = :FORMUUID ", valuemap2);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        //收藏操作
                        BizOutput fav = authClient.queryFavoriteByBussid(model.getString("TABUUID"));
                        // Favorites of the record are snapshotted with the marker "FAVORITE" in
                        // place of SQL and the favorite's JSON as the parameter. Their ids are
                        // collected and deleted together after all rows are done.
                        if (fav.isStatus() && fav.getData() != null) {
                            JSONArray favs = JSONArray.parseArray(JSON.toJSONString(fav.getData()));
                            for (int j = 0; j < favs.size(); j++) {
                                JSONObject favObj = favs.getJSONObject(j);
                                insertSql = "FAVORITE";
                                inserParam = favObj.toJSONString();
                                //构建回收站详情Sql数据
                                recyclebinSqlPO = new DataRecyclebinSqlPO();
                                recyclebinSqlPO.setRecycleuuid(recycleUuid);
                                recyclebinSqlPO.setTabuuid(Convert.getUUID());
                                recyclebinSqlPO.setInsertsql(insertSql);
                                recyclebinSqlPO.setInsertsqlparam(inserParam);
                                recyclebinSqlPO.setUpdatesql("");
                                recyclebinSqlPO.setUpdatesqlparam("");
                                recyclebinSqlPO.setIsconfirmarchive(isconfirmarchive);
                                baseNativeSqlRepository.saveAndFlush(recyclebinSqlPO);
                            }
                            favIds.add(model.getString("TABUUID"));
                        }
                        //条码操作
                        BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
                        // The barcode record is snapshotted with the marker "PUBLIC_BARCODE" and
                        // then deleted from the barcode service.
                        if (oldBarcodeBiz.isStatus() && oldBarcodeBiz.getData() != null) {
                            PublicBarcodeDTO barcodeDTO = JSON.parseObject(JSON.toJSONString(oldBarcodeBiz.getData()), PublicBarcodeDTO.class);
                            insertSql = "PUBLIC_BARCODE";
                            inserParam = JSON.toJSONString(barcodeDTO);
                            sqlparam.clear();
                            //构建回收站详情Sql数据
                            recyclebinSqlPO = new DataRecyclebinSqlPO();
                            recyclebinSqlPO.setRecycleuuid(recycleUuid);
                            recyclebinSqlPO.setTabuuid(Convert.getUUID());
                            recyclebinSqlPO.setInsertsql(insertSql);
                            recyclebinSqlPO.setInsertsqlparam(inserParam);
                            recyclebinSqlPO.setUpdatesql("");
                            recyclebinSqlPO.setUpdatesqlparam("");
                            dataRecyclebinSqlRepository.saveAndFlush(recyclebinSqlPO);
                            siitToolsClient.delBarcode(bvalue);
                        }
                        // A history entry records the deletion. Its year and month come from the
                        // current time, not from the row.
                        PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                        history.setBarcode(bvalue);
                        history.setCompanycode("0");
                        history.setCreatetime(new Date());
                        history.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                        history.setDatayear(Convert.formatDate(new Date(), "yyyy"));
                        history.setFormtypeuuid(formTypeUuid);
                        history.setModulename(formtypeinfo.getString("module"));
                        history.setNodecode(PublicHistoryflowDTO.NodeCodes.DeteleDA.getNodecode());
                        history.setNodename(PublicHistoryflowDTO.NodeCodes.DeteleDA.getNodename());
                        history.setOperatoruser(user.getUsername());
                        history.setOperatorname(user.getName());
                        history.setRemark("删除表单数据");
                        history.setTabuuid(Convert.getUUID());
                        siitToolsClient.saveHistory(history);
                    }
                    //删除收藏
                    if (favIds.size() > 0) {
                        // Runs once after the loop, so it is reached only when every row was
                        // processed without an exception.
                        authClient.deleteFavoriteBatchByBussid(favIds);
                    }
                } else {
                    biz.setErrorCode("FRAME_FrameControlLovApi_00003");
                    return biz;
                }
            } else {
                biz.setErrorCode("FRAME_FrameControlLovApi_00003");
                return biz;
            }
        } else {
            biz.setErrorCode("FRAME_FrameControlLovApi_00002");
        }
        return biz;
    }

    /**
     * 添加数据模块回收站词条数据
     *
     * @param recycleCol
     * @param recyclyuuid
     * @param barcode
     * @param model
     * @param firstShowname
     * @param formname
     * @param createdate
     */
    private void saveColRecycelBinAlt(JSONArray recycleCol, String recyclyuuid, String barcode, JSONObject model, String firstShowname, String formname, String createdate) {
        // Writes the display entries of one bin item in a fixed, numbered order: SHOWNAME;
        // FORMNAME; each recycle column with its value from the row; BARCODE, unless a column is
        // already named barcode in any case; and CREATETIME last. Two non-barcode columns give
        // indexes 1 to 6, with BARCODE at 5.
        DataRecyclebinAltPO recyclebinAltPO = null;
        boolean isContinsBarcode = false;
        // index is post-incremented by every save, so the showindex values run consecutively from
        // 1.
        Integer index = 1;
        //保存显示名称词条，顺序固定为第一
        recyclebinAltPO = new DataRecyclebinAltPO();
        recyclebinAltPO.setRecycleuuid(recyclyuuid);
        recyclebinAltPO.setTabuuid(Convert.getUUID());
        recyclebinAltPO.setShowkey("SHOWNAME");
        recyclebinAltPO.setShowname("");
        recyclebinAltPO.setShowval(firstShowname);
        recyclebinAltPO.setShowindex(index++);
        dataRecyclebinAltRepository.saveAndFlush(recyclebinAltPO);
        recyclebinAltPO = new DataRecyclebinAltPO();
        recyclebinAltPO.setRecycleuuid(recyclyuuid);
        recyclebinAltPO.setTabuuid(Convert.getUUID());
        recyclebinAltPO.setShowkey("FORMNAME");
        recyclebinAltPO.setShowname("门类名称");
        recyclebinAltPO.setShowval(formname);
        recyclebinAltPO.setShowindex(index++);
        dataRecyclebinAltRepository.saveAndFlush(recyclebinAltPO);
        //保存查询列
        if (!recycleCol.isEmpty()) {
            for (int j = 0; j < recycleCol.size(); j++) {
                JSONObject col = recycleCol.getJSONObject(j);
                recyclebinAltPO = new DataRecyclebinAltPO();
                recyclebinAltPO.setRecycleuuid(recyclyuuid);
                recyclebinAltPO.setTabuuid(Convert.getUUID());
                recyclebinAltPO.setShowkey(col.getString("columnname"));
                recyclebinAltPO.setShowname(col.getString("columntip"));
                recyclebinAltPO.setShowval(Convert.toReadStr(model.get(col.getString("columnname"))));
                recyclebinAltPO.setShowindex(index++);
                dataRecyclebinAltRepository.saveAndFlush(recyclebinAltPO);
                //存在barcode字段
                if ("BARCODE".equals(col.getString("columnname").toUpperCase(Locale.ROOT))) {
                    isContinsBarcode = true;
                }
            }
        }
        //不存在barcode字段，保存条码词条
        if (!isContinsBarcode) {
            recyclebinAltPO = new DataRecyclebinAltPO();
            recyclebinAltPO.setRecycleuuid(recyclyuuid);
            recyclebinAltPO.setTabuuid(Convert.getUUID());
            recyclebinAltPO.setShowkey("BARCODE");
            recyclebinAltPO.setShowname("单据条码");
            recyclebinAltPO.setShowval(barcode);
            recyclebinAltPO.setShowindex(index++);
            dataRecyclebinAltRepository.saveAndFlush(recyclebinAltPO);
        }
        //保存创建时间词条
        recyclebinAltPO = new DataRecyclebinAltPO();
        recyclebinAltPO.setRecycleuuid(recyclyuuid);
        recyclebinAltPO.setTabuuid(Convert.getUUID());
        recyclebinAltPO.setShowkey("CREATETIME");
        recyclebinAltPO.setShowname("创建时间");
        recyclebinAltPO.setShowval(createdate);
        recyclebinAltPO.setShowindex(index++);
        dataRecyclebinAltRepository.saveAndFlush(recyclebinAltPO);
    }

    /**
     * 在归档库数据源中执行删除或修改
     *
     * @param sql
     * @param param
     */
    @DataSource("siitarct")
    public void deleteOrUpdateBatchToArct(String sql, Map<String, Object> param) throws Exception {
        // Executes exactly the statement and parameters given; the delete paths pair it with the
        // same statement on the default datasource.
        baseNativeSqlRepository.executeSql(sql, param);
    }


    /**
     * 查询影像节点树
     *
     * @param paramsMap
     */
    public BizOutput queryImageNodeList(PageView<Map<String, Object>> paramsMap) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        List<ImageNodeInfoTreeDTO> imageTreeList = new ArrayList<>();
        // showIndex is the running display order handed to the tree builders, each of which
        // returns the next free value.
        Long showIndex = 0L;

        // Same look-level resolution as findImages: the user's userlevel, "5" when it is blank or
        // unknown, and "0" with the error copied when the lookup fails.
        String looklevel = "-1";
        String doclevel = "0";
        String plooklevel = "0";
        if ("1".equals(doclevel)) {
            plooklevel = "10";
        } else if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
            BizOutput user = authClient.findByUsername(loginVo.getUsername());
            if (user != null && !user.isStatus()) {
                biz.setErrorMessage(user.getErrorMessage());
                biz.setErrorCode(user.getErrorCode());
            } else if (user != null && user.isStatus() && user.getData() != null) {
                Map<String, Object> userinfo = (Map<String, Object>) user.getData();
                String level = Convert.toReadStr(userinfo.get("userlevel"));
                if ("".equals(level)) {
                    level = "5";
                }
                plooklevel = level;
            } else {
                plooklevel = "5";
            }
        } else {
            plooklevel = looklevel;
        }
        if (paramsMap.getModel() != null) {
            String isArchive = "0";
            String showImageType = "0";
            String imageUuid = "";
            Map<String, Object> params = paramsMap.getModel();
            // The control flags are removed from the model before any tree builder runs, because
            // ListDataForCond turns every remaining identifier key into an IN filter.
            isArchive = Convert.toReadStr(params.get("isArchive"));
            params.remove("isArchive");
            imageUuid = Convert.toReadStr(params.get("IMAGEUUID"));
            params.remove("IMAGEUUID");
            showImageType = Convert.toReadStr(params.get("showImageType"));
            params.remove("showImageType");
            // isArchive "1" takes precedence over showImageType and builds the tree with type "3":
            // node names get the related-form prefix, and no child or parent relations are
            // followed.
            if ("1".equals(isArchive)) {
                this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "3", imageUuid, null, isArchive, paramsMap.getSourcekey(), "");
            } else if ("2".equals(showImageType)) {
                // showImageType "2" and "3" wrap the rows in a book node or a box node found
                // through the model's TABUUID.
                this.getBookNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "0", "", null);
            } else if ("3".equals(showImageType)) {
                this.getBoxNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "0", "", null);
            } else if ("5".equals(showImageType)) {
                //借阅信息
                BizOutput borrowDetailInfo = borrowClient.queryBorrowDetail(Convert.toReadStr(params.get("TABUUID")));
                // Borrow view: the first detail of the borrow request supplies the blended books
                // and the individual business rows, all read against the form named by formUuid.
                if (borrowDetailInfo != null && borrowDetailInfo.isStatus() && borrowDetailInfo.getData() != null) {
                    List<Map<String, Object>> borrowDetailList = (List<Map<String, Object>>) borrowDetailInfo.getData();
                    if (null != borrowDetailList && borrowDetailList.size() > 0) {
                        Map<String, Object> borrowDetail = borrowDetailList.get(0);
                        List<Map<String, Object>> bookList = (List<Map<String, Object>>) borrowDetail.get("book");
                        List<Map<String, Object>> blendList = (List<Map<String, Object>>) borrowDetail.get("blend");
                        List<Map<String, Object>> bussList = (List<Map<String, Object>>) borrowDetail.get("buss");
                        String formUuid = (String) borrowDetail.get("formUuid");

                        String DATAMONTH = "";
                        String DATAYEAR = "";
                        String TABUUID = "";
                        // Form info gives the table name and, through partitionModel, the period
                        // column. If it cannot be read, tablename stays empty and both lists below
                        // are skipped.
                        BizOutput formType = frameSiitFormClient.queryFormType(formUuid);
                        Map<String, String> formInfo = null;
                        String tablename = "";
                        String filePeriod = "";
                        if (formType.isStatus()) {
                            formInfo = (Map<String, String>) formType.getData();
                            tablename = formInfo.get("tablename");
                            paramsMap.setSourcekey(formInfo.get("tabuuid"));
                            if ("2".equals(formInfo.get("partitionModel"))) {
                                filePeriod = "DATAMONTH";   //分表标识为按月
                            } else if ("1".equals(formInfo.get("partitionModel"))) {
                                filePeriod = "DATAYEAR";    //分表标识为按年
                            } else {
                                filePeriod = "DATAYEAR";    //不分表也按年形式
                            }
                        }
                        List<ImageNodeInfoTreeDTO> childNodeInfoList = new ArrayList<>();
                        StringBuffer sql = new StringBuffer();
                        if (null != blendList && blendList.size() > 0 && !"".equals(tablename)) {
                            List<String> bookUuid = new ArrayList<>();
                            // Each blended book becomes a top node whose children are the image
                            // nodes of the rows listed in its bussMap; all the books are fetched
                            // in one call.
                            for (int i = 0; i < blendList.size(); i++) {
                                Map<String, Object> book = blendList.get(i);
                                bookUuid.add(Convert.toReadStr(book.get("tabuuid")));
                            }
                            BizOutput bookBiz = siitCamsServiceClient.queryBookAndFile(bookUuid);
                            if (bookBiz != null && bookBiz.isStatus() && bookBiz.getData() != null) {
                                List<Map<String, Object>> bookDetail = (List<Map<String, Object>>) bookBiz.getData();
                                if (null != bookDetail && bookDetail.size() > 0) {
                                    Map<String, Object> bookInfo = null;
                                    for (int i = 0; i < bookDetail.size(); i++) {
                                        bookInfo = bookDetail.get(i);
                                        childNodeInfoList = new ArrayList<>();
                                        DATAMONTH = "";
                                        DATAYEAR = "";
                                        TABUUID = "";
                                        ImageNodeInfoTreeDTO imageNode = new ImageNodeInfoTreeDTO();
                                        imageNode.setTabuuid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                                        imageNode.setFormid(Convert.toReadStr(paramsMap.getSourcekey()));
                                        imageNode.setBussid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                                        imageNode.setDatayear(Convert.toReadStr(paramsMap.getModel().get("DATAYEAR")));
                                        imageNode.setDatamonth(Convert.toReadStr(paramsMap.getModel().get("DATAMONTH")));
                                        imageNode.setNodeName(Convert.toReadStr(bookInfo.get("bookCode")));
                                        imageNode.setNodeCode(Convert.toReadStr(bookInfo.get("bookCode")));
                                        imageNode.setNodeLevel("0");
                                        imageNode.setIsParent("1");
                                        imageNode.setNodePid("0");
                                        imageNode.setBarcode(Convert.toReadStr(bookInfo.get("bookCode")));
                                        imageNode.setAnnextypePid("0");
                                        imageNode.setIsAnnextype("0");
                                        List<Map<String, Object>> bussMap = (List<Map<String, Object>>) bookInfo.get("bussMap");
                                        if (null != bussMap && bussMap.size() > 0) {
                                            for (int j = 0; j < bussMap.size(); j++) {
                                                Map<String, Object> bussinfo = bussMap.get(j);
                                                DATAMONTH += "," + bussinfo.get("DATAMONTH");
                                                DATAYEAR += "," + bussinfo.get("DATAYEAR");
                                                TABUUID += "," + bussinfo.get("TABUUID");
                                            }
                                            Map<String, Object> model = new HashMap<>();
                                            model.put("DATAMONTH", DATAMONTH);
                                            model.put("DATAYEAR", DATAYEAR);
                                            model.put("TABUUID", TABUUID);
                                            paramsMap.setModel(model);
                                        }
                                        showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, childNodeInfoList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey(), showImageType);
                                        imageNode.setChildList(childNodeInfoList);
                                        imageTreeList.add(imageNode);
                                    }
                                }
                            }
                        }
                        if (null != bussList && bussList.size() > 0 && !"".equals(tablename)) {
                            // Individual business rows are looked up one at a time in the form's
                            // table by TABUUID and period column: DATAMONTH for partition model
                            // "2", DATAYEAR otherwise. The matches are gathered into one model and
                            // built as top-level nodes in a single call.
                            sql.append(" SELECT T.TABUUID, T.DATAYEAR, T.DATAMONTH FROM " + tablename + " T WHERE ");
                            sql.append(filePeriod + " = :filePeriod AND T.ENABLE_STATUS = '1'");
                            sql.append(" AND T.TABUUID = :tabuuid ");
                            Map<String, String> param = new HashMap<>();
                            DATAMONTH = "";
                            DATAYEAR = "";
                            TABUUID = "";
                            for (int i = 0; i < bussList.size(); i++) {
                                Map<String, Object> buss = bussList.get(i);
                                param.clear();
                                param.put("tabuuid", Convert.toReadStr(buss.get("tabuuid")));
                                param.put("filePeriod", Convert.toReadStr(buss.get("partitionValue")));
                                //通过tabuuid与period查询当前表的该条信息
                                List<Map<String, Object>> bussInfo = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) param);
                                if (null != bussInfo && bussInfo.size() > 0) {
                                    for (int j = 0; j < bussInfo.size(); j++) {
                                        Map<String, Object> bussinfo = bussInfo.get(j);
                                        DATAMONTH += "," + bussinfo.get("DATAMONTH");
                                        DATAYEAR += "," + bussinfo.get("DATAYEAR");
                                        TABUUID += "," + bussinfo.get("TABUUID");
                                    }
                                }
                            }
                            paramsMap.setSourcekey(formUuid);
                            Map<String, Object> model = new HashMap<>();
                            model.put("DATAMONTH", DATAMONTH);
                            model.put("DATAYEAR", DATAYEAR);
                            model.put("TABUUID", TABUUID);
                            paramsMap.setModel(model);

                            this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey(), showImageType);
                        }
                    }
                }
            } else if ("6".equals(showImageType)) {
                JSONObject efileDto = null;
                // Electronic-file view: the file record decides where the business rows come from.
                // The lookup must succeed, because efileDto is used next.
                BizOutput eFileListBiz = siitCamsServiceClient.findByFileListTabuuid(Convert.toReadStr(params.get("TABUUID")));
                if (eFileListBiz.isStatus()) {
                    efileDto = JSONObject.parseObject(JSON.toJSONString(eFileListBiz.getData()));
                }
                String DATAMONTH = "";
                String DATAYEAR = "";
                String TABUUID = "";
                BizOutput eFileDetailBiz = null;
                List<Map<String, Object>> eFileDetail = null;
                //判断电子档案内容，是文档还是表单
                if ("0".equals(efileDto.getString("efileType"))) {
                    //是文档查询的文档
                    eFileDetailBiz = siitCamsServiceClient.queryAllDataByFileUUid(efileDto);
                    if (eFileDetailBiz != null && eFileDetailBiz.isStatus()) {
                        eFileDetail = (List<Map<String, Object>>) eFileDetailBiz.getData();
                    }
                } else if ("1".equals(efileDto.getString("efileType"))) {
                    // For form files, archiveType "1" uses the dossier's records directly.
                    // Otherwise the dossier is resolved through its box to each of its books, or,
                    // for forms with isBook "0" and isBox "2", straight from the dossier, and the
                    // bussMap rows are appended.
                    BizOutput formType = frameSiitFormClient.queryFormType(efileDto.get("formUuid").toString());
                    LinkedHashMap<String, String> formInfo = null;
                    if (formType.isStatus()) {
                        formInfo = (LinkedHashMap<String, String>) formType.getData();
                    }
                    //是表单 判断文件选中的是档案还是案卷
                    if ("1".equals(efileDto.getString("archiveType"))) {
                        //选中的是档案直接查询档案
                        List<String> param = new ArrayList<>();
                        param.add(efileDto.getString("dossierUuid"));
                        eFileDetailBiz = siitCamsServiceClient.queryBookAndFile(param);
                        if (eFileDetailBiz != null && eFileDetailBiz.isStatus()) {
                            eFileDetail = (List<Map<String, Object>>) eFileDetailBiz.getData();
                        }
                    } else {
                        //查询当前案卷对应表单的所有文档信息
                        List<String> param = new ArrayList<>();
                        param.add(efileDto.getString("dossierUuid"));
                        //查询当前案卷对应的档案列表
                        if ("1".equals(formInfo.get("isBook").toString())) {
                            // Forms with books: the dossier's first box leads to its book list,
                            // and each book is fetched again to collect its bussMap rows.
                            BizOutput boxInfoBiz = siitCamsServiceClient.queryBoxListByUuid(param);
                            if (boxInfoBiz.isStatus()) {
                                List<Map<String, Object>> boxMapList = (List<Map<String, Object>>)boxInfoBiz.getData();
                                if(boxMapList != null && boxMapList.size()>0) {
                                    BizOutput boxBookInfoBiz = siitCamsServiceClient.getBoxBookInfo(boxMapList.get(0).get("boxCode").toString());
                                    //根据案卷信息查询档案列表
                                    if (boxBookInfoBiz.isStatus()) {
                                        List<Map<String, Object>> bookMapList = (List<Map<String, Object>>)boxBookInfoBiz.getData();
                                        if (bookMapList != null && bookMapList.size() > 0) {
                                            for (int i = 0; i < bookMapList.size(); i++) {
                                                //查询当前档案下的所有文档信息
                                                Map<String, Object> bookInfo = bookMapList.get(i);
                                                List<String> bussDataParam = new ArrayList<>();
                                                bussDataParam.add(bookInfo.get("tabuuid").toString());
                                                eFileDetailBiz = siitCamsServiceClient.queryBookAndFile(bussDataParam);
                                                List<Map<String, Object>> bookDetail = (List<Map<String, Object>>) eFileDetailBiz.getData();
                                                if (null != bookDetail && bookDetail.size() > 0) {
                                                    List<Map<String, Object>> bussList = (List<Map<String, Object>>) (bookDetail.get(0).get("bussMap"));
                                                    if (eFileDetail == null) {
                                                        eFileDetail = bussList;
                                                    } else {
                                                        eFileDetail.addAll(bussList);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        } else if ("0".equals(formInfo.get("isBook").toString()) && "2".equals(formInfo.get("isBox").toString())) {
                            //无档案 有案卷类型的时候
                            eFileDetailBiz = siitCamsServiceClient.queryBookAndFile(param);
                            List<Map<String, Object>> bookDetail = (List<Map<String, Object>>) eFileDetailBiz.getData();
                            if (null != bookDetail && bookDetail.size() > 0) {
                                List<Map<String, Object>> bussList = (List<Map<String, Object>>) bookDetail.get(0).get("bussMap");
                                if (eFileDetail == null) {
                                    eFileDetail = bussList;
                                } else {
                                    eFileDetail.addAll(bussList);
                                }
                            }
                        }
                    }
                }
                // Here the first row starts each list without a comma, so two rows give "A,B". The
                // tree is built only when all three lists are non-empty.
                if (null != eFileDetail && eFileDetail.size() > 0) {
                    for (int j = 0; j < eFileDetail.size(); j++) {
                        Map<String, Object> bussInfo = eFileDetail.get(j);
                        if (j == 0) {
                            DATAMONTH = bussInfo.get("DATAMONTH").toString();
                            DATAYEAR = bussInfo.get("DATAYEAR").toString();
                            TABUUID = bussInfo.get("TABUUID").toString();
                        } else {
                            DATAMONTH += "," + bussInfo.get("DATAMONTH");
                            DATAYEAR += "," + bussInfo.get("DATAYEAR");
                            TABUUID += "," + bussInfo.get("TABUUID");
                        }
                    }
                }
                // The tree is read from the file's own form, whatever source key the request
                // carried.
                paramsMap.setSourcekey(efileDto.getString("formUuid"));
                Map<String, Object> model = new HashMap<>();
                model.put("DATAMONTH", DATAMONTH);
                model.put("DATAYEAR", DATAYEAR);
                model.put("TABUUID", TABUUID);
                if (!Convert.isNullOrEmpty(DATAMONTH) && !Convert.isNullOrEmpty(DATAYEAR) && !Convert.isNullOrEmpty(TABUUID)) {
                    paramsMap.setModel(model);
                    this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey());
                }

            } else {
                this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey());
            }
        }
        biz.setData(imageTreeList);
        biz.setStatus(true);
        return biz;
    }

    private Long getBookNodeInfoTree(PageView<Map<String, Object>> paramsMap, LoginVo loginVo, List<ImageNodeInfoTreeDTO> imageTreeList, Long showIndex, String plooklevel, String type, String imageUuid, Map<String, String> formInfo) throws Exception {
        // Builds one book node (nodeType "1") for the model's TABUUID and hangs the image nodes of
        // the rows in the book's bussMap under it. The book lookup must return at least one entry.
        List<String> bookUuid = new ArrayList<>();
        bookUuid.add(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
        BizOutput bookBiz = siitCamsServiceClient.queryBookAndFile(bookUuid);
        if (bookBiz != null && bookBiz.isStatus() && bookBiz.getData() != null) {
            List<Map<String, Object>> bookDetail = (List<Map<String, Object>>) bookBiz.getData();
            Map<String, Object> bookInfo = bookDetail.get(0);
            ImageNodeInfoTreeDTO imageNode = new ImageNodeInfoTreeDTO();
            imageNode.setTabuuid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
            imageNode.setFormid(Convert.toReadStr(paramsMap.getSourcekey()));
            imageNode.setBussid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
            imageNode.setDatayear(Convert.toReadStr(paramsMap.getModel().get("DATAYEAR")));
            imageNode.setDatamonth(Convert.toReadStr(paramsMap.getModel().get("DATAMONTH")));
            imageNode.setNodeName(Convert.toReadStr(bookInfo.get("bookCode")));
            imageNode.setNodeCode(Convert.toReadStr(bookInfo.get("bookCode")));
            imageNode.setNodeLevel("0");
            imageNode.setIsParent("1");
            imageNode.setNodePid("0");
            imageNode.setBarcode(Convert.toReadStr(bookInfo.get("bookCode")));
            imageNode.setAnnextypePid("0");
            imageNode.setIsAnnextype("0");
            imageNode.setNodeType("1");

            List<ImageNodeInfoTreeDTO> childNodeInfoList = new ArrayList<>();
            List<Map<String, Object>> bussMap = (List<Map<String, Object>>) bookInfo.get("bussMap");

            if (null != bussMap && bussMap.size() > 0) {
                String DATAMONTH = "";
                String DATAYEAR = "";
                String TABUUID = "";
                for (int j = 0; j < bussMap.size(); j++) {
                    Map<String, Object> bussinfo = bussMap.get(j);
                    DATAMONTH += "," + bussinfo.get("DATAMONTH");
                    DATAYEAR += "," + bussinfo.get("DATAYEAR");
                    TABUUID += "," + bussinfo.get("TABUUID");
                }
                Map<String, Object> model = new HashMap<>();
                model.put("DATAMONTH", DATAMONTH);
                model.put("DATAYEAR", DATAYEAR);
                model.put("TABUUID", TABUUID);
                // The model is replaced by the book's rows, so the caller's filters no longer
                // apply after this call; with an empty bussMap the existing model is used
                // unchanged.
                paramsMap.setModel(model);
            }
            showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, childNodeInfoList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey());
            imageNode.setChildList(childNodeInfoList);
            imageTreeList.add(imageNode);
        }
        return showIndex;
    }

    private Long getBoxNodeInfoTree(PageView<Map<String, Object>> paramsMap, LoginVo loginVo, List<ImageNodeInfoTreeDTO> imageTreeList, Long showIndex, String plooklevel, String type, String imageUuid, Map<String, String> formInfo) throws Exception {
        // formInfo is overwritten by the lookup here, so the argument passed in is never read.
        String formtypeuuid = Convert.toReadStr(paramsMap.getSourcekey());
        BizOutput formType = frameSiitFormClient.queryFormType(formtypeuuid);
        if (formType.isStatus()) {
            formInfo = (Map<String, String>) formType.getData();
            // For forms with books, a box node (nodeType "2") holds one book node per book in the
            // box, and each book is queried with its bookPeriod as both DATAMONTH and DATAYEAR.
            // The box node is added only when the box has books.
            if ("1".equals(Convert.toReadStr(formInfo.get("isBook")))) {
                BizOutput boxBiz = siitCamsServiceClient.queryBoxInfo(Convert.toReadStr(paramsMap.getModel().get("TABUUID")), formtypeuuid);
                if (boxBiz != null && boxBiz.isStatus() && boxBiz.getData() != null) {
                    Map<String, Object> boxInfo = (Map<String, Object>)boxBiz.getData();
                    ImageNodeInfoTreeDTO imageNode = new ImageNodeInfoTreeDTO();
                    imageNode.setTabuuid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                    imageNode.setFormid(Convert.toReadStr(paramsMap.getSourcekey()));
                    imageNode.setBussid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                    imageNode.setDatayear(Convert.toReadStr(paramsMap.getModel().get("DATAYEAR")));
                    imageNode.setDatamonth(Convert.toReadStr(paramsMap.getModel().get("DATAMONTH")));
                    imageNode.setNodeName(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setNodeCode(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setNodeLevel("0");
                    imageNode.setIsParent("1");
                    imageNode.setNodePid("0");
                    imageNode.setBarcode(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setAnnextypePid("0");
                    imageNode.setIsAnnextype("0");
                    imageNode.setNodeType("2");

                    BizOutput bookListBiz = siitCamsServiceClient.getBoxBookInfo(Convert.toReadStr(boxInfo.get("boxCode")));

                    if (bookListBiz != null && bookListBiz.isStatus() && bookListBiz.getData() != null) {
                        List<Map<String, Object>> bookList = (List<Map<String, Object>>) bookListBiz.getData();
                        if (null != bookList && bookList.size() > 0) {
                            Map<String, Object> bookInfo = null;
                            List<ImageNodeInfoTreeDTO> childNodeInfoList = new ArrayList<>();
                            for (int i = 0; i < bookList.size(); i++) {
                                bookInfo = bookList.get(i);
                                Map<String, Object> model = new HashMap<>();
                                model.put("DATAMONTH", bookInfo.get("bookPeriod"));
                                model.put("DATAYEAR", bookInfo.get("bookPeriod"));
                                model.put("TABUUID", bookInfo.get("tabuuid"));
                                paramsMap.setModel(model);
                                showIndex = this.getBookNodeInfoTree(paramsMap, loginVo, childNodeInfoList, showIndex, plooklevel, "0", "", null);
                            }
                            imageNode.setChildList(childNodeInfoList);
                            imageTreeList.add(imageNode);
                        }
                    }
                }
            } else {
                // For forms without books, the box itself carries the business rows, which are
                // built directly as its children, the same way a book's are.
                List<String> boxUuid = new ArrayList<>();
                boxUuid.add(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                BizOutput boxBiz = siitCamsServiceClient.queryBoxAndFile(boxUuid);
                if (boxBiz != null && boxBiz.isStatus() && boxBiz.getData() != null) {
                    List<Map<String, Object>> boxDetail = (List<Map<String, Object>>) boxBiz.getData();
                    Map<String, Object> boxInfo = boxDetail.get(0);
                    ImageNodeInfoTreeDTO imageNode = new ImageNodeInfoTreeDTO();
                    imageNode.setTabuuid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                    imageNode.setFormid(Convert.toReadStr(paramsMap.getSourcekey()));
                    imageNode.setBussid(Convert.toReadStr(paramsMap.getModel().get("TABUUID")));
                    imageNode.setDatayear(Convert.toReadStr(paramsMap.getModel().get("DATAYEAR")));
                    imageNode.setDatamonth(Convert.toReadStr(paramsMap.getModel().get("DATAMONTH")));
                    imageNode.setNodeName(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setNodeCode(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setNodeLevel("0");
                    imageNode.setIsParent("1");
                    imageNode.setNodePid("0");
                    imageNode.setBarcode(Convert.toReadStr(boxInfo.get("boxCode")));
                    imageNode.setAnnextypePid("0");
                    imageNode.setIsAnnextype("0");

                    List<ImageNodeInfoTreeDTO> childNodeInfoList = new ArrayList<>();
                    List<Map<String, Object>> bussMap = (List<Map<String, Object>>) boxInfo.get("bussMap");
                    if (null != bussMap && bussMap.size() > 0) {
                        String DATAMONTH = "";
                        String DATAYEAR = "";
                        String TABUUID = "";
                        for (int j = 0; j < bussMap.size(); j++) {
                            Map<String, Object> bussinfo = bussMap.get(j);
                            DATAMONTH += "," + bussinfo.get("DATAMONTH");
                            DATAYEAR += "," + bussinfo.get("DATAYEAR");
                            TABUUID += "," + bussinfo.get("TABUUID");
                        }
                        Map<String, Object> model = new HashMap<>();
                        model.put("DATAMONTH", DATAMONTH);
                        model.put("DATAYEAR", DATAYEAR);
                        model.put("TABUUID", TABUUID);
                        paramsMap.setModel(model);
                    }
                    showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, childNodeInfoList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey());
                    imageNode.setChildList(childNodeInfoList);
                    imageTreeList.add(imageNode);

                }
            }
        }
        return showIndex;
    }

    /**
     * Fills in an empty isArchive.
     */
    private Long getImageNodeInfoTree(PageView<Map<String, Object>> paramsMap, LoginVo loginVo, List<ImageNodeInfoTreeDTO> imageTreeList, Long showIndex, String plooklevel, String type, String imageUuid, Map<String, String> formInfo, String formUUID, String showImageType) throws Exception {
        return this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, type, imageUuid, formInfo, "", formUUID, showImageType);
    }

    /**
     * Fills in an empty isArchive and an empty showImageType.
     */
    private Long getImageNodeInfoTree(PageView<Map<String, Object>> paramsMap, LoginVo loginVo, List<ImageNodeInfoTreeDTO> imageTreeList, Long showIndex, String plooklevel, String type, String imageUuid, Map<String, String> formInfo, String formUUID) throws Exception {
        return this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, type, imageUuid, formInfo, "", formUUID, "");
    }

    /**
     * Builds one node per data row of the form named by the source key. Each node gets a display
     * name, an archival stamp and a fonds code, and its images are split into loose leaves and
     * annex-type groups. Depending on type, the rows of related child and parent forms are then
     * added through loopChildNode. Nodes are appended to imageTreeList, and the next free
     * showIndex is returned.
     */
    private Long getImageNodeInfoTree(PageView<Map<String, Object>> paramsMap, LoginVo loginVo, List<ImageNodeInfoTreeDTO> imageTreeList, Long showIndex, String plooklevel, String type, String imageUuid, Map<String, String> formInfo, String isArchive, String formUUID, String showImageType) throws Exception {
        logger.info("---------getImageNodeInfoTree----");
        //查询影像目录
        String formtypeuuid = Convert.toReadStr(paramsMap.getSourcekey());
        // formtypeuuid is captured first because the relation walk below rewrites paramsMap's
        // source key and model. The business rules fetched with "2" name form columns whose names
        // become the SHOWNODENAME display columns.
        BizOutput bussRules = siitCamsServiceClient.findBussRules(formtypeuuid, "2");
        logger.info("---------findBussRules----");
        String formcolumnUuid = "";
        List<String> tabuuidList = null;
        List<String> showColumnList = null;
        if (bussRules != null && bussRules.isStatus() && bussRules.getData() != null) {
            List<Map<String, Object>> bussRulesList = (List<Map<String, Object>>) bussRules.getData();
            Map<String, Object> bussRule = null;
            if (null != bussRulesList && bussRulesList.size() > 0) {
                tabuuidList = new ArrayList<>();
                for (int i = 0; i < bussRulesList.size(); i++) {
                    bussRule = bussRulesList.get(i);
                    formcolumnUuid = Convert.toReadStr(bussRule.get("formcolumnUuid"));
                    tabuuidList.add(formcolumnUuid);
                }
            }
        }
        if (null != tabuuidList && tabuuidList.size() > 0) {
            // Column uuids from the rules are resolved to column names in one call; only a
            // successful, non-empty result sets showColumnList.
            BizOutput columnlistInfo = frameSiitFormClient.queryColumnlist(tabuuidList);
            Map<String, Object> columnInfo = null;
            String formcolumnName = "";
            if (columnlistInfo != null && columnlistInfo.isStatus() && columnlistInfo.getData() != null) {
                List<Map<String, Object>> columnlist = (List<Map<String, Object>>) columnlistInfo.getData();
                if (null != columnlist && columnlist.size() > 0) {
                    showColumnList = new ArrayList<>();
                    for (int i = 0; i < columnlist.size(); i++) {
                        columnInfo = columnlist.get(i);
                        formcolumnName = Convert.toReadStr(columnInfo.get("columnname"));
                        showColumnList.add(formcolumnName);
                    }
                }
            }
        }

        // Form info is fetched only when the caller supplies none; relation walks pass in the
        // related form's info.
        if (null == formInfo) {
            //查询表单信息
            BizOutput formType = frameSiitFormClient.queryFormType(formtypeuuid);
            if (formType.isStatus()) {
                formInfo = (Map<String, String>) formType.getData();
            }
        }
        List<Map<String, Object>> dataList = null;
        if (null != formInfo) {
            //查询表单包含数据信息
            String bkey = formInfo.get("barcodecol");
            if (Convert.isNullOrEmpty(bkey)) {
                bkey = "tabuuid";
            }

            PageView pageView = null;
            // Rows come from the default datasource when isConfirmArchive is "0", and otherwise
            // from the archive datasource through the proxy.
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                pageView = ListDataForCond(formInfo.get("tablename"), paramsMap, loginVo, showColumnList, bkey);
            } else {
                pageView = this.getProxy().ListDataForCondToArct(formInfo.get("tablename"), paramsMap, loginVo, showColumnList, bkey);
            }
            dataList = pageView.getItems();
            if (paramsMap.getModel() != null &&
                    paramsMap.getModel().containsKey("TABUUID")) {
                Object value = (Object) paramsMap.getModel().get("TABUUID");
                // Rows are reordered to follow the requested TABUUID list. With ",A,B", A sorts at
                // 1 and B at 2, and a row whose TABUUID is not listed gets -1 and comes first.
                if (!"".equals(Convert.toReadStr(value))) {
                    //按传入的TABUUID顺序排序
                    List<String> list = Arrays.asList(value.toString().split(","));
                    dataList.sort(Comparator.comparingInt(o -> list.indexOf(o.get("TABUUID"))));
                }
            }
        }

        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> tempObj = dataList.get(i);

                String bvalue = Convert.toReadStr(tempObj.get("BAECODEVALUE"));

                String partitionModel = "";
                partitionModel = formInfo.get("partitionModel");
                String barcode = bvalue;
                //归档信息
                String[] archivalStamp = new String[6];
                ImageNodeInfoTreeDTO imageNode = new ImageNodeInfoTreeDTO();
                imageNode.setTabuuid(Convert.toReadStr(tempObj.get("TABUUID")));
                imageNode.setFormid(formUUID);
                imageNode.setBussid(Convert.toReadStr(tempObj.get("TABUUID")));
                imageNode.setDatayear(Convert.toReadStr(tempObj.get("DATAYEAR")));
                imageNode.setDatamonth(Convert.toReadStr(tempObj.get("DATAMONTH")));
                imageNode.setNodeName(barcode);
                imageNode.setNodeCode(barcode);
                // Seal width defaults to 80 when the form sets none.
                imageNode.setEleSealWidth(Convert.isNullOrEmpty(Convert.toReadStr(formInfo.get("eleSealWidth"))) ? "80" : Convert.toReadStr(formInfo.get("eleSealWidth")));
                if(null != showColumnList && showColumnList.size()>0){
                    imageNode.setNodeName(Convert.toReadStr(tempObj.get("SHOWNODENAME")));
                    imageNode.setNodeCode(Convert.toReadStr(tempObj.get("SHOWNODENAME")));
                }
                String fondsCode = "";
                // Types other than "0" mark the node as coming from a related form by prefixing
                // the form name. Only type "0" looks up the fonds code, going through the branch's
                // base id and the archive-relation service and taking the first archiveCode.
                if (!"0".equals(type)) {
                    imageNode.setNodeCode(imageNode.getNodeName());
                    imageNode.setNodeName("(关联-" + formInfo.get("formname") + ")" + imageNode.getNodeName());
                } else {
                    //查询全宗号
                    BizOutput bizOutput = authClient.findBranchSfcode(Convert.toReadStr(tempObj.get("BRANCHCODE")));
                    String basebranchtabuuid = null;
                    if (bizOutput.isStatus() && bizOutput.getData() != null) {
                        LinkedHashMap<String, String> p = (LinkedHashMap<String, String>) bizOutput.getData();
                        basebranchtabuuid = Convert.toReadStr(p.get("tabuuid"));
                    }
                    if (basebranchtabuuid != null) {
                        //根据basebranchtabuuid和formUUID获取全宗号
                        BizOutput generlaBiz = siitCamsServiceClient.queryGeneralArchiveRelateFor(formUUID, basebranchtabuuid);
                        if (generlaBiz.isStatus() && generlaBiz.getData() != null) {
                            List<Map<String, Object>> listcode = (List<Map<String, Object>>) generlaBiz.getData();
                            if (listcode != null && listcode.size() > 0) {
                                Map<String, Object> wdObjects = listcode.get(0);
                                fondsCode = Convert.toReadStr(wdObjects.get("archiveCode"));
                            }
                        }
                    }
                }
                // The fallback stamp has six slots: fonds code, year, sequence number, branch,
                // save period, and the image count, which is filled in once the images are
                // counted.
                archivalStamp[0] = fondsCode;
                archivalStamp[1] = Convert.toReadStr(tempObj.get("DATAYEAR"));
                archivalStamp[2] = Convert.toReadStr(tempObj.get("SEQUENCE_NUMBER"));
                archivalStamp[3] = Convert.toReadStr(tempObj.get("BRANCHCODE"));
                archivalStamp[4] = Convert.toReadStr(formInfo.get("savePeriod"));

                imageNode.setNodeLevel("0");
                imageNode.setIsParent("1");
                imageNode.setNodePid("0");
                imageNode.setBarcode(barcode);
                String versionUuid = Convert.toReadStr(tempObj.get("VERSIONUUID"));
                imageNode.setVersionuuid(versionUuid);
                String isConfirmArchive = Convert.toReadStr(tempObj.get("IS_CONFIRM_ARCHIVE"));
                imageNode.setIsConfirmArchive(isConfirmArchive);
                imageNode.setAnnextypePid("0");
                imageNode.setIsAnnextype("0");
                imageNode.setBranchname(Convert.toReadStr(tempObj.get("BRANCHNAME")));
                imageNode.setBranchcode(Convert.toReadStr(tempObj.get("BRANCHCODE")));

                List<ImageNodeInfoTreeDTO> childNodeInfoList = new ArrayList<>();
                int imagecount = 0;
                // Images are fetched only for barcodes the barcode service knows. Without them the
                // row node gets no image children, but relations are still followed.
                BizOutput biz = siitToolsClient.queryBarcode(barcode);
                if (biz != null && biz.isStatus() && biz.getData() != null) {
                    BizOutput imagebiz = null;
                    // A row whose IS_CONFIRM_ARCHIVE is not "1", in a request whose isArchive is
                    // not "1", has its images fetched through the proxy's archive-bound method;
                    // all other rows use the default datasource.
                    if (!"1".equals(Convert.toReadStr(tempObj.get("IS_CONFIRM_ARCHIVE"))) && !"1".equals(isArchive)) {
                        imagebiz = this.getProxy().getImagesByBarcodeToArct(formInfo, barcode, Convert.toReadStr(tempObj.get("DATAYEAR")), Convert.toReadStr(tempObj.get("DATAMONTH")), Convert.toInteger(plooklevel), tempObj, type, imageUuid);
                    } else {
                        imagebiz = imageReviewService.getImagesByBarcode(formInfo, barcode, Convert.toReadStr(tempObj.get("DATAYEAR")), Convert.toReadStr(tempObj.get("DATAMONTH")), Convert.toInteger(plooklevel), tempObj, type, imageUuid);
                    }
                    if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
                        JSONObject imageJson = (JSONObject) imagebiz.getData();
                        List<ImageReviewImageVO> images = (List<ImageReviewImageVO>) imageJson.get("images");
                        ImageNodeInfoTreeDTO childNodeInfo = null;
                        ImageNodeInfoTreeDTO annextypeNodeInfo = null;
                        //定义所有词类map
                        BizOutput annexTypeListBiz = frameSiitFormClient.findAnnextypeListByFormuuid(formInfo.get("tabuuid"));
                        // The form's annex-type definitions are indexed by code, so each group can
                        // be named and ordered from its configuration.
                        Map<String, Map<String, Object>> annexTypeMap = new HashMap<>();
                        if (annexTypeListBiz != null && annexTypeListBiz.isStatus() && annexTypeListBiz.getData() != null) {
                            List<Map<String, Object>> annexTypeList = (List<Map<String, Object>>) annexTypeListBiz.getData();
                            for (Map<String, Object> map : annexTypeList) {
                                annexTypeMap.put(Convert.toReadStr(map.get("annexTypeCode")), map);
                            }
                        }
                        if (null != images && images.size() > 0) {
                            // The loop walks a copy so that images can be trimmed inside it.
                            // Afterwards images holds only files without an annex-type code, and
                            // imageMap holds the rest grouped by code in the order first seen.
                            List<ImageReviewImageVO> imageVOS = new ArrayList<>();
                            imageVOS.addAll(images);
                            Map<String, List<ImageReviewImageVO>> imageMap = new LinkedHashMap<>();
                            List<ImageReviewImageVO> imageReviewImageVOList = null;
                            for (ImageReviewImageVO imageVo : imageVOS) {
                                // Page count: isatta "2" or "3" adds the file's page count, "1"
                                // adds one, and other values add nothing; a "1" file plus a "3"
                                // file of 5 pages gives 6.
                                if ("2".equals(imageVo.getIsatta()) || "3".equals(imageVo.getIsatta())) {
                                    imagecount += imageVo.getPageCount();
                                } else if ("1".equals(imageVo.getIsatta())) {
                                    imagecount += 1;
                                }
                                if (!Convert.isNullOrEmpty(imageVo.getAnnextypeCode())) {
                                    if (imageMap.containsKey(imageVo.getAnnextypeCode())) {
                                        imageReviewImageVOList = imageMap.get(imageVo.getAnnextypeCode());
                                        imageReviewImageVOList.add(imageVo);
                                    } else {
                                        imageReviewImageVOList = new ArrayList<>();
                                        imageReviewImageVOList.add(imageVo);
                                        imageMap.put(imageVo.getAnnextypeCode(), imageReviewImageVOList);
                                    }
                                    images.remove(imageVo);
                                }
                            }
                            // Loose files become leaves under the row, numbered with consecutive
                            // showIndex values.
                            for (ImageReviewImageVO imageVo : images) {
                                childNodeInfo = new ImageNodeInfoTreeDTO();
                                childNodeInfo.setTabuuid(imageVo.getUid());
                                childNodeInfo.setFormid(formUUID);
                                childNodeInfo.setBussid(Convert.toReadStr(tempObj.get("TABUUID")));
                                childNodeInfo.setDatayear(Convert.toReadStr(tempObj.get("DATAYEAR")));
                                childNodeInfo.setDatamonth(Convert.toReadStr(tempObj.get("DATAMONTH")));
                                childNodeInfo.setNodeName(!Convert.isNullOrEmpty(imageVo.getAttname()) ? imageVo.getAttname() : imageVo.getName());
                                childNodeInfo.setNodeCode(barcode);
                                childNodeInfo.setNodeLevel("");
                                childNodeInfo.setIsParent("0");
                                childNodeInfo.setIsAtta(imageVo.getIsatta());
                                childNodeInfo.setShowIndex(showIndex);
                                showIndex = showIndex + 1;
                                childNodeInfo.setNodePid(Convert.toReadStr(tempObj.get("TABUUID")));
                                childNodeInfo.setBarcode(barcode);
                                childNodeInfo.setVersionuuid(versionUuid);
                                childNodeInfo.setIsConfirmArchive(isConfirmArchive);
                                childNodeInfo.setFtype(imageVo.getFtype());
                                childNodeInfo.setAnnextypePid("0");
                                childNodeInfo.setIsAnnextype("0");
                                childNodeInfoList.add(childNodeInfo);
                            }
                            imageNode.setImageList(images);
                            // Each annex-type group gets a random id as its tabuuid, and its files
                            // use that id as their parent. The group's name and showIndex come
                            // from the annex-type config when the code is known; otherwise the
                            // code serves as the name and showIndex stays unset, while the files
                            // inside continue the running counter.
                            for (Map.Entry<String, List<ImageReviewImageVO>> entry : imageMap.entrySet()) {
                                String annextypeUuid = Convert.toReadStr(UUID.randomUUID());
                                //根据词类编码取词类信息
                                annextypeNodeInfo = new ImageNodeInfoTreeDTO();
                                annextypeNodeInfo.setTabuuid(annextypeUuid);
                                annextypeNodeInfo.setFormid(Convert.toReadStr(paramsMap.getSourcekey()));
                                annextypeNodeInfo.setBussid(Convert.toReadStr(tempObj.get("TABUUID")));
                                annextypeNodeInfo.setDatayear(Convert.toReadStr(tempObj.get("DATAYEAR")));
                                annextypeNodeInfo.setDatamonth(Convert.toReadStr(tempObj.get("DATAMONTH")));
                                if (annexTypeMap.containsKey(entry.getKey())) {
                                    annextypeNodeInfo.setNodeName(Convert.toReadStr(annexTypeMap.get(entry.getKey()).get("annexTypeName")));
                                    annextypeNodeInfo.setNodeCode(entry.getKey());
                                    annextypeNodeInfo.setShowIndex(Convert.toLong(annexTypeMap.get(entry.getKey()).get("sort")));
                                } else {
                                    annextypeNodeInfo.setNodeName(entry.getKey());
                                    annextypeNodeInfo.setNodeCode(entry.getKey());
                                }
                                annextypeNodeInfo.setNodeLevel("");
                                annextypeNodeInfo.setIsParent("1");
                                annextypeNodeInfo.setNodePid(Convert.toReadStr(tempObj.get("TABUUID")));
                                annextypeNodeInfo.setBarcode(barcode);
                                annextypeNodeInfo.setVersionuuid(versionUuid);
                                annextypeNodeInfo.setIsConfirmArchive(isConfirmArchive);
                                annextypeNodeInfo.setAnnextypePid(Convert.toReadStr(tempObj.get("TABUUID")));
                                annextypeNodeInfo.setIsAnnextype("1");

                                List<ImageNodeInfoTreeDTO> imageNodeInfoList = new ArrayList<>();
                                imageReviewImageVOList = entry.getValue();
                                for (ImageReviewImageVO imageVo : imageReviewImageVOList) {
                                    annextypeNodeInfo.setNodeCode(imageVo.getAnnextypeCode());
                                    //制作词类子信息
                                    childNodeInfo = new ImageNodeInfoTreeDTO();
                                    childNodeInfo.setTabuuid(imageVo.getUid());
                                    childNodeInfo.setFormid(formUUID);
                                    childNodeInfo.setBussid(Convert.toReadStr(tempObj.get("TABUUID")));
                                    childNodeInfo.setDatayear(Convert.toReadStr(tempObj.get("DATAYEAR")));
                                    childNodeInfo.setDatamonth(Convert.toReadStr(tempObj.get("DATAMONTH")));
                                    childNodeInfo.setNodeName(!Convert.isNullOrEmpty(imageVo.getAttname()) ? imageVo.getAttname() : imageVo.getName());
                                    childNodeInfo.setNodeCode(barcode);
                                    childNodeInfo.setNodeLevel("");
                                    childNodeInfo.setIsParent("0");
                                    childNodeInfo.setIsAtta(imageVo.getIsatta());
                                    childNodeInfo.setShowIndex(showIndex);
                                    showIndex = showIndex + 1;
                                    childNodeInfo.setNodePid(annextypeUuid);
                                    childNodeInfo.setBarcode(barcode);
                                    childNodeInfo.setVersionuuid(versionUuid);
                                    childNodeInfo.setIsConfirmArchive(isConfirmArchive);
                                    childNodeInfo.setFtype(imageVo.getFtype());
                                    childNodeInfo.setAnnextypePid(Convert.toReadStr(tempObj.get("TABUUID")));
                                    childNodeInfo.setIsAnnextype("0");
                                    imageNodeInfoList.add(childNodeInfo);
                                }
                                // A group carries its files twice: as raw image entries and as
                                // child nodes.
                                annextypeNodeInfo.setImageList(imageReviewImageVOList);
                                annextypeNodeInfo.setChildList(imageNodeInfoList);
                                childNodeInfoList.add(annextypeNodeInfo);
                            }

                        }

                    }
                }

                // Related rows are matched on the main row's period value: DATAMONTH for partition
                // model "2", DATAYEAR otherwise.
                String mainperiodval = "";
                if ("2".equals(partitionModel)) {
                    mainperiodval = Convert.toReadStr(tempObj.get("DATAMONTH"));
                } else if ("1".equals(partitionModel)) {
                    mainperiodval = Convert.toReadStr(tempObj.get("DATAYEAR"));
                } else {
                    mainperiodval = Convert.toReadStr(tempObj.get("DATAYEAR"));
                }
                logger.info("---------loopChildNode----");
                // Borrow views skip related forms unless the form sets isRelationShowByBorrow "1".
                // Type "0" follows both directions, "1" only children, "2" only parents, and "3"
                // neither. Because loopChildNode passes its own direction on as the next type, a
                // walk never turns back.
                if (!"5".equals(showImageType) || ("5".equals(showImageType) && "1".equals(formInfo.get("isRelationShowByBorrow")))) {
                    // Rows with IS_CONFIRM_ARCHIVE "1" walk their relations on the current
                    // datasource; all other rows go through the archive-bound proxy method.
                    if ("1".equals(Convert.toReadStr(tempObj.get("IS_CONFIRM_ARCHIVE")))) {
                        //遍历子表形成子数据节点
                        if ("0".equals(type) || "1".equals(type)) {
                            showIndex = loopChildNode(formtypeuuid, mainperiodval, Convert.toReadStr(tempObj.get("TABUUID")), childNodeInfoList, plooklevel, paramsMap, loginVo, showIndex, "1");
                        }

                        if ("0".equals(type) || "2".equals(type)) {
                            //遍历父表的关联数据信息
                            showIndex = loopChildNode(formtypeuuid, mainperiodval, Convert.toReadStr(tempObj.get("TABUUID")), childNodeInfoList, plooklevel, paramsMap, loginVo, showIndex, "2");
                        }
                    } else {
                        //遍历子表形成子数据节点
                        if ("0".equals(type) || "1".equals(type)) {
                            showIndex = this.getProxy().loopChildNodeToArct(formtypeuuid, mainperiodval, Convert.toReadStr(tempObj.get("TABUUID")), childNodeInfoList, plooklevel, paramsMap, loginVo, showIndex, "1");
                        }
                        if ("0".equals(type) || "2".equals(type)) {
                            //遍历父表的关联数据信息
                            showIndex = this.getProxy().loopChildNodeToArct(formtypeuuid, mainperiodval, Convert.toReadStr(tempObj.get("TABUUID")), childNodeInfoList, plooklevel, paramsMap, loginVo, showIndex, "2");
                        }
                    }
                }
                logger.info("---------loopChildNodeToArct----");
                archivalStamp[5] = Convert.toReadStr(imagecount);

                // A stamp configured for the form replaces the fallback; a missing or empty
                // configuration leaves the fallback in place.
                String[] seals = this.getArchivalStamp(formUUID, tempObj);
                if (seals != null && seals.length > 0) {
                    imageNode.setArchivalStamp(seals);
                } else {
                    imageNode.setArchivalStamp(archivalStamp);
                }

                imageNode.setChildList(childNodeInfoList);
                imageTreeList.add(imageNode);
            }
        }

        return showIndex;
    }

    /**
     * Reads the form's stamp rules fetched with "15", one slot per rule in order: RULE_0 copies
     * the row column named by rulesValue, RULE_1 uses rulesValue itself, and any other rule leaves
     * the slot empty. Returns null when the rules cannot be read, and an empty array when there
     * are none.
     */
    private String[] getArchivalStamp(String formtypeuuid, Map<String, Object> data) throws Exception {
        //获取门类对应的归档章
        BizOutput biz = siitCamsServiceClient.getBarcodeRules(formtypeuuid, "15");
        if (biz != null && biz.isStatus() && biz.getData() != null) {
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
            String[] archivalStamp = new String[jsonArray.size()];
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                    if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {//来源于字段
                        archivalStamp[i] = Convert.toReadStr(data.get(formtypeOjbject.get("rulesValue")));
                    } else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {//固定字段
                        archivalStamp[i] = Convert.toReadStr(formtypeOjbject.get("rulesValue"));
                    } else {
                        archivalStamp[i] = "";
                    }
                }
            }
            return archivalStamp;
        }
        return null;
    }

    /**
     * 在归档库数据源中遍历子数据
     *
     * @param formtypeuuid
     * @param mainperiodval
     * @param tabuuid
     * @param imageTreeList
     * @param plooklevel
     * @param paramsMap
     * @param loginVo
     * @param showIndex
     * @param type
     */
    @DataSource("siitarct")
    public Long loopChildNodeToArct(String formtypeuuid, String mainperiodval, String tabuuid, List<ImageNodeInfoTreeDTO> imageTreeList, final String plooklevel, PageView<Map<String, Object>> paramsMap, LoginVo loginVo, Long showIndex, String type) throws Exception {
        // Runs the relation walk, including the nested tree building and its lookups, on the
        // archive datasource when invoked through the proxy.
        return loopChildNode(formtypeuuid, mainperiodval, tabuuid, imageTreeList, plooklevel, paramsMap, loginVo, showIndex, type);
    }

    /**
     * 遍历子数据
     *
     * @param formtypeuuid
     * @param mainperiodval
     * @param tabuuid
     * @param imageTreeList
     * @param plooklevel
     * @param paramsMap
     * @param loginVo
     * @param showIndex
     * @param type
     */
    private Long loopChildNode(String formtypeuuid, String mainperiodval, String tabuuid, List<ImageNodeInfoTreeDTO> imageTreeList, final String plooklevel, PageView<Map<String, Object>> paramsMap, LoginVo loginVo, Long showIndex, String type) throws Exception {
        // Type "1" follows this form's child forms through DataChildRelationParentRepository; type
        // "2" follows its parent forms through DataChildRelationRepository. Both look rows up by
        // the main row's period value and TABUUID, and both append the related rows' nodes to the
        // list passed in.
        if ("1".equals(type)) {
            logger.info("---------queryRelationTableToMain----");
            BizOutput childLinkFormbiz = frameSiitFormClient.queryRelationTableToMain(formtypeuuid);
            if (childLinkFormbiz != null && childLinkFormbiz.isStatus() && childLinkFormbiz.getData() != null) {
                String childFormUuid = "";
                List<Map<String, Object>> linkFormlist = (List<Map<String, Object>>) childLinkFormbiz.getData();
                if (null != linkFormlist && linkFormlist.size() > 0) {
                    for (int i = 0; i < linkFormlist.size(); i++) {
                        Map<String, Object> linkForm = linkFormlist.get(i);
                        childFormUuid = Convert.toReadStr(linkForm.get("childFormUuid"));
                        logger.info("---------queryFormType----");
                        BizOutput formType = frameSiitFormClient.queryFormType(childFormUuid);
                        if (formType.isStatus()) {
                            Map<String, String> formInfo = (Map<String, String>) formType.getData();
                            logger.info("---------findOneByInfo----");
                            List<DataChildRelationParentPO> dataChildList = dataChildRelationParentRepository.findOneByInfo(mainperiodval, tabuuid, formtypeuuid, childFormUuid);
                            if (null != dataChildList && dataChildList.size() > 0) {
                                StringBuffer tabuuids = new StringBuffer();
                                StringBuffer periodval = new StringBuffer();
                                // Related ids and periods are joined with a leading comma, and the
                                // first character is then cut off, so two relations give "X,Y".
                                for (int j = 0; j < dataChildList.size(); j++) {
                                    tabuuids.append("," + dataChildList.get(j).getChildbussuuid());
                                    periodval.append("," + dataChildList.get(j).getChildperiodval());
                                }
                                paramsMap.setSourcekey(childFormUuid);
                                Map<String, Object> params = new HashMap<>();
                                params.put("TABUUID", tabuuids.substring(1));
                                // The period list goes under DATAMONTH for partition model "2" and
                                // under DATAYEAR otherwise, so ListDataForCond filters the related
                                // table on its partition column.
                                if ("2".equals(formInfo.get("partitionModel"))) {
                                    params.put("DATAMONTH", periodval.substring(1));
                                } else if ("1".equals(formInfo.get("partitionModel"))) {
                                    params.put("DATAYEAR", periodval.substring(1));
                                } else {
                                    params.put("DATAYEAR", periodval.substring(1));
                                }
                                paramsMap.setModel(params);
                                // The recursion keeps the same direction by passing type on, and
                                // the related form's info is passed in so it is not looked up a
                                // second time.
                                showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, type, "", formInfo, "", paramsMap.getSourcekey(), "");
                            }

                        }
                    }
                }
            }
        } else if ("2".equals(type)) {
            BizOutput linkFormbiz = frameSiitFormClient.queryRelationTableToChile(formtypeuuid);
            if (linkFormbiz != null && linkFormbiz.isStatus() && linkFormbiz.getData() != null) {
                String mainFormUuid = "";
                List<Map<String, Object>> linkFormlist = (List<Map<String, Object>>) linkFormbiz.getData();
                if (null != linkFormlist && linkFormlist.size() > 0) {
                    for (int i = 0; i < linkFormlist.size(); i++) {
                        Map<String, Object> bussRule = linkFormlist.get(i);
                        mainFormUuid = Convert.toReadStr(bussRule.get("mainFormUuid"));
                        BizOutput formType = frameSiitFormClient.queryFormType(mainFormUuid);
                        if (formType.isStatus()) {
                            Map<String, String> formInfo = (Map<String, String>) formType.getData();
                            List<DataChildRelationPO> dataChildList = dataChildRelationRepository.findOneByInfo(mainperiodval, tabuuid, formtypeuuid, mainFormUuid);
                            if (null != dataChildList && dataChildList.size() > 0) {
                                StringBuffer tabuuids = new StringBuffer();
                                StringBuffer periodval = new StringBuffer();
                                for (int j = 0; j < dataChildList.size(); j++) {
                                    tabuuids.append("," + dataChildList.get(j).getChildbussuuid());
                                    periodval.append("," + dataChildList.get(j).getChildperiodval());
                                }
                                paramsMap.setSourcekey(mainFormUuid);
                                Map<String, Object> params = new HashMap<>();
                                params.put("TABUUID", tabuuids.substring(1));
                                if ("2".equals(formInfo.get("partitionModel"))) {
                                    params.put("DATAMONTH", periodval.substring(1));
                                } else if ("1".equals(formInfo.get("partitionModel"))) {
                                    params.put("DATAYEAR", periodval.substring(1));
                                } else {
                                    params.put("DATAYEAR", periodval.substring(1));
                                }
                                paramsMap.setModel(params);
                                showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, imageTreeList, showIndex, plooklevel, type, "", formInfo, paramsMap.getSourcekey());
                            }

                        }
                    }
                }
            }
        }
        return showIndex;
    }

    /**
     * 判断图像信息是否有xbrl文件信息
     *
     * @param param
     */
    public BizOutput queryXBRLInfoIsExists(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        String barcode = Convert.toReadStr(param.getString("barcode"));
        String datayear = Convert.toReadStr(param.getString("datayear"));
        String datamonth = Convert.toReadStr(param.getString("datamonth"));
        String versionuuid = Convert.toReadStr(param.getString("versionuuid"));
        // Looks up the XBRL file stored with the image set for this barcode, period and version;
        // the param object itself is filled in and returned as the data.
        DataImagePO xbrlInfo = imageReviewService.getXbrlInfo(datayear, datamonth, barcode, versionuuid);
        if (xbrlInfo != null) {
            param.put("imageuuid", xbrlInfo.getTabuuid());

            // The file server record is needed to build the URL. On failure, the auth response is
            // returned with its error code replaced.
            biz = authClient.findFileServerByUUID(xbrlInfo.getFileserveruuid());
            if (!biz.isStatus()) {
                logger.error(String.format("##调用Base模块获取文件服务器列表失败! fileserviceuuid: %s , error message: %s", xbrlInfo.getFileserveruuid(), biz.getErrorMessage()));
                biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION");
                return biz;
            }
            BaseFileserverVO fileserverVO = ((JSONObject) JSONObject.toJSON(biz.getData())).toJavaObject(BaseFileserverVO.class);
            if (fileserverVO == null) {
                logger.error("##获取文件服务器列表信息为null! fileserviceuuid: " + xbrlInfo.getFileserveruuid());
                biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION");
                return biz;
            }

            String filename = xbrlInfo.getFilename();
            filename.substring(filename.lastIndexOf(".") > 0 ? (filename.lastIndexOf(".") + 1) : filename.length());
            // ImageReviewService builds the URL from the server record, storage path, encryption
            // flag and file name.
            String xbrlurl = ImageReviewService.getImageReviewUrlNew(fileserverVO, xbrlInfo.getSavepath(), xbrlInfo.getIsencryp(), xbrlInfo.getFilename());
            param.put("imageurl", xbrlurl);
        } else {
            // With no XBRL file, imageuuid is empty and no imageurl is set, and status is still
            // true.
            param.put("imageuuid", "");
        }

        biz.setData(param);
        biz.setStatus(true);
        return biz;

    }

    /**
     * 查询档案审核影像节点
     *
     * @param paramsMap
     */
    public BizOutput queryAuditImageNodeList(PageView<Map<String, Object>> paramsMap) throws Exception {
        BizOutput biz = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        List<ImageNodeInfoTreeDTO> imageTreeList = new ArrayList<>();
        ImageNodeInfoTreeDTO imageNode = null;
        Long showIndex = 0L;

        // Same look-level resolution as queryImageNodeList.
        String looklevel = "-1";
        String doclevel = "0";
        String plooklevel = "0";
        if ("1".equals(doclevel)) {
            plooklevel = "10";
        } else if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
            BizOutput user = authClient.findByUsername(loginVo.getUsername());
            if (user != null && !user.isStatus()) {
                biz.setErrorMessage(user.getErrorMessage());
                biz.setErrorCode(user.getErrorCode());
            } else if (user != null && user.isStatus() && user.getData() != null) {
                Map<String, Object> userinfo = (Map<String, Object>) user.getData();
                String level = Convert.toReadStr(userinfo.get("userlevel"));
                if ("".equals(level)) {
                    level = "5";
                }
                plooklevel = level;
            } else {
                plooklevel = "5";
            }
        } else {
            plooklevel = looklevel;
        }
        if (paramsMap.getModel() != null) {
            Map<String, Object> params = paramsMap.getModel();
            // The audit detail maps "books" to the audited books, and each book's tabuuid to that
            // book's business rows; every listed book needs such an entry.
            BizOutput auditDetailInfo = siitCamsServiceClient.queryBookAuditDetail(Convert.toReadStr(params.get("auditUuid")));
            if (auditDetailInfo != null && auditDetailInfo.isStatus() && auditDetailInfo.getData() != null) {
                Map<String, List<Map<String, Object>>> auditDetailList = (Map<String, List<Map<String, Object>>>) auditDetailInfo.getData();
                if (null != auditDetailList && auditDetailList.size() > 0) {
                    List<ImageNodeInfoTreeDTO> childNodeInfoList = null;
                    List<Map<String, Object>> bookAudits = auditDetailList.get("books");
                    if (null != bookAudits && bookAudits.size() > 0) {
                        Map<String, Object> bookInfo = null;
                        for (int i = 0; i < bookAudits.size(); i++) {
                            bookInfo = bookAudits.get(i);
                            imageNode = new ImageNodeInfoTreeDTO();
                            imageNode.setTabuuid(Convert.toReadStr(bookInfo.get("tabuuid")));
                            imageNode.setFormid(Convert.toReadStr(bookInfo.get("formUuid")));
                            imageNode.setBussid(Convert.toReadStr(bookInfo.get("tabuuid")));
                            imageNode.setDatayear(Convert.toReadStr(bookInfo.get("bookYear")));
                            imageNode.setDatamonth(Convert.toReadStr(bookInfo.get("bookPeriod")));
                            imageNode.setNodeName(Convert.toReadStr(bookInfo.get("bookCode")));
                            imageNode.setNodeCode(Convert.toReadStr(bookInfo.get("bookCode")));
                            imageNode.setNodeLevel("0");
                            imageNode.setIsParent("1");
                            imageNode.setNodePid("0");
                            imageNode.setBarcode(Convert.toReadStr(bookInfo.get("bookCode")));
                            List<Map<String, Object>> details = auditDetailList.get(Convert.toReadStr(bookInfo.get("tabuuid")));
                            String DATAMONTH = "";
                            String DATAYEAR = "";
                            String TABUUID = "";
                            Map<String, Object> detail = null;
                            // partitionValue supplies DATAMONTH whole and DATAYEAR from its first
                            // four characters, so it must be at least four characters long. The
                            // lists start with a comma.
                            for (int j = 0; j < details.size(); j++) {
                                detail = details.get(j);
                                DATAMONTH = DATAMONTH + "," + Convert.toReadStr(detail.get("partitionValue"));
                                DATAYEAR = DATAYEAR + "," + Convert.toReadStr(detail.get("partitionValue")).substring(0, 4);
                                TABUUID = TABUUID + "," + Convert.toReadStr(detail.get("tabuuid"));
                            }

                            Map<String, Object> model = new HashMap<>();
                            model.put("DATAMONTH", DATAMONTH);
                            model.put("DATAYEAR", DATAYEAR);
                            model.put("TABUUID", TABUUID);
                            paramsMap.setSourcekey(Convert.toReadStr(bookInfo.get("formUuid")));
                            paramsMap.setModel(model);

                            childNodeInfoList = new ArrayList<>();
                            // Each book becomes a top node whose children are the image nodes of
                            // its rows, read from the book's own form.
                            showIndex = this.getImageNodeInfoTree(paramsMap, loginVo, childNodeInfoList, showIndex, plooklevel, "0", "", null, paramsMap.getSourcekey());
                            imageNode.setChildList(childNodeInfoList);
                            imageTreeList.add(imageNode);
                        }
                    }
                }
            }
        }
        biz.setData(imageTreeList);
        biz.setStatus(true);
        return biz;
    }


    public BizOutput updateImageNodeSort(List<ImageNodeInfoTreeDTO> imageNodeInfoTreeDTOS) throws Exception {
        UserTools.getUser();

        BizOutput biz = new BizOutput();
        biz.setStatus(true);
        ImageNodeInfoTreeDTO imageNode = null;
        // A node's position in the submitted list plus one becomes its stored index, so the first
        // element gets 1.
        for(int i=0; i< imageNodeInfoTreeDTOS.size(); i++){
            imageNode = imageNodeInfoTreeDTOS.get(i);
            //是词类信息
            if("1".equals(imageNode.getIsAnnextype())){
                // Annex-type group nodes reorder the whole group, identified by its code within
                // the version and period.
                dataImageRepository.updateAnnextypeIndexBy(Convert.toInteger(i+1), imageNode.getNodeCode(), imageNode.getVersionuuid(), imageNode.getDatamonth(), imageNode.getDatayear());
                this.getProxy().updateAnnextypeIndexByToArct(Convert.toInteger(i+1), imageNode.getNodeCode(), imageNode.getVersionuuid(), imageNode.getDatamonth(), imageNode.getDatayear());

            }else{
                // Loose files, whose parent is the business row, get an empty annex-type code and
                // an inner index of 0. Files inside a group keep nodeCode as their annex-type code
                // and showIndex as their inner index. Each update is repeated on the archive
                // datasource.
                if(imageNode.getNodePid().equals(imageNode.getBussid())){
                    dataImageRepository.updateAnnextypeFileIndexByUuid(Convert.toInteger(i+1), "", 0, imageNode.getTabuuid());
                    this.getProxy().updateAnnextypeFileIndexByUuidToArct(Convert.toInteger(i+1), "", 0, imageNode.getTabuuid());
                }else{
                    dataImageRepository.updateAnnextypeFileIndexByUuid(Convert.toInteger(i+1), imageNode.getNodeCode(), Convert.toInteger(imageNode.getShowIndex()), imageNode.getTabuuid());
                    this.getProxy().updateAnnextypeFileIndexByUuidToArct(Convert.toInteger(i+1), imageNode.getNodeCode(), Convert.toInteger(imageNode.getShowIndex()), imageNode.getTabuuid());

                }

            }
        }
        return biz;
    }

    /**
     * 修改词类顺序
     *
     * @param index
     * @param nodeCode
     * @param versionuuid
     * @param datamonth
     * @param datayear
     */
    @DataSource("siitarct")
    public void updateAnnextypeIndexByToArct(Integer index, String nodeCode, String versionuuid, String datamonth, String datayear) throws Exception {
        // The same update as on the default datasource, applied to the archive copy.
        dataImageRepository.updateAnnextypeIndexBy(index, nodeCode, versionuuid, datamonth, datayear);
    }

    /**
     * 修改文档顺序
     *
     * @param index
     * @param nodeCode
     * @param nodeInex
     * @param tabuuid
     */
    @DataSource("siitarct")
    public void updateAnnextypeFileIndexByUuidToArct(Integer index, String nodeCode, Integer nodeInex, String tabuuid) throws Exception {
        // The same update as on the default datasource, applied to the archive copy.
        dataImageRepository.updateAnnextypeFileIndexByUuid(index, nodeCode, nodeInex, tabuuid);
    }

    /**
     * 保存归档文件退回结果
     * @param processId
     */
    public BizOutput saveFileReturnResult(String processId) throws Exception {
        //切换数据源
        DynamicContextHolder.push("siitarct");
        // The process relation lives in the archive datasource. The finally block resets the
        // thread's datasource even when the lookup fails, so the calls that follow run on the
        // default datasource again.
        DataProcessRelationPO processRelationPO;
        try {
            //查询流程关系表
            processRelationPO = dataProcessRelationRepository.findByProcessId(processId);
            //流程结束
            processRelationPO.setIsEnd("1");
            dataProcessRelationRepository.saveAndFlush(processRelationPO);
        } finally {
            //切换默认数据源
            DynamicContextHolder.clearDataSource();
        }
        //查询表单信息
        BizOutput formTypeBiz = frameSiitFormClient.queryFormType(processRelationPO.getFormuuid());
        // Return handling needs the form's table name and partition model. Without them the result
        // is error 00008, returned after the relation has already been closed.
        if (formTypeBiz.isStatus() && formTypeBiz.getData() != null) {
            JSONObject formtypeinfo = JSON.parseObject(JSONObject.toJSONString(formTypeBiz.getData()));
            String partitionMode = formtypeinfo.getString("partitionModel");
            Map<String, Object> valuemap = new HashMap<>();
            //构建表单数据主表修改
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE ");
            sql.append(formtypeinfo.getString("tablename")).append(" ");
            sql.append("SET IS_CONFIRM_ARCHIVE = :IS_CONFIRM_ARCHIVE ,FLOWSTATUS = :FLOWSTATUS ");
            //构建表单数据主表删除sql
            StringBuffer delSql = new StringBuffer();
            delSql.append("DELETE FROM ");
            delSql.append(formtypeinfo.getString("tablename")).append(" ");
            //构建公共条件sql
            StringBuffer commonSql = new StringBuffer();
            commonSql.append(" WHERE TABUUID = :TABUUID");
            // Partition model "1" adds the year to the condition and "2" adds the month, both
            // taken from the relation record.
            if ("1".equals(partitionMode)) {
                commonSql.append(" AND DATAYEAR = :DATAYEAR ");
                valuemap.put("DATAYEAR", processRelationPO.getDatayear());
            } else if ("2".equals(partitionMode)) {
                commonSql.append(" AND DATAMONTH = :DATAMONTH ");
                valuemap.put("DATAMONTH", processRelationPO.getDatamonth());
            }
            // The row is deleted from the default datasource and, in the archive, marked not
            // confirmed with FLOWSTATUS "1". The update-only parameters are added after the delete
            // has run, so the delete is bound with just its condition values.
            valuemap.put("TABUUID", processRelationPO.getBussuuid());
            //执行删除Sql
            baseNativeSqlRepository.executeSql(delSql.toString()+ commonSql.toString(), valuemap);
            //执行修改Sql
            valuemap.put("IS_CONFIRM_ARCHIVE", YesOrNoEnum.NO.type);
            valuemap.put("FLOWSTATUS", "1");
            this.getProxy().deleteOrUpdateBatchToArct(sql.toString() + commonSql.toString(), valuemap);
            //保存操作历史
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(processRelationPO.getBarcode());
            history.setCompanycode(processRelationPO.getBranchcode());
            history.setCreatetime(new Date());
            history.setDatamonth(processRelationPO.getDatamonth());
            history.setDatayear(processRelationPO.getDatayear());
            history.setFormtypeuuid(processRelationPO.getFormuuid());
            history.setModulename(ModuleEnum.IMSSC.module);
            // The process key doubles as the history node code. The operator fields come from the
            // user who started the process, not from the caller.
            history.setNodecode(EXECUTION_KEY);
            history.setNodename("档案退回");
            history.setOperatoruser(processRelationPO.getCreateuser());
            history.setOperatorname(processRelationPO.getCreateusername());
            history.setRemark("档案退回");
            history.setTabuuid(Convert.getUUID());
            siitToolsClient.saveHistory(history);
            return BizOutput.success();
        } else {
            return BizOutput.error("FRAME_FrameControlLovApi_00008");
        }
    }

    /**
     * 查询文件流程ID
     * @param model 传入模型
     */
    public BizOutput queryFileProcess(JSONObject model) {
        String tabuuid = Convert.toReadStr(model.get("TABUUID"));
        String formTypeUuid = Convert.toReadStr(model.get("FORMTYPEUUID"));
        String processtype = Convert.toReadStr(model.get("PROCESSKEY"));
        // Takes the newest open relation for the row and process key; an empty result throws
        // IndexOutOfBoundsException.
        DataProcessRelationPO processRelationPO = getProxy().queryProcessRelation(formTypeUuid, tabuuid, "0", processtype).get(0);
        return BizOutput.success(processRelationPO.getProcessId());
    }

    /**
     * 完成流程审批
     * @param params 参数JSON
     */
    public BizOutput updateFileApproval(JSONObject params, LoginVo userInfo) throws Exception {
        BizOutput bizOutput = new BizOutput();
        String result = params.getString("result");
        String remark = params.getString("remark");
        JSONArray multipleSelections = params.getJSONArray("multipleSelection");
        if (multipleSelections != null && multipleSelections.size() > 0) {
            // The form of the first selected row is used for every row.
            String formTypeUuid = Convert.toReadStr(multipleSelections.getJSONObject(0).get("FORMTYPEUUID"));
            DataProcessRelationPO processRelationPO = null;
            for (int h = 0; h < multipleSelections.size(); h++) {
                JSONObject model = multipleSelections.getJSONObject(h);
                String tabuuid = Convert.toReadStr(model.get("TABUUID"));
                String branchcode = Convert.toReadStr(model.get("BRANCHCODE"));
                String processKey = Convert.toReadStr(model.getString("PROCESSKEY"));
                //切换数据源
                DynamicContextHolder.push("siitarct");
                // The lookup goes through the proxy while the archive datasource is also pushed
                // explicitly; the finally block clears the context before the workflow call.
                try {
                    //查询流程关系表
                    processRelationPO = getProxy().queryProcessRelation(formTypeUuid, tabuuid, "0", processKey).get(0);
                } finally {
                    //切换默认数据源
                    DynamicContextHolder.clearDataSource();
                }
                //获取流程ID
                String processId = processRelationPO.getProcessId();
                //构建流程参数
                Map<String, String> paramMap = new HashMap<>();
                // The process variables identify the business row, its form and branch, and the
                // acting user.
                paramMap.put("@PARAM_BUSSUUID", tabuuid);   //业务数据ID
                paramMap.put("@PARAM_FORMUUID", formTypeUuid);   //表单ID
                paramMap.put("@PARAM_BRANCHCODE", branchcode);   //分行code
                paramMap.put("@PARAM_USER_ID", Convert.toReadStr(userInfo.getUserkey()));
                paramMap.put("@PARAM_USER_NAME", userInfo.getName());
                //执行完成流程
                jbpmUtils.completeToNextTask(processId, remark, CALLBACK_PATH, paramMap, result);
            }
            return BizOutput.success();
        } else {
            bizOutput.setErrorCode("FRAME_FrameControlLovApi_00007");
        }
        return bizOutput;
    }

    /**
     * 查询发起的流程单据
     * @param formTypeUuid
     * @param bussuuid
     * @param isEnd
     * @param processKey
     */
    @DataSource("siitarct")
    public List<DataProcessRelationPO> queryProcessRelation(String formTypeUuid, String bussuuid, String isEnd, String processKey) {
        // Newest first, so get(0) in the callers is the most recent matching relation.
        return dataProcessRelationRepository.findByFormuuidAndBussuuidAndIsEndAndProcessKeyOrderByCreatedateDesc(formTypeUuid, bussuuid, isEnd, processKey);
    }


    /**
     * 退回流程
     * @param jsonObject
     * @param userInfo
     */
    public BizOutput updateFileReturn(JSONObject jsonObject, LoginVo userInfo) throws Exception {
        BizOutput bizOutput = new BizOutput();
        JSONArray multipleSelections = jsonObject.getJSONArray("multipleSelection");
        if (multipleSelections != null && multipleSelections.size() > 0) {
            //获取表单ID
            String formTypeUuid = Convert.toReadStr(multipleSelections.getJSONObject(0).get("FORMTYPEUUID"));
            //查询表单信息
            BizOutput formTypeBiz = frameSiitFormClient.queryFormType(formTypeUuid);
            if (formTypeBiz.isStatus() && formTypeBiz.getData() != null) {
                JSONObject formtypeinfo = JSON.parseObject(JSONObject.toJSONString(formTypeBiz.getData()));
                String partitionMode = formtypeinfo.getString("partitionModel");
                DataProcessRelationPO processRelationPO = null;
                List<DataProcessRelationPO> list = null;
                //循环遍历批量数据发起流程
                for (int h = 0; h< multipleSelections.size(); h++) {
                    JSONObject model = multipleSelections.getJSONObject(h);
                    // A fresh id is drawn for each row; it becomes both the process variable
                    // @PARAM_TABUUID and the relation record's id.
                    String relationUuid = Convert.getUUID();
                    String tabuuid = Convert.toReadStr(model.get("TABUUID"));
                    String branchcode = Convert.toReadStr(model.get("BRANCHCODE"));
                    String dataYear = Convert.toReadStr(model.get("DATAYEAR"));
                    String dataMonth = Convert.toReadStr(model.get("DATAMONTH"));
                    String barcode = Convert.toReadStr(model.get("BARCODE"));
                    //查询流程关系表
                    list = getProxy().queryProcessRelation(formTypeUuid, tabuuid, "0", EXECUTION_KEY);
                    // A row that already has an open return process is skipped silently, so a row
                    // starts at most one such process at a time.
                    if (list == null || list.size() <= 0) {
                        //同一条码只能启动一次流程
                        // 构建流程参数
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("@PARAM_TABUUID", relationUuid);     //流程关系表ID
                        paramMap.put("@PARAM_BUSSUUID", tabuuid);           //业务数据ID
                        paramMap.put("@PARAM_FORMUUID", formTypeUuid);      //表单ID
                        paramMap.put("@PARAM_BRANCHCODE", branchcode);      //分行code
                        paramMap.put("@PARAM_USER_ID", Convert.toReadStr(userInfo.getUserkey()));
                        paramMap.put("@PARAM_USER_NAME", userInfo.getName());
                        //启动流程
                        String processId = jbpmUtils.startProcess(paramMap, EXECUTION_KEY);
                        // valuemap is created per row. A non-empty process id means the workflow
                        // handles the return; an empty one means the row is returned right here.
                        Map<String, Object> valuemap = new HashMap<>();
                        // Workflow path: the relation is saved in the archive, FLOWSTATUS becomes
                        // "2" in both datasources, and the first task is completed at once with
                        // result "0".
                        if (processId != null && !"".equals(processId)) {
                            //保存流程关系表记录
                            processRelationPO = new DataProcessRelationPO();
                            processRelationPO.setFormuuid(formTypeUuid);
                            processRelationPO.setTabuuid(relationUuid);
                            processRelationPO.setProcessId(processId);
                            processRelationPO.setCreatedate(new Date());
                            processRelationPO.setCreateuser(userInfo.getUsername());
                            processRelationPO.setDatamonth(dataMonth);
                            processRelationPO.setDatayear(dataYear);
                            processRelationPO.setIsEnd(YesOrNoEnum.NO.type);
                            processRelationPO.setBussuuid(tabuuid);
                            processRelationPO.setCreateusername(userInfo.getName());
                            processRelationPO.setBranchcode(branchcode);
                            processRelationPO.setBarcode(barcode);
                            processRelationPO.setProcessKey(EXECUTION_KEY);
                            //保存到归档库
                            this.getProxy().saveObjectToArct(processRelationPO);
                            StringBuffer sql = new StringBuffer();
                            sql.append("UPDATE ");
                            sql.append(formtypeinfo.getString("tablename")).append(" ");
                            sql.append("SET FLOWSTATUS = :FLOWSTATUS  ");
                            sql.append(" WHERE TABUUID = :TABUUID");
                            valuemap.put("FLOWSTATUS", "2");
                            valuemap.put("TABUUID", tabuuid);
                            baseNativeSqlRepository.executeSql(sql.toString(), valuemap);
                            //执行修改Sql
                            this.getProxy().deleteOrUpdateBatchToArct(sql.toString(), valuemap);
                            //完成流程
                            jbpmUtils.completeToNextTask(processId, "", CALLBACK_PATH, paramMap, "0");
                        } else {
                            //构建表单数据主表修改
                            StringBuffer sql = new StringBuffer();
                            // Direct path, like saveFileReturnResult except that FLOWSTATUS is
                            // left as it is: the row is deleted from the default datasource, the
                            // archive row is marked not confirmed, and history is recorded under
                            // the caller's name.
                            sql.append("UPDATE ");
                            sql.append(formtypeinfo.getString("tablename")).append(" ");
                            sql.append("SET IS_CONFIRM_ARCHIVE = :IS_CONFIRM_ARCHIVE  ");
                            //构建表单数据主表删除sql
                            StringBuffer delSql = new StringBuffer();
                            delSql.append("DELETE FROM ");
                            delSql.append(formtypeinfo.getString("tablename")).append(" ");
                            //构建公共条件sql
                            StringBuffer commonSql = new StringBuffer();
                            commonSql.append(" WHERE TABUUID = :TABUUID");
                            if ("1".equals(partitionMode)) {
                                commonSql.append(" AND DATAYEAR = :DATAYEAR ");
                                valuemap.put("DATAYEAR", dataYear);
                            } else if ("2".equals(partitionMode)) {
                                commonSql.append(" AND DATAMONTH = :DATAMONTH ");
                                valuemap.put("DATAMONTH", dataMonth);
                            }
                            valuemap.put("TABUUID", tabuuid);
                            //执行删除Sql
                            baseNativeSqlRepository.executeSql(delSql.toString()+ commonSql.toString(), valuemap);
                            //执行修改Sql
                            valuemap.put("IS_CONFIRM_ARCHIVE", YesOrNoEnum.NO.type);
                            this.getProxy().deleteOrUpdateBatchToArct(sql.toString()+ commonSql.toString(), valuemap);
                            //保存操作历史
                            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                            history.setBarcode(barcode);
                            history.setCompanycode(branchcode);
                            history.setCreatetime(new Date());
                            history.setDatamonth(dataMonth);
                            history.setDatayear(dataYear);
                            history.setFormtypeuuid(formTypeUuid);
                            history.setModulename(ModuleEnum.IMSSC.module);
                            history.setNodecode(EXECUTION_KEY);
                            history.setNodename("档案退回");
                            history.setOperatoruser(userInfo.getUsername());
                            history.setOperatorname(userInfo.getName());
                            history.setRemark("档案退回");
                            history.setTabuuid(Convert.getUUID());
                            siitToolsClient.saveHistory(history);
                        }
                    }
                }
                return BizOutput.success();
            } else {
                return BizOutput.error("FRAME_FrameControlLovApi_00008");
            }
        } else {
            bizOutput.setErrorCode("FRAME_FrameControlLovApi_00007");
        }
        return bizOutput;
    }

    /**
     * 在归档库数据源中保存对象
     *
     * @param object
     */
    @DataSource("siitarct")
    public void saveObjectToArct(Object object) throws Exception {
        // Persists any entity through the native-SQL repository on the archive datasource.
        baseNativeSqlRepository.saveAndFlush(object);
    }

    @DataSource
    public BizOutput saveOrUpdateInfo(List<DataInfoManagementDTO> infoManagementDTOs) {
        BizOutput bizOutput = new BizOutput();
        LoginVo user = UserTools.getUser();
        DataInfoManagementPO isexists = null;
        DataInfoManagementDTO infoManagementDTO = null;
        // Each DTO is counted per user, day, client IP, form, operation type and module. Opertype
        // "2" is keyed by business row and barcode, and other types by info content.
        for (int i = 0; i < infoManagementDTOs.size(); i++) {
            isexists = new DataInfoManagementPO();
            infoManagementDTO = infoManagementDTOs.get(i);
            isexists.setCreateuser(user.getUsername());
            isexists.setCreatename(user.getName());
            LocalDate currentDate = LocalDate.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String formattedDate = currentDate.format(formatter);
            isexists.setCreatedate(formattedDate);
            // The request comes from Spring's thread-bound request context, so this must run on a
            // request thread; outside one, getRequestAttributes returns null.
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = (HttpServletRequest) requestAttributes.resolveReference(RequestAttributes.REFERENCE_REQUEST);
            isexists.setCreateip(GetIPAddress.getIPAddress(request));
            isexists.setFormuuid(infoManagementDTO.getFormuuid());
            isexists.setOpertype(infoManagementDTO.getOpertype());
            if ("2".equals(infoManagementDTO.getOpertype())) {
                isexists.setBussuuid(infoManagementDTO.getBussuuid());
                isexists.setBarcode(infoManagementDTO.getBarcode());
            } else {
                isexists.setInfocontent(infoManagementDTO.getInfocontent());
            }
            // By default, Example matching ignores the probe's null properties, so fields left
            // unset do not narrow the search.
            Example<DataInfoManagementPO> ex2 = Example.of(isexists);
            isexists.setModuletype(infoManagementDTO.getModuletype());
            List<DataInfoManagementPO> ex = dataInfoManagementRepository.findAll(ex2);
            // A match has its opernum raised by one: the same user repeating the operation on the
            // same target on the same day ends with one row whose count is 2.
            if (ex != null && ex.size() > 0) {
                DataInfoManagementPO po = ex.get(0);
                po.setOpernum(po.getOpernum() + 1);
                dataInfoManagementRepository.save(po);
            } else {
                // A new record keeps the caller's tabuuid if one was given, and starts with
                // opernum 1 and the same creator, date and IP as the probe.
                if (Convert.isNullOrEmpty(infoManagementDTO.getTabuuid())) {
                    infoManagementDTO.setTabuuid(Convert.getUUID());
                }
                infoManagementDTO.setCreateuser(user.getUsername());
                infoManagementDTO.setCreatename(user.getName());
                infoManagementDTO.setCreatedate(formattedDate);
                infoManagementDTO.setCreateip(GetIPAddress.getIPAddress(request));
                infoManagementDTO.setOpernum(1);
                dataInfoManagementRepository.save(MapperUtil.map(infoManagementDTO, DataInfoManagementPO.class));

            }
        }
        bizOutput.setStatus(true);
        return bizOutput;
    }
}
