/*
 * Records a scanned invoice or attachment against a document number (barcode), keeping three kinds
 * of rows in step: one business row in the form's own table, image rows in DataImageRepository and
 * version rows in DataVersionRepository, all partitioned by a year key and a six-digit year-month
 * key. The public saveBussInfo is the main entry; a piaoType of "5" sends the call to
 * saveAttachment, and any other value is a copy number that decides whether the business row is
 * inserted or updated and which image row is replaced or added. Business-table SQL is built at run
 * time from column metadata (getFormColumn, getSaveSql/getUpdateSql, getSaveValue) and run as
 * named-parameter native SQL. After the database writes, the code calls remote clients to register
 * the bill, append a scan history entry and report the invoice status, and any remote failure is
 * thrown as an Exception.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.BussInfoDTO;
import com.nornenix.wfw.frame.dto.ColumnDTO;
import com.nornenix.wfw.frame.dto.CurrFormDTO;
import com.nornenix.wfw.frame.dto.FileInfoDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enu.DataTypeEnum;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Spring singleton shared by all requests; its only fields are the logger and injected
 * collaborators, so each request's data travels through method parameters and locals.
 */
@Service
public class SiitScanService {

    /**
     * Logs every generated SQL string with its parameter map, and the status-notification payload,
     * at info level.
     */
    private static final Logger logger = LoggerFactory.getLogger(SiitScanService.class);

    /**
     * Runs the dynamically built select, insert and update statements; placeholders are named
     * ":COLUMN" and are bound from the map passed alongside.
     */
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;
    /**
     * Image rows: looked up by year, month, barcode and version key, and written with save for
     * both new and changed entities.
     */
    @Autowired
    private DataImageRepository dataImageRepository;
    /**
     * Version rows: saved on first scan and counted per barcode to derive the scan number
     * (versionnum) on rescans.
     */
    @Autowired
    private DataVersionRepository dataVersionRepository;

    /**
     * Remote tool service used for saveNewBill (bill record plus history) and saveHistory (history
     * only); a false status from either becomes an Exception.
     */
    @Resource
    private SiitToolsClient siitToolsClient;
    /**
     * Remote service told the final invoice status at the end of the main save path.
     */
    @Resource
    private SiitServiceServiceClient siitServiceServiceClient;

    /**
     * 保存 货老清单
     *
     * @param formColumnBiz 业务表字段信息
     * @param barcode       单据号码
     * @param barinfo       已经存在的扫描数据
     */
    public BizOutput saveAttachment(JSONObject param, BizOutput formColumnBiz,
                                    String barcode, Map<String, Object> barinfo) throws Exception {
        // Returned as created; this method sets nothing on it, so callers get a default BizOutput
        // whatever branch ran.
        BizOutput biz = new BizOutput();
        Date date = new Date();
        // Partition keys come from the current time as "yyyy" and "yyyyMM", so the month key
        // already contains the year (four digits plus two, six characters).
        String datayear = getDateYear(date);
        String datamonth = getDateYearMonth(date);
        // 存在年月 则用原来的
        if (barinfo != null) {
            // A known earlier scan keeps its original year and month, so the lookups below hit the
            // same partition instead of the current month; barinfo keys are lower case here.
            datayear = Convert.toReadStr(barinfo.get("datayear"));
            datamonth = Convert.toReadStr(barinfo.get("datamonth"));
        }
        JSONObject invoiceModel = param.getJSONObject("invoiceModel");
        // invoiceModel must be present in param; its pageNo is kept as a string and compared as a
        // string with the stored page count below.
        String pageNo = Convert.toReadStr(invoiceModel.get("pageNo"));
        //获取表单信息
        CurrFormDTO currForm = (CurrFormDTO) MapperUtil.map(param.getJSONObject("currform"), CurrFormDTO.class);
        //附件列表
        List<FileInfoDTO> fileInfoList = getFileInfoList(param);
        // Any row for this barcode in the form table means the document was already registered, so
        // only the image needs adding or replacing; no row means the business row, version and
        // image must all be created.
        List<Map<String, Object>> datalist = findDataByBarcode(currForm, datayear, datamonth, barcode);
        if (datalist.size() > 0) {
            // Only the first matching row is used; its VERSIONUUID (upper-case key from the native
            // query) ties the new or replaced image to the existing version.
            Map<String, Object> dataMap = datalist.get(0);
            //版本号
            String versionuuid = Convert.toReadStr(dataMap.get(
                    "VERSIONUUID"));
            //已有影像列表
            List<DataImagePO> imageList = dataImageRepository.
                    findAttachmentByBarcodeAndVersion(
                            datayear,
                            datamonth,
                            barcode,
                            versionuuid);
            //附件
            DataImagePO newdataImagePO = null;
            // Searches the images of that version for one marked HUOLAOQINGDAN on the same page;
            // the first match is taken and the loop stops.
            for (int i = 0; i < imageList.size(); i++) {
                DataImagePO dataImagePO = imageList.get(i);
                if ("HUOLAOQINGDAN".equals(Convert.toReadStr(dataImagePO.getFileremark()))) {
                    //同一页码
                    if (pageNo.equals(dataImagePO.getPagecount())) {
                        newdataImagePO = dataImagePO;
                        break;
                    }
                }
            }
            // No image yet for this page, so a new row is built from the first uploaded file only;
            // getFileInfoList always returns at least one entry, so get(0) has something to read.
            if (newdataImagePO == null) {
                //附件
                FileInfoDTO fileInfo = fileInfoList.get(0);
                //保存影像路径字段信息
                newdataImagePO = new DataImagePO();
                //主键
                newdataImagePO.setTabuuid(UUID.randomUUID().toString());
                //单据号码
                newdataImagePO.setBarcode(barcode);
                //创建时间
                newdataImagePO.setCreatetime(new Date());
                //月份
                newdataImagePO.setDatamonth(datamonth);
                //数据来源
                newdataImagePO.setDatasource("3");
                //年份
                newdataImagePO.setDatayear(datayear);
                //文件MD5
                newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                //文件个数
                newdataImagePO.setFilenum("");
                //影像类型
                newdataImagePO.setFileremark("HUOLAOQINGDAN");
                //文件服务器主键信息
                newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                //高度
                newdataImagePO.setImageh("");
                //多页图片序号    固定传1
                newdataImagePO.setImageindex(1);
                //图片大小
                newdataImagePO.setImagesize("");
                //宽度
                newdataImagePO.setImagew("");
                //倾斜度
                newdataImagePO.setLangle("0");
                newdataImagePO.setNkfj("0");
                //操作人
                newdataImagePO.setOperator("0");
                //页码
                newdataImagePO.setPagecount(pageNo);
                //影像业务id
                newdataImagePO.setPenuuid("0");
                //权限    传入5
                newdataImagePO.setRolelevel(5);
                //文件名称
                String filepath = fileInfo.getSavePath();
                // File name is whatever follows the last slash, e.g. "/scan/a.jpg" gives "a.jpg";
                // getFileInfoList always joins with "/", so at least one slash exists.
                newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                //保存路径
                newdataImagePO.setSavepath(filepath);
                //状态   传入1
                newdataImagePO.setStatus("1");
                //影像系统来源    传入空
                newdataImagePO.setSystemsource("");
                //票据类型    传入空
                newdataImagePO.setTypeflag("");
                //上传方式    传入2
                newdataImagePO.setUploadop("2");
                //版本号
                newdataImagePO.setVersionuuid(versionuuid);
                //是否加密    传入1
                newdataImagePO.setIsencryp("1");
                //保存
                dataImageRepository.save(newdataImagePO);
            } else {
                //附件
                FileInfoDTO fileInfo = fileInfoList.get(0);
                //文件MD5
                newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                //文件服务器主键信息
                newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                //文件名称
                String filepath = fileInfo.getSavePath();
                // Same page already stored: the existing row keeps its key, page and version and
                // only its file fields are swapped for the new upload before saving.
                newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                //保存路径
                newdataImagePO.setSavepath(filepath);
                //保存
                dataImageRepository.save(newdataImagePO);
            }
        } else {
            //业务主键id
            String bussid = Convert.getUUID();
            // Current login user; supplies the creator and user name written on the new version
            // row.
            LoginVo loginVo = UserTools.getUser();
            BussInfoDTO bussInfo = getBussInfoDTO(param, loginVo);
            // Overrides the random id from getBussInfoDTO with bussid, so the business row's key
            // matches the version's bussid and formuuid set below.
            bussInfo.setTabuuid(bussid);
            // These replace the placeholder year, empty month and null creation date that
            // getBussInfoDTO leaves, and must follow that call.
            bussInfo.setDatayear(datayear);
            bussInfo.setDatamonth(datamonth);
            bussInfo.setCreatedate(new Date());
            //获取版本数据信息
            DataVersionPO version = new com.nornenix.wfw.frame.po.DataVersionPO();
            // This key becomes the image's versionuuid and the business row's VERSIONUUID, linking
            // all three rows; unlike getDataVersionPO, formuuid here is the business key rather
            // than the form type id.
            version.setTabuuid(UUID.randomUUID().toString());
            //影像总页数
            version.setAttacount("1");
            //单据号
            version.setBarcode(barcode);
            //箱号
            version.setBoxnumber("");
            //业务uuid
            version.setBussid(bussid);
            //IP地址
            version.setClientip("");
            //创建时间
            version.setCreatedate(new Date());
            //创建人
            version.setCreateuser(loginVo.getUsername());
            //用户名称
            version.setUsername(loginVo.getName());
            //月份
            version.setDatamonth(datamonth);
            //创建年份
            version.setDatayear(datayear);
            //表单UUID
            version.setFormuuid(bussid);
            //备注
            version.setRemark("");
            //扫描仪唯一编码
            version.setScannerid("");
            //扫描时间
            version.setScantime(new Date());
            //任务编号
            version.setTaskid("");
            //保存
            dataVersionRepository.save(version);
            //附件
            FileInfoDTO fileInfo = fileInfoList.get(0);
            //保存影像路径字段信息
            DataImagePO newdataImagePO = new DataImagePO();
            //主键
            newdataImagePO.setTabuuid(UUID.randomUUID().toString());
            //单据号码
            newdataImagePO.setBarcode(barcode);
            //创建时间
            newdataImagePO.setCreatetime(new Date());
            //月份
            newdataImagePO.setDatamonth(datamonth);
            //数据来源
            newdataImagePO.setDatasource("3");
            //年份
            newdataImagePO.setDatayear(datayear);
            //文件MD5
            newdataImagePO.setFilemd5(fileInfo.getFilemd5());
            //文件个数
            newdataImagePO.setFilenum("");
            //影像类型
            newdataImagePO.setFileremark("HUOLAOQINGDAN");
            //文件服务器主键信息
            newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
            //高度
            newdataImagePO.setImageh("");
            //多页图片序号    固定传1
            newdataImagePO.setImageindex(1);
            //图片大小
            newdataImagePO.setImagesize("");
            //宽度
            newdataImagePO.setImagew("");
            //倾斜度
            newdataImagePO.setLangle("0");
            newdataImagePO.setNkfj("0");
            //操作人
            newdataImagePO.setOperator("0");
            //页码
            newdataImagePO.setPagecount(pageNo);
            //影像业务id
            newdataImagePO.setPenuuid("0");
            //权限    传入5
            newdataImagePO.setRolelevel(5);
            //文件名称
            String filepath = fileInfo.getSavePath();
            newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
            //保存路径
            newdataImagePO.setSavepath(filepath);
            //状态   传入1
            newdataImagePO.setStatus("1");
            //影像系统来源    传入空
            newdataImagePO.setSystemsource("");
            //票据类型    传入空
            newdataImagePO.setTypeflag("");
            //上传方式    传入2
            newdataImagePO.setUploadop("2");
            //版本号
            newdataImagePO.setVersionuuid(version.getTabuuid());
            //是否加密    传入1
            newdataImagePO.setIsencryp("1");
            //保存
            dataImageRepository.save(newdataImagePO);
            // Barcode was left empty by getBussInfoDTO; it must be set before serialising, because
            // getSaveSql reads "barcode" to fill BILLCODE.
            bussInfo.setVersionuuid(version.getTabuuid());
            bussInfo.setBarcode(barcode);
            // Throws if the column metadata call failed; by this point the version and image rows
            // above have already been saved.
            List<ColumnDTO> columnList = getFormColumn(formColumnBiz);
            // The JSON round trip turns the bean into a map keyed by property name, which
            // getSaveSql reads by lower-cased column name, e.g. column TAXPAYERNAME reads key
            // "taxpayername".
            String bussInfoStr = JSONObject.toJSONString(bussInfo);
            JSONObject bussInfoObj = JSONObject.parseObject(bussInfoStr);
            // Passing false leaves INVOICESOURCE to its normal value or default; only the main
            // path forces "SCAN" for one table.
            JSONObject sqlObj = getSaveSql(bussInfoObj, columnList, false);
            // JSONObject stores the StringBuffers and map as given, so these casts get back the
            // same objects getSaveSql built.
            StringBuffer sqlcols = (StringBuffer) sqlObj.get("sqlcols");
            StringBuffer sqlparmaname = (StringBuffer) sqlObj.get("sqlparmaname");
            Map<String, Object> sqlparam = (Map<String, Object>) sqlObj.get("sqlparam");
            // Bill registration only follows when exactly one row was inserted; any other count
            // skips it without raising an error.
            int result = saveBussInfo(currForm, sqlcols, sqlparmaname, sqlparam);
            if (result == 1) {
                //保存公共单据信息及历史流水
                this.saveNewBill(bussInfo, currForm);
            }
        }
        return biz;
    }

    /**
     * Builds the SET part of an UPDATE: one ",COL =  :COL" fragment per enabled, updatable column,
     * with the leading comma removed later by updateBussInfo, and a parameter map keyed by
     * upper-case column name.
     */
    private JSONObject getUpdateSql(JSONObject bussInfoObj,
                                    List<ColumnDTO> columnList) {
        StringBuffer sqlcols = new StringBuffer();
        Map<String, Object> sqlparam = new HashMap<>();
        for (int i = 0; i < columnList.size(); i++) {
            ColumnDTO column = columnList.get(i);
            String colname = column.getColumnname();
            // Partition keys and barcode are used in the WHERE clause, and the identity, creation
            // and status columns keep the values from the first insert, so a rescan never rewrites
            // them.
            if ("DATAYEAR".equals(colname) || "DATAMONTH".equals(colname)
                    || "TABUUID".equals(colname)
                    || "BARCODE".equals(colname)
                    || "CREATEDATE".equals(colname)
                    || "SCANSTATUS".equals(colname)
                    || "FLOWSTATUS".equals(colname)
                    || "FORMTYPEUUID".equals(colname)
                    || "SOURCESYS".equals(colname)
                    || "BILLDATE".equals(colname)
                    || "BRANCHCODE".equals(colname)) {
                continue;
            }
            String datatype = column.getDatatype();
            String defaultval = column.getDefaultval();
            String isNull = column.getIsNull();
            //停用字段不更新
            if ("0".equals(column.getEnableStatus())) {
                continue;
            }
            // Column names must not be null here; the lookup uses the lower-cased, trimmed name to
            // match the serialised bean's property names.
            String colnameLowerCase = colname.toLowerCase().trim();
            String val = bussInfoObj.getString(colnameLowerCase);
            Object objval = null;
            objval = getSaveValue(datatype, val, defaultval, isNull);
            // VERSIONUUID bypasses type conversion and defaults and takes the raw value from the
            // serialised bean, so the row points at whichever version the caller put there.
            if ("VERSIONUUID".equals(colname)) {
                objval = bussInfoObj.get("versionuuid");
            }
            // Both branches emit the same fragment; a null value is bound as an empty string
            // instead, so every placeholder always has a parameter.
            if (objval != null) {
                sqlcols.append("," + colname + " =  :" + colname);
                sqlparam.put(colname, objval);
            } else {
                sqlcols.append("," + colname + " =  :" + colname);
                sqlparam.put(colname, "");
            }
        }
        // Returns the live buffer and map inside a JSONObject; callers cast them back out rather
        // than copying.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("sqlcols", sqlcols);
        jsonObj.put("sqlparam", sqlparam);
        return jsonObj;
    }

    /**
     * Builds the column list and the placeholder list for an INSERT in parallel, e.g. ",A,B" and
     * ",:A,:B", plus the parameter map; isncc forces INVOICESOURCE to "SCAN".
     */
    private JSONObject getSaveSql(JSONObject bussInfoObj,
                                  List<ColumnDTO> columnList,
                                  boolean isncc) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        StringBuffer sqlparmaname = new StringBuffer();
        Map<String, Object> sqlparam = new HashMap<>();

        int size = columnList.size();
        for (int i = 0; i < size; i++) {
            ColumnDTO column = columnList.get(i);
            //停用字段不保存
            if ("0".equals(column.getEnableStatus())) {
                continue;
            }

            String colname = column.getColumnname();
            String isNull = column.getIsNull();
            Convert.toReadStr(column.getTabuuid());
            String datatype = column.getDatatype();
            String defaultval = column.getDefaultval();

            String colnameLowerCase = colname.toLowerCase().trim();
            String val = bussInfoObj.getString(colnameLowerCase);
            Object objval = null;
            objval = getSaveValue(datatype, val, defaultval, isNull);
            // BILLCODE always takes the barcode regardless of its metadata; when the barcode reads
            // as empty it gets a fresh id from Convert.getUUID instead.
            if (colname.equalsIgnoreCase("BILLCODE")) {
                objval = Convert.toReadStr(bussInfoObj.get("barcode"));
                if ("".equals(objval)) {
                    objval = Convert.getUUID();
                }
            }
            // Every new business row starts with an image count of "1", matching the single image
            // saved with it.
            if (colname.equalsIgnoreCase("IMAGECOUNT")) {
                objval = "1";
            }
            // Only true for the IC_YYINVOICE table, per the caller.
            if (isncc) {
                if (colname.equalsIgnoreCase("INVOICESOURCE")) {
                    objval = "SCAN";
                }
            }
            // As in getUpdateSql, a null value still gets its column and placeholder, bound to an
            // empty string so the two lists stay aligned.
            if (objval != null) {
                sqlcols.append("," + colname);
                sqlparmaname.append(",:" + colname);
                sqlparam.put(colname, objval);
            } else {
                sqlcols.append("," + colname);
                sqlparmaname.append(",:" + colname);
                sqlparam.put(colname, "");
            }
        }
        // The two buffers begin with a comma that saveBussInfo strips with substring(1).
        JSONObject sqlObj = new JSONObject();
        sqlObj.put("sqlcols", sqlcols);
        sqlObj.put("sqlparmaname", sqlparmaname);
        sqlObj.put("sqlparam", sqlparam);
        return sqlObj;
    }

    private int updateBussInfo(CurrFormDTO currForm,
                               StringBuffer sqlcols,
                               BussInfoDTO bussInfo,
                               Map<String, Object> sqlparam) throws Exception {
        // substring(1) drops the leading comma; if no column qualified, the buffer is empty and
        // substring(1) throws StringIndexOutOfBoundsException.
        String sql = "update " + currForm.getTablename() + " set "
                + sqlcols.substring(1) + " where ";
        // Partition model "1" only changes the order of the year and month predicates; the filter
        // and parameters are the same either way.
        if ("1".equals(currForm.getPartitionModel())) {
            sql += " datayear = :datayear  and datamonth = :datamonth  and barcode = :barcode";
        } else {
            sql += " datamonth = :datamonth and datayear = :datayear   and barcode = :barcode";
        }
        // The WHERE parameters are added to the caller's map under lower-case keys, which cannot
        // collide with the upper-case SET keys; the year, month and barcode columns are never in
        // the SET part anyway.
        sqlparam.put("datayear",
                bussInfo.getDatayear());
        sqlparam.put("datamonth",
                bussInfo.getDatamonth());
        sqlparam.put("barcode",
                bussInfo.getBarcode());
        logger.info("执行SQL为：[" + sql + "]" + JSON.toJSONString(sqlparam));
        // Returns the affected row count; the caller writes history only when it is exactly one.
        int result = baseNativeSqlRepository.executeSql(sql, sqlparam);
        return result;
    }

    private int saveBussInfo(CurrFormDTO currForm,
                             StringBuffer sqlcols,
                             StringBuffer sqlparmaname,
                             Map<String, Object> sqlparam) throws Exception {
        // Column and placeholder lists are joined after dropping their leading commas; both come
        // from one getSaveSql call, so their order matches.
        String exesql = "insert into " + currForm.getTablename() + " (" + sqlcols.toString().substring(1) + ")  values (" + sqlparmaname.toString().substring(1) + ")";
        logger.info("执行SQL为：[" + exesql + "]" + JSON.toJSONString(sqlparam));
        int count = baseNativeSqlRepository.executeSql(exesql, sqlparam);
        return count;
    }

    /**
     * Reads the business row for the barcode in one year/month partition; callers read columns by
     * upper-case name from the first map.
     */
    private List<Map<String, Object[]>> findBussInfo(String datayear,
                                                     String datamonth,
                                                     String barcode,
                                                     CurrFormDTO currForm) throws Exception {
        // Selects table.* using the trimmed table name as qualifier, while the FROM clause uses
        // the name as given.
        StringBuffer sbsql = new StringBuffer(
                "select "
                        + currForm.getTablename().trim()
                        + ".* from " + currForm.getTablename() + " where ");
        if ("1".equals(currForm.getPartitionModel())) {
            sbsql.append(" datayear = :datayear  and datamonth = :datamonth  and barcode = :barcode");
        } else {
            sbsql.append(" datamonth = :datamonth and datayear = :datayear   and barcode = :barcode");
        }
        Map<String, Object> sqlparam = new HashMap<>();
        sqlparam.put("datayear", datayear);
        sqlparam.put("datamonth", datamonth);
        sqlparam.put("barcode", barcode);
        List<Map<String, Object[]>> list = baseNativeSqlRepository.querySqlMap(sbsql.toString(), sqlparam);
        return list;
    }

    /**
     * Same filter as findBussInfo but with select *, a logged statement and plain Object values;
     * saveAttachment uses it to decide whether the document already exists.
     */
    private List<Map<String, Object>> findDataByBarcode(CurrFormDTO currForm,
                                                        String datayear,
                                                        String datamonth,
                                                        String barcode) throws Exception {
        String sql = "select * from " + currForm.getTablename() + " where ";
        if ("1".equals(currForm.getPartitionModel())) {
            sql += " datayear = :datayear  and datamonth = :datamonth  and barcode = :barcode";
        } else {
            sql += " datamonth = :datamonth and datayear = :datayear   and barcode = :barcode";
        }
        Map<String, Object> sqlparam = new HashMap<>();
        sqlparam.put("datayear", datayear);
        sqlparam.put("datamonth", datamonth);
        sqlparam.put("barcode", barcode);
        logger.info("执行SQL为：[" + sql + "]" + JSON.toJSONString(sqlparam));

        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlMap(sql, sqlparam);
        return list;
    }

    /**
     * 保存更新发票信息表
     *
     * @param formColumnBiz 业务表字段信息
     * @param barcode       单据号码
     * @param barinfo       已经存在的扫描数据
     */
    public BizOutput saveBussInfo(JSONObject param,
                                  BizOutput formColumnBiz,
                                  String barcode,
                                  Map<String, Object> barinfo) throws Exception {
        BizOutput biz = new BizOutput();
        // Logged-in user; recorded as operator, scan user and scan user name, and sent as
        // scanUserId and applicant.
        LoginVo loginVo = UserTools.getUser();
        // Starts from defaults and the invoice details; the placeholder barcode, year and month it
        // sets are replaced just below.
        BussInfoDTO bussInfo = getBussInfoDTO(param, loginVo);
        Date createDate = new Date();
        // Current-time partition keys, "yyyy" and "yyyyMM", used unless an earlier scan supplies
        // its own.
        String year = getDateYear(createDate);
        String yearMonth = getDateYearMonth(createDate);
        // Runs before the attachment check, so a failed metadata call throws even for piaoType
        // "5".
        List<ColumnDTO> columnList = getFormColumn(formColumnBiz);
        // 存在年月 则用原来的
        if (columnList.size() > 0 && barinfo != null) {
            year = Convert.toReadStr(barinfo.get("datayear"));
            yearMonth = Convert.toReadStr(barinfo.get("datamonth"));
        }
        //是否为货老清单
        JSONObject invoiceModel = param.getJSONObject("invoiceModel");
        // piaoType doubles as the copy number stored in LIANCI and as the suffix of the image
        // remark.
        String piaoType = Convert.toReadStr(invoiceModel.get("piaoType"));
        // "5" is the HUOLAOQINGDAN attachment case; saveAttachment redoes its own dates and
        // business data, so the values built above are not used and no status notification is
        // sent.
        if ("5".equals(piaoType)) {
            return saveAttachment(param,
                    formColumnBiz, barcode,
                    barinfo);
        }
        // These must be set before getDataVersionPO, which copies year, month and barcode from
        // bussInfo.
        bussInfo.setDatayear(year);
        bussInfo.setDatamonth(yearMonth);
        bussInfo.setBarcode(barcode);
        // Placed after the early return, so attachment saves never carry the scan user name.
        bussInfo.setScanusername(loginVo.getName());
        //获取版本数据信息
        DataVersionPO version = getDataVersionPO(bussInfo);
        // The new version is only built here; it is saved only when no business row exists yet,
        // and on the update paths its key is replaced by the existing VERSIONUUID.
        bussInfo.setVersionuuid(version.getTabuuid());

        //获取表单信息
        CurrFormDTO currForm = (CurrFormDTO) MapperUtil.map(param.getJSONObject("currform"), CurrFormDTO.class);

        //获取票据信息
        List<Map<String, Object[]>> list = findBussInfo(year, yearMonth, barcode, currForm);
        // No row for this barcode in this partition: first scan, so the image, version and
        // business row are all created.
        if (list == null || list.size() == 0) {

            // E.g. piaoType "2" stores LIANCI "2" and marks the image "LIANCI2".
            String ocrLianci = Convert.toReadStr(piaoType);
            String fileremark = "LIANCI" + Convert.toReadStr(ocrLianci);
            bussInfo.setLianci(ocrLianci);
            List<FileInfoDTO> fileInfoList = getFileInfoList(param);
            DataImagePO imagePO = null;
            // The guard only matters if the list were empty; getFileInfoList always returns at
            // least one entry, and saveImage stores page "1".
            if (fileInfoList != null && fileInfoList.size() > 0) {
                FileInfoDTO fileInfo = fileInfoList.get(0);
                imagePO = saveImage(fileInfo, bussInfo, version, currForm, fileremark);
            }
            // Saved after the image, which already holds this version's key.
            dataVersionRepository.save(version);
            //转为 JSONObject 后按字段名取值
            String bussInfoStr = JSONObject.toJSONString(bussInfo);
            // Serialised bean used as a name-to-value map for the column builder.
            JSONObject bussInfoObj = JSONObject.parseObject(bussInfoStr);
            //拼装 sql
            JSONObject sqlObj = null;
            //IC_YYINVOICE 表的发票来源写入 SCAN
            if ("IC_YYINVOICE".equals(currForm.getTablename().trim())) {
                // Only this table gets INVOICESOURCE forced to "SCAN"; other tables use the value
                // or default.
                sqlObj = getSaveSql(bussInfoObj, columnList, true);
            } else {
                sqlObj = getSaveSql(bussInfoObj, columnList, false);
            }
            StringBuffer sqlcols = (StringBuffer) sqlObj.get("sqlcols");
            StringBuffer sqlparmaname = (StringBuffer) sqlObj.get("sqlparmaname");
            Map<String, Object> sqlparam = (Map<String, Object>) sqlObj.get("sqlparam");
            // Runs the insert; exactly one inserted row triggers registration of the bill and its
            // first history entry.
            int result = saveBussInfo(currForm, sqlcols, sqlparmaname, sqlparam);
            // An insert count other than one skips registration but still reaches the status
            // notification at the end.
            if (result == 1) {
                //保存公共单据信息及历史流水
                this.saveNewBill(bussInfo, currForm);
            }
        } else {
            //已扫描数据
            Map<String, Object[]> bussdata = list.get(0);
            //原来联次
            String lianci = Convert.toReadStr(bussdata.get("LIANCI"));
            //VERSIONUUID 版本号
            String versionuuid = Convert.toReadStr(bussdata.get("VERSIONUUID"));
            //沿用已有版本号
            bussInfo.setVersionuuid(versionuuid);
            Convert.toReadStr(bussdata.get("TABUUID"));
            String datayear = year;
            String datamonth = yearMonth;
            String ocrLianci = Convert.toReadStr(piaoType);
            String fileremark = "LIANCI" + Convert.toReadStr(ocrLianci);
            //已有该联次
            if (lianci.contains(ocrLianci)) {
                //已有影像列表
                List<DataImagePO> imageList =
                        dataImageRepository.findAttachmentByBarcodeAndVersion(
                                datayear,
                                datamonth,
                                barcode,
                                versionuuid);
                //附件
                DataImagePO newdataImagePO = null;
                // Looks for this copy's existing image (remark "LIANCI" plus the copy number)
                // within the current version; the first match wins.
                for (int i = 0; i < imageList.size(); i++) {
                    DataImagePO dataImagePO = imageList.get(i);
                    if (Convert.toReadStr(fileremark).equals(Convert.toReadStr(dataImagePO.getFileremark()))) {
                        newdataImagePO = dataImagePO;
                        break;
                    }
                }
                //获取本次附件信息
                List<FileInfoDTO> fileInfoList = getFileInfoList(param);
                //附件
                FileInfoDTO fileInfo = fileInfoList.get(0);
                // Copy already has an image: its file fields are swapped in place and LIANCI stays
                // unchanged.
                if (newdataImagePO != null) {
                    //文件MD5
                    newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                    //文件服务器主键信息
                    newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                    //文件名称
                    String filepath = fileInfo.getSavePath();
                    newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                    //保存路径
                    newdataImagePO.setSavepath(filepath);
                    // Keeps the image on the existing version the business row points to.
                    newdataImagePO.setVersionuuid(bussInfo.getVersionuuid());
                    //保存
                    dataImageRepository.save(newdataImagePO);
                    bussInfo.setLianci(lianci);
                    //扫描次数加1
                    List<DataVersionPO> versionList =
                            dataVersionRepository.findVersionListByBarcode(year, yearMonth, bussInfo.getBarcode());
                    // Scan number is the count of version rows for this barcode and partition plus
                    // one, e.g. two rows give 3; this path saves no new version row.
                    bussInfo.setVersionnum(versionList.size() + 1);
                    String bussInfoStr = JSONObject.toJSONString(bussInfo);
                    JSONObject bussInfoObj = JSONObject.parseObject(bussInfoStr);
                    //拼装 sql
                    JSONObject sqlObj = getUpdateSql(bussInfoObj, columnList);
                    StringBuffer usqlcols = (StringBuffer) sqlObj.get("sqlcols");
                    Map<String, Object> usqlparam = (Map<String, Object>) sqlObj.get("sqlparam");
                    //更新业务数据
                    int result = updateBussInfo(currForm, usqlcols, bussInfo, usqlparam);
                    if (result == 1) {
                        //保存历史流水
                        this.savePublicHistoryflowDTO(bussInfo, currForm);
                    }
                } else {
                    // Copy number is already listed but no image with this remark exists in the
                    // current version, so the number is appended again and a new image row is
                    // created.
                    lianci = lianci + "," + ocrLianci;
                    bussInfo.setLianci(lianci);
                    // New image row for this copy on the existing version; its page count is left
                    // empty, unlike saveImage's "1".
                    newdataImagePO = new DataImagePO();
                    //主键
                    newdataImagePO.setTabuuid(UUID.randomUUID().toString());
                    //单据号码
                    newdataImagePO.setBarcode(barcode);
                    //创建时间
                    newdataImagePO.setCreatetime(new Date());
                    //月份
                    newdataImagePO.setDatamonth(datamonth);
                    //数据来源
                    newdataImagePO.setDatasource("3");
                    //年份
                    newdataImagePO.setDatayear(datayear);
                    //文件MD5
                    newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                    //文件个数
                    newdataImagePO.setFilenum("");
                    //影像类型
                    newdataImagePO.setFileremark(fileremark);
                    //文件服务器主键信息
                    newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                    //高度
                    newdataImagePO.setImageh("");
                    //多页图片序号    固定传1
                    newdataImagePO.setImageindex(1);
                    //图片大小
                    newdataImagePO.setImagesize("");
                    //宽度
                    newdataImagePO.setImagew("");
                    //倾斜度
                    newdataImagePO.setLangle("0");
                    newdataImagePO.setNkfj("0");
                    //操作人
                    newdataImagePO.setOperator("0");
                    //页码
                    newdataImagePO.setPagecount("");
                    //影像业务id
                    newdataImagePO.setPenuuid("0");
                    //权限    传入5
                    newdataImagePO.setRolelevel(5);
                    //文件名称
                    String filepath = fileInfo.getSavePath();
                    newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                    //保存路径
                    newdataImagePO.setSavepath(filepath);
                    //状态   传入1
                    newdataImagePO.setStatus("1");
                    //影像系统来源    传入空
                    newdataImagePO.setSystemsource("");
                    //票据类型    传入空
                    newdataImagePO.setTypeflag("");
                    //上传方式    传入2
                    newdataImagePO.setUploadop("2");
                    //版本号
                    newdataImagePO.setVersionuuid(versionuuid);
                    //是否加密    传入1
                    newdataImagePO.setIsencryp("1");
                    //保存
                    dataImageRepository.save(newdataImagePO);
                    //扫描次数加1
                    List<DataVersionPO> versionList =
                            dataVersionRepository.findVersionListByBarcode(year, yearMonth, bussInfo.getBarcode());
                    // Same scan-number rule as above: existing version rows plus one, with no
                    // version saved on this path.
                    bussInfo.setVersionnum(versionList.size() + 1);
                    String bussInfoStr = JSONObject.toJSONString(bussInfo);
                    JSONObject bussInfoObj = JSONObject.parseObject(bussInfoStr);
                    //拼装 sql
                    JSONObject sqlObj = getUpdateSql(bussInfoObj, columnList);
                    StringBuffer usqlcols = (StringBuffer) sqlObj.get("sqlcols");
                    Map<String, Object> usqlparam = (Map<String, Object>) sqlObj.get("sqlparam");
                    //更新业务数据
                    int result = updateBussInfo(currForm, usqlcols, bussInfo, usqlparam);
                    // History is written only for a single updated row; the status notification
                    // below runs either way.
                    if (result == 1) {
                        //保存历史流水
                        this.savePublicHistoryflowDTO(bussInfo, currForm);
                    }
                }
            } else {
                //附件
                DataImagePO newdataImagePO = null;
                //获取本次附件信息
                List<FileInfoDTO> fileInfoList = getFileInfoList(param);
                //附件
                FileInfoDTO fileInfo = fileInfoList.get(0);
                if (newdataImagePO != null) {
                    //文件MD5
                    newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                    //文件服务器主键信息
                    newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                    //文件名称
                    String filepath = fileInfo.getSavePath();
                    newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                    //保存路径
                    newdataImagePO.setSavepath(filepath);
                    //保存
                    dataImageRepository.save(newdataImagePO);
                } else {
                    // New copy number for this barcode: it is appended to LIANCI, e.g. "1" plus
                    // piaoType "2" gives "1,2", and a new image row is saved on the existing
                    // version.
                    bussInfo.setLianci(lianci + "," + ocrLianci);
                    newdataImagePO = new DataImagePO();
                    //主键
                    newdataImagePO.setTabuuid(UUID.randomUUID().toString());
                    //单据号码
                    newdataImagePO.setBarcode(barcode);
                    //创建时间
                    newdataImagePO.setCreatetime(new Date());
                    //月份
                    newdataImagePO.setDatamonth(datamonth);
                    //数据来源
                    newdataImagePO.setDatasource("3");
                    //年份
                    newdataImagePO.setDatayear(datayear);
                    //文件MD5
                    newdataImagePO.setFilemd5(fileInfo.getFilemd5());
                    //文件个数
                    newdataImagePO.setFilenum("");
                    //影像类型
                    newdataImagePO.setFileremark(fileremark);
                    //文件服务器主键信息
                    newdataImagePO.setFileserveruuid(fileInfo.getFileserveruuid());
                    //高度
                    newdataImagePO.setImageh("");
                    //多页图片序号    固定传1
                    newdataImagePO.setImageindex(1);
                    //图片大小
                    newdataImagePO.setImagesize("");
                    //宽度
                    newdataImagePO.setImagew("");
                    //倾斜度
                    newdataImagePO.setLangle("0");
                    newdataImagePO.setNkfj("0");
                    //操作人
                    newdataImagePO.setOperator("0");
                    //页码
                    newdataImagePO.setPagecount("");
                    //影像业务id
                    newdataImagePO.setPenuuid("0");
                    //权限    传入5
                    newdataImagePO.setRolelevel(5);
                    //文件名称
                    String filepath = fileInfo.getSavePath();
                    newdataImagePO.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
                    //保存路径
                    newdataImagePO.setSavepath(filepath);
                    //状态   传入1
                    newdataImagePO.setStatus("1");
                    //影像系统来源    传入空
                    newdataImagePO.setSystemsource("");
                    //票据类型    传入空
                    newdataImagePO.setTypeflag("");
                    //上传方式    传入2
                    newdataImagePO.setUploadop("2");
                    //版本号
                    newdataImagePO.setVersionuuid(versionuuid);
                    //是否加密    传入1
                    newdataImagePO.setIsencryp("1");
                    //保存
                    dataImageRepository.save(newdataImagePO);
                    //扫描次数加1
                    List<DataVersionPO> versionList =
                            dataVersionRepository.findVersionListByBarcode(year, yearMonth, bussInfo.getBarcode());
                    // Scan number comes from the count of version rows plus one; this path also
                    // saves no version row.
                    bussInfo.setVersionnum(versionList.size() + 1);
                    String bussInfoStr = JSONObject.toJSONString(bussInfo);
                    JSONObject bussInfoObj = JSONObject.parseObject(bussInfoStr);
                    // Makes the VERSIONUUID override in getUpdateSql use the image's version,
                    // which is the existing key read from the business row.
                    bussInfoObj.put("versionuuid", newdataImagePO.getVersionuuid());
                    //拼装 sql
                    JSONObject sqlObj = getUpdateSql(bussInfoObj, columnList);
                    StringBuffer usqlcols = (StringBuffer) sqlObj.get("sqlcols");
                    Map<String, Object> usqlparam = (Map<String, Object>) sqlObj.get("sqlparam");
                    //更新业务数据
                    int result = updateBussInfo(currForm, usqlcols, bussInfo, usqlparam);
                    if (result == 1) {
                        //保存历史流水
                        this.savePublicHistoryflowDTO(bussInfo, currForm);
                    }
                }
            }
        }
        // Runs after every insert or update path and throws on a failed status, which happens
        // after the database writes above.
        scaninvoiceStatus(bussInfo, loginVo, currForm, param);
        return biz;
    }

    /**
     * Registers the new barcode with the tool service: one barcode record and one Scan-node
     * history entry, each sent as a one-element array under "publicbarcodes" and "historys".
     */
    private void saveNewBill(BussInfoDTO bussInfo, CurrFormDTO currForm) throws Exception {
        PublicBarcodeDTO bardto = new PublicBarcodeDTO();
        bardto.setBarcode(bussInfo.getBarcode());
        bardto.setDatayear(bussInfo.getDatayear());
        bardto.setDatamonth(bussInfo.getDatamonth());
        bardto.setFormtypeuuid(currForm.getTabuuid());
        bardto.setModulename(currForm.getModule());

        PublicHistoryflowDTO history = new PublicHistoryflowDTO();
        history.setBarcode(bussInfo.getBarcode());
        // Company code receives the barcode value, the same as in savePublicHistoryflowDTO.
        history.setCompanycode(bussInfo.getBarcode());
        history.setCreatetime(new Date());
        history.setDatamonth(bussInfo.getDatamonth());
        history.setDatayear(bussInfo.getDatayear());
        history.setFormtypeuuid(bardto.getFormtypeuuid());
        history.setModulename(bardto.getModulename());
        history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
        history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
        history.setOperatoruser(bussInfo.getOperatoruser());
        history.setOperatorname(bussInfo.getOperatorname());
        history.setRemark(bussInfo.getRemark());
        history.setTabuuid(Convert.getUUID());

        JSONObject p = new JSONObject();
        JSONArray m = new JSONArray();
        // Each DTO is serialised and parsed back so the request body holds plain JSON objects
        // rather than beans.
        m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
        p.put("publicbarcodes", m);
        JSONArray z = new JSONArray();
        z.add(JSONObject.parseObject(JSON.toJSONString(history)));
        p.put("historys", z);

        BizOutput list = siitToolsClient.saveNewBill(p);
        // A false status becomes an Exception of the form "code:message" and propagates to the
        // public caller.
        if (!list.isStatus()) {
            throw new Exception(list.getErrorCode() + ":" + list.getErrorMessage());
        }
    }

    /**
     * Sends a single Scan-node history entry for a rescan, with the same fields as the history
     * built in saveNewBill; a false status throws "code:message".
     */
    private void savePublicHistoryflowDTO(BussInfoDTO bussInfo, CurrFormDTO currForm) throws Exception {
        PublicHistoryflowDTO history = new PublicHistoryflowDTO();
        history.setBarcode(bussInfo.getBarcode());
        history.setCompanycode(bussInfo.getBarcode());
        history.setCreatetime(new Date());
        history.setDatamonth(bussInfo.getDatamonth());
        history.setDatayear(bussInfo.getDatayear());
        history.setFormtypeuuid(currForm.getTabuuid());
        history.setModulename(currForm.getModule());
        history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
        history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
        history.setOperatoruser(bussInfo.getOperatoruser());
        history.setOperatorname(bussInfo.getOperatorname());
        history.setRemark(bussInfo.getRemark());
        history.setTabuuid(Convert.getUUID());

        BizOutput biz = siitToolsClient.saveHistory(history);
        if (!biz.isStatus()) {
            biz.setErrorMessage(biz.getErrorMessage());
            biz.setErrorCode(biz.getErrorCode());
            throw new Exception(biz.getErrorCode() + ":" + biz.getErrorMessage());
        }
    }

    /**
     * Turns the metadata response into column descriptors: a false status throws, the data must be
     * an ArrayList (other types fail the cast) and each element is mapped to a ColumnDTO in order.
     */
    public List<ColumnDTO> getFormColumn(BizOutput biz) throws Exception {
        if (!biz.isStatus()) {
            throw new Exception("获取业务表字段信息失败！");
        }
        List<Object> array = (ArrayList<Object>) biz.getData();
        List<ColumnDTO> columnDTOList = new ArrayList<ColumnDTO>();
        int len = array.size();
        for (int i = 0; i < len; i++) {
            columnDTOList.add(MapperUtil.map(array.get(i), ColumnDTO.class));
        }
        return columnDTOList;
    }

    /**
     * Converts a column's string value to the Java type named by datatype, applying "##" tokens
     * and the column default when the value is empty; an unrecognised datatype, or an empty value
     * with no usable default, returns null, which callers bind as "".
     */
    private Object getSaveValue(String datatype, String val, String defaultval, String isNull) {
        String isNotNull = "0";

        // Null and missing values are treated as empty strings from here on.
        val = val == null ? "" : val;
        Object reval = null;
        defaultval = Convert.toReadStr(defaultval);
        if (DataTypeEnum.STRING.getDataType().equals(datatype)) {
            // A value of "##UUID" produces a random UUID instead of the literal text.
            if ("##UUID".equals(val)) {
                reval = UUID.randomUUID().toString();
            } else {
                reval = Convert.toReadStr(val);
            }
            // Empty string with a default: "##UUID" gives a UUID, "##Date(YYYY)" four-digit
            // current year, "##Date(YYYYMM)" six-digit current year-month, anything else the
            // default text itself.
            if ("".equals(reval) && !"".equals(defaultval)) {
                if ("##UUID".equals(defaultval)) {
                    reval = UUID.randomUUID().toString();
                } else if ("##Date(YYYY)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy");
                    reval = f.format(new Date());
                } else if ("##Date(YYYYMM)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
                    reval = f.format(new Date());
                } else {
                    reval = Convert.toReadStr(defaultval);
                }
            }
        } else if (DataTypeEnum.DATE.getDataType().equals(datatype)) {
            if (!"".equals(val)) {
                // Among "##" tokens, only "##Date" gives the current time; any other "##" value
                // leaves the result null.
                if (val.startsWith("##")) {
                    if ("##Date".equals(val)) {
                        reval = new Date();
                    }
                } else {
                    // Non-token strings go to Convert.parseDate.
                    reval = Convert.parseDate(val);
                }
            } else {
                if (!"".equals(defaultval)) {
                    // An empty date falls back only to the "##Date" default; any other default
                    // text is ignored and the result stays null.
                    if ("##Date".equals(defaultval)) {
                        reval = new Date();
                    }
                }
            }
        } else if (DataTypeEnum.INTEGER.getDataType().equals(datatype)) {
            if (!"".equals(Convert.toReadStr(val))) {
                // parseInt on the raw value throws NumberFormatException for text such as "12.5"
                // or "abc", which aborts the whole save.
                reval = Integer.parseInt(val);
            } else {
                if (!"".equals(defaultval)) {
                    reval = Integer.parseInt(defaultval);
                }
            }
        } else if (DataTypeEnum.LONG.getDataType().equals(datatype)) {
            if (!"".equals(Convert.toReadStr(val))) {
                // Same rule for long columns: the raw value is parsed, and non-numeric text
                // throws.
                reval = Long.parseLong(val);
            } else {
                if (!"".equals(defaultval)) {
                    reval = Long.parseLong(defaultval);
                }
            }
        } else if (DataTypeEnum.DOUBLE.getDataType().equals(datatype)) {
            if (!"".equals(Convert.toReadStr(val))) {
                // Double columns accept decimals, e.g. "12.5"; non-numeric text throws
                // NumberFormatException.
                reval = Double.parseDouble(val);
            } else {
                if (!"".equals(defaultval)) {
                    reval = Double.parseDouble(defaultval);
                }
            }
        }
        return reval;
    }

    /**
     * 返回日期的yyyyMM格式
     */
    private String getDateYearMonth(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // service is shared across requests.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        String dateYearMonth = format.format(date);
        return dateYearMonth;
    }

    /**
     * 返回日期的yyyy格式
     */
    private String getDateYear(Date date) {
        // Four-digit year; per-call formatter for the same thread-safety reason.
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String dateYear = format.format(date);
        return dateYear;
    }

    private String getDateMonth(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM");
        String dateMonth = format.format(date);
        return dateMonth;
    }

    /**
     * 保存附件信息
     */
    private DataImagePO saveImage(FileInfoDTO fileInfo, BussInfoDTO bussInfo,
                                  DataVersionPO version, CurrFormDTO currForm, String fileremark) {

        // Builds and saves one image row for the first scan of a copy; it records the version's
        // key even though the caller saves the version afterwards, and returns the saved entity.
        DataImagePO image = new DataImagePO();
        //主键
        image.setTabuuid(UUID.randomUUID().toString());
        //单据号码
        image.setBarcode(bussInfo.getBarcode());
        //创建时间
        image.setCreatetime(new Date());
        //月份
        image.setDatamonth(bussInfo.getDatamonth());
        //数据来源
        image.setDatasource("3");
        //年份
        image.setDatayear(bussInfo.getDatayear());
        //文件MD5
        image.setFilemd5(fileInfo.getFilemd5());
        //文件个数
        image.setFilenum("");
        //影像类型
        image.setFileremark(fileremark);
        //文件服务器主键信息
        image.setFileserveruuid(fileInfo.getFileserveruuid());
        //高度
        image.setImageh("");
        //多页图片序号    固定传1
        image.setImageindex(1);
        //图片大小
        image.setImagesize("");
        //宽度
        image.setImagew("");
        //倾斜度
        image.setLangle("0");
        image.setNkfj("0");
        //操作人
        image.setOperator("0");
        //页码
        image.setPagecount("1");
        //影像业务id
        image.setPenuuid("0");
        //权限    传入5
        image.setRolelevel(5);
        //文件名称
        String filepath = fileInfo.getSavePath();
        // Name after the last slash of the save path, e.g. "/scan/a.pdf" gives "a.pdf".
        image.setFilename(filepath.substring(filepath.lastIndexOf("/") + 1));
        //保存路径
        image.setSavepath(filepath);
        //状态   传入1
        image.setStatus("1");
        //影像系统来源    传入空
        image.setSystemsource("");
        //票据类型    传入空
        image.setTypeflag("");
        //上传方式    传入2
        image.setUploadop("2");
        //版本号
        image.setVersionuuid(version.getTabuuid());
        //是否加密    传入1
        image.setIsencryp("1");
        // Written immediately; the caller persists the version row only after this returns.
        dataImageRepository.save(image);
        return image;
    }

    /**
     * 获取版本数据信息
     */
    private DataVersionPO getDataVersionPO(BussInfoDTO bussInfo) {
        // Builds, but does not save, a version row with a fresh key and creator data from the
        // current user; bussInfo must already carry its year, month and barcode.
        DataVersionPO version = new DataVersionPO();
        // Looks up the login user again rather than taking the caller's copy.
        LoginVo loginVo = UserTools.getUser();
        version.setTabuuid(UUID.randomUUID().toString());
        //影像总页数
        version.setAttacount("1");
        //单据号
        version.setBarcode(bussInfo.getBarcode());
        //箱号
        version.setBoxnumber("");
        //业务uuid
        version.setBussid(bussInfo.getTabuuid());
        //IP地址
        version.setClientip("");
        //创建时间
        version.setCreatedate(new Date());
        //创建人
        version.setCreateuser(loginVo.getUsername());
        //用户名称
        version.setUsername(loginVo.getName());
        //月份
        version.setDatamonth(bussInfo.getDatamonth());
        //创建年份
        version.setDatayear(bussInfo.getDatayear());
        //表单UUID
        version.setFormuuid(Convert.toReadStr(bussInfo.getFormtypeuuid()));
        //备注
        version.setRemark("");
        //扫描仪唯一编码
        version.setScannerid("");
        //扫描时间
        version.setScantime(new Date());
        //任务编号
        version.setTaskid("");
        return version;
    }

    /**
     * 获取 附件信息
     */
    private List<FileInfoDTO> getFileInfoList(JSONObject param) {
        // Builds one file entry per item in uploadfile.progress, each with its own md5; param must
        // contain uploadfile with a progress array, and ftpinfo.
        List<FileInfoDTO> list = new ArrayList<>();
        String savepath = param.getString("savepath");
        JSONObject uploadfile = param.getJSONObject("uploadfile");
        String server = uploadfile.getString("server");
        String fileName = uploadfile.getString("filename");
        uploadfile.getString("savepath");
        JSONObject ftpInfo = param.getJSONObject("ftpinfo");
        // Every entry shares this file-server key from ftpinfo.
        String fileserveruuid = ftpInfo.getString("tabuuid");

        JSONArray progress = uploadfile.getJSONArray("progress");
        // An empty progress array still yields one entry with an empty md5, so callers can always
        // read index 0.
        if (progress.size() > 0) {
            int size = progress.size();
            for (int i = 0; i < size; i++) {
                JSONObject progre = progress.getJSONObject(i);
                progre.getString("data");
                progre.getString("filename");
                String md5 = progre.getString("md5");
                progre.getString("filename");
                progre.getString("result");
                FileInfoDTO fileInfoDTO = new FileInfoDTO();
                fileInfoDTO.setFilemd5(md5);
                fileInfoDTO.setFileserveruuid(fileserveruuid);
                // Every entry gets the same path, savepath plus "/" plus the upload's filename,
                // e.g. "/scan" and "a.pdf" give "/scan/a.pdf"; a null savepath produces
                // "null/a.pdf".
                fileInfoDTO.setSavePath(savepath + "/" + fileName);
                fileInfoDTO.setFtpserver(server);
                list.add(fileInfoDTO);
            }
        } else {
            FileInfoDTO fileInfoDTO = new FileInfoDTO();
            fileInfoDTO.setFilemd5("");
            fileInfoDTO.setFileserveruuid(fileserveruuid);
            fileInfoDTO.setSavePath(savepath + "/" + fileName);
            fileInfoDTO.setFtpserver(server);
            list.add(fileInfoDTO);
        }

        return list;
    }

    /**
     * 获取票据信息
     */
    private BussInfoDTO getBussInfoDTO(JSONObject param, LoginVo loginVo) {

        UserTools.getUser();
        // invoiceModel and currform must be present; checkinfo is optional and chooses which set
        // of invoice fields is used.
        JSONObject invoiceModelObj = param.getJSONObject("invoiceModel");
        JSONObject currform = param.getJSONObject("currform");
        JSONObject checkinfo = param.getJSONObject("checkinfo");
        String formtypeuui = currform.getString("tabuuid");
        BussInfoDTO bussInfo = new BussInfoDTO();
        // A second random id is assigned further down and replaces this one.
        bussInfo.setTabuuid(UUID.randomUUID().toString());
        //单据号
        bussInfo.setBarcode("barcode");
        // Fixed placeholder year; both callers overwrite datayear before anything is saved.
        bussInfo.setDatayear("2019");
        //附件上传
        bussInfo.setUploadfile("0");
        bussInfo.setPhysicalstatus("0");
        bussInfo.setFormtypeuuid(formtypeuui);
        bussInfo.setVersionuuid("");
        // Operator user feeds the history entries sent by saveNewBill and
        // savePublicHistoryflowDTO.
        bussInfo.setOperatoruser(loginVo.getUsername());
        bussInfo.setBranchcode("0");
        bussInfo.setSourcesys("PYPT");
        bussInfo.setRemark("");
        bussInfo.setSmallbuss("FP");
        // Flow and scan status are only written on insert, because getUpdateSql skips FLOWSTATUS
        // and SCANSTATUS.
        bussInfo.setFlowstatus("1");
        bussInfo.setScanstatus("2");
        // saveAttachment replaces this; the main path keeps null, which fastjson leaves out when
        // serialising, so getSaveValue sees an empty value and uses the column default.
        bussInfo.setCreatedate(null);
        bussInfo.setDatamonth("");
        // This id is the one that stays; getDataVersionPO copies it as bussid and the insert
        // writes it as TABUUID.
        bussInfo.setTabuuid(UUID.randomUUID().toString());
        bussInfo.setVoucherno("");
        bussInfo.setAccountax("");
        bussInfo.setAccountingamount("");
        bussInfo.setInvoicestatus("");
        bussInfo.setErrormsg("1");
        // Default scan number for a first scan; the rescan paths recompute it from the version
        // count.
        bussInfo.setVersionnum(1);
        bussInfo.setBarcode("");
        bussInfo.setAccountperson("");
        //扫描者账户
        bussInfo.setScanuser(loginVo.getUsername());
        //扫描日期
        bussInfo.setScantime(getDateStr());
        //扫描顺序
        bussInfo.setScanorder(getScanorder());
        bussInfo.setCompliance(invoiceModelObj.getString("compliance"));
        bussInfo.setCheckstatus(invoiceModelObj.getString("isCheck"));
        //由入参 isGo 传递
        bussInfo.setIsgo(param.getString("isGo") == null ? "" : param.getString("isGo"));
        // Verification result present: invoice fields come from checkinfo, with missing strings
        // set to "" and missing amounts to 0.
        if (checkinfo != null) {
            //销方名称
            bussInfo.setTaxpayername(checkinfo.getString("xfmc") == null ? "" : checkinfo.getString("xfmc"));
            //买方税号
            bussInfo.setBuyercode(checkinfo.getString("gfsh") == null ? "" : checkinfo.getString("gfsh"));
            //销方税号
            bussInfo.setTaxpayercode(checkinfo.getString("xfsh") == null ? "" : checkinfo.getString("xfsh"));
            //开票日期
            bussInfo.setInvoicedate(checkinfo.getString("kprq") == null ? "" : checkinfo.getString("kprq"));

            //买方名称
            bussInfo.setCustomername(checkinfo.getString("gfmc") == null ? "" : checkinfo.getString("gfmc"));

            //税额
            bussInfo.setTotaltax(checkinfo.getDouble("se") == null ? 0 : checkinfo.getDouble("se"));
            //金额
            bussInfo.setTotalvalue(checkinfo.getDouble("je") == null ? 0 : checkinfo.getDouble("je"));
            //"价税合计"
            bussInfo.setTotalamount(checkinfo.getDouble("jshj") == null ? 0 : checkinfo.getDouble("jshj"));
            //"校验码"
            bussInfo.setCheckcode(checkinfo.getString("jym") == null ? "" : checkinfo.getString("jym"));
            //发票代码
            bussInfo.setInvoicecode(checkinfo.getString("fpdm") == null ? "" : checkinfo.getString("fpdm"));
            //发票号码
            bussInfo.setInvoiceno(checkinfo.getString("fphm") == null ? "" : checkinfo.getString("fphm"));
            //"发票类型"
            bussInfo.setInvoicetype(checkinfo.getString("fplx") == null ? "" : checkinfo.getString("fplx"));

            //扫描类型
            bussInfo.setMscantype(param.getString("scanType") == null ? "" : param.getString("scanType"));
            bussInfo.setScanbatch(param.getString("scanBatch") == null ? "" : param.getString("scanBatch"));
            // isForce defaults to "0" in bussInfo; the notification sends the raw parameter
            // instead.
            bussInfo.setIsforce(param.getString("isForce") == null ? "0" : param.getString("isForce"));
        } else {
            // No verification result: party names and tax numbers become "-", invoice fields come
            // from invoiceModel, and totalAmount is stored as totalvalue while tax and the overall
            // total are 0.
            bussInfo.setTaxpayername("-");
            bussInfo.setBuyercode("-");
            bussInfo.setTaxpayercode("-");
            // An empty or missing invoiceDate becomes "-".
            bussInfo.setInvoicedate("".equals(Convert.toReadStr(invoiceModelObj.getString("invoiceDate"))) ? "-" : Convert.toReadStr(invoiceModelObj.getString("invoiceDate")));
            bussInfo.setCustomername("-");
            bussInfo.setTotaltax(0d);
            bussInfo.setTotalvalue(invoiceModelObj.getDouble("totalAmount") == null ? 0 : invoiceModelObj.getDouble("totalAmount"));
            bussInfo.setTotalamount(0d);
            // These four take invoiceModel's values as given, null included, without defaults.
            bussInfo.setCheckcode(invoiceModelObj.getString("checkCode"));
            bussInfo.setInvoicecode(invoiceModelObj.getString("invoiceCode"));
            bussInfo.setInvoiceno(invoiceModelObj.getString("invoiceNo"));
            bussInfo.setInvoicetype(invoiceModelObj.getString("invoiceType"));

            bussInfo.setMscantype(param.getString("scanType") == null ? "" : param.getString("scanType"));
            bussInfo.setScanbatch(param.getString("scanBatch") == null ? "" : param.getString("scanBatch"));
            bussInfo.setIsforce(param.getString("isForce") == null ? "0" : param.getString("isForce"));
        }
        return bussInfo;
    }

    /**
     * 通知发票状态接口
     */
    private void scaninvoiceStatus(BussInfoDTO bussInfo, LoginVo loginVo, CurrFormDTO currForm,
                                   JSONObject param) throws Exception {
        // Posts the scan result and invoice fields to the status service and throws when it
        // reports failure, with error code and message appended to the text.
        JSONObject paramObj = new JSONObject();
        //单据号
        paramObj.put("barcode", bussInfo.getBarcode());
        // formcode comes from the form's type code, not from its id.
        paramObj.put("formcode", currForm.getTypecode());
        //发票代码
        paramObj.put("invoiceCode", bussInfo.getInvoicecode());
        //发票号码
        paramObj.put("invoiceNumber", bussInfo.getInvoiceno());
        //开票日期
        paramObj.put("billingDate", bussInfo.getInvoicedate());
        //校验码
        paramObj.put("checkCode", bussInfo.getCheckcode());
        //金额
        paramObj.put("totalAmount", bussInfo.getTotalvalue());
        //发票类型
        paramObj.put("invoiceType", bussInfo.getInvoicetype());
        //扫描批次
        paramObj.put("scanBatch", bussInfo.getScanbatch());
        //扫描用户
        paramObj.put("scanUserId", loginVo.getUsername());
        //影像ID，与单据号一致
        paramObj.put("imageID", bussInfo.getBarcode());
        //扫描类型
        paramObj.put("status", bussInfo.getMscantype());
        //买方税号
        paramObj.put("buyerTaxNo", bussInfo.getBuyercode());

        //开票日期
        paramObj.put("billingDate", bussInfo.getInvoicedate());
        //买方名称
        paramObj.put("buyerName", bussInfo.getCustomername());

        //销方名称
        paramObj.put("salesName", bussInfo.getTaxpayername());
        //销方税号
        paramObj.put("salesTaxNo", bussInfo.getTaxpayercode());
        //税额
        paramObj.put("totalTax", bussInfo.getTotaltax());
        //金额
        paramObj.put("totalAmount", bussInfo.getTotalvalue());
        //是否调用推送数据接口
        paramObj.put("isGo", bussInfo.getIsgo());
        JSONObject checkinfo = param.getJSONObject("checkinfo");
        // Save token is read only from checkinfo and is empty when checkinfo is absent.
        String saveToken = checkinfo == null ? "" : Convert.toReadStr(checkinfo.get("savetoken"));
        paramObj.put("saveToken", saveToken);
        //扫描时间
        paramObj.put("scanDate", getDateStr());
        //申请人
        paramObj.put("applicant", loginVo.getUsername());

        paramObj.put("dataSource", "GEAM");
        // The raw isForce parameter is sent, which may be null, unlike bussInfo's value that
        // defaults to "0".
        paramObj.put("isForce", param.getString("isForce"));

        logger.info("scaninvoiceStatus paramObj =: {}", paramObj.toJSONString());
        // Called after all database writes, so a failure here throws after the rows are already
        // saved.
        BizOutput biz1 = siitServiceServiceClient.scaninvoiceStatus(paramObj);
        if (!biz1.isStatus()) {
            throw new Exception("通知通知发票状态接口失败!"
                    + biz1.getErrorCode()
                    + biz1.getErrorMessage());
        }

    }

    /**
     * 获取当前时间
     */
    private String getDateStr() {
        // Current time as "yyyy-MM-dd HH:mm:ss", used for scantime and scanDate.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * 扫描顺序
     */
    private String getScanorder() {
        // Current time as a 14-digit "yyyyMMddHHmmss" string, so it only changes once per second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }
}
