/*
 * Builds native SQL against per-form business tables and runs it through the query and execute
 * helpers inherited from BaseNativeSqlRepository. Each method reads the table name, column list
 * and partition model from a caller-supplied form-info map, appends clauses into a StringBuilder
 * and collects the named parameters in a map that goes with the SQL. Period-scoped methods filter
 * on the month column when the partition model is "2" and on the year column otherwise. The update
 * and insert methods run under @Transactional.
 */
package com.nornenix.wfw.frame.dao;

import com.alibaba.fastjson.JSON;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.utils.Convert;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class BussSqlRepository<T, ID extends Serializable> extends BaseNativeSqlRepository {

    private static final Logger logger = LoggerFactory.getLogger(BussSqlRepository.class);

    public BussSqlRepository() {
        super();
    }

    /**
     * 根据条形码查询业务数据
     * 
     * @param barcodeDTO
     * @param forminfo
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, Object> forminfo) throws Exception {
        // Unpacks barcode, year and month from the DTO and delegates, so the DTO must be non-null.
        return this.findBussInfoByBarcodeAndFormType(barcodeDTO.getBarcode(), barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(),
                forminfo);
    }

    /**
     * 根据条形码查询业务数据
     * 
     * @param barcode
     * @param datayear
     * @param datamonth
     * @param forminfo
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoByBarcodeAndFormType(final String barcode, final String datayear, final String datamonth,
            Map<String, Object> forminfo) throws Exception {
        List<Map<String, Object>> allcolumn = null;
        // The form-info column list holds one map per column, carrying at least the column name
        // and an enableStatus flag.
        allcolumn = (List<Map<String, Object>>) forminfo.get(BusinessConsts.FormBussTable.TABLE_COLUMN.getName());
        StringBuffer columns = new StringBuffer();
        if (allcolumn != null && allcolumn.size() > 0) {
            for (Map<String, Object> item : allcolumn) {
                // Only columns whose enableStatus equals the string "1" are selected here. The
                // other column-list lookups select every listed column regardless of status.
                if ("1".equals(item.get("enableStatus"))) {
                    // A separator goes before every column except the first, so columns A and B
                    // give "A, B".
                    if (columns.length() > 0) {
                        columns.append(", ");
                    }
                    columns.append(item.get(BusinessConsts.FormBussTable.COLUMN_NAME.getName()).toString().trim());
                }
            }
        } else {
            // 默认查询业务主键字段
            columns.append(BusinessConsts.FormBussTableColum.TABUUID.getName());
        }
        Map<String, Object> param = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        // With columns A, B and table X, the SQL so far reads "select A, B from X ".
        sql.append("select").append(" ").append(columns).append(" ").append("from").append(" ")
                .append(forminfo.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString()).append(" ");

        // The form-info map must contain a partition-model entry, because toString is called on
        // it. A value of "2" binds the month argument; any other value binds the year argument.
        if ("2".equals(forminfo.get(BusinessConsts.FormBussTable.PARTITION_MODEL.getName()).toString().trim())) {
            sql.append("where").append(" ").append(BusinessConsts.FormBussTableColum.DATAMONTH.getName() + "= :datamonth").append(" ");
            param.put("datamonth", Convert.toReadStr(datamonth));
        } else {
            sql.append("where").append(" ").append(BusinessConsts.FormBussTableColum.DATAYEAR.getName() + "= :datayear").append(" ");
            param.put("datayear", Convert.toReadStr(datayear));
        }
        // Example result: "select A, B from X where <month column>= :datamonth  and  <barcode
        // column> = :barcode ", with params datamonth and barcode.
        sql.append(" and ").append(" ").append(BusinessConsts.FormBussTableColum.BARCODE.getName() + " = :barcode ");
        param.put("barcode", Convert.toReadStr(barcode));
        // Logs the finished SQL together with its parameter map serialized to JSON.
        logger.info("sql:[" + sql + "][" + JSON.toJSONString(param) + "]");
        return this.querySqlMap(sql.toString(), param);
    }

    /**
     * 根据 业务UUID、账期信息查询业务业务数据
     * 
     * @param bussuuid
     * @param datayear
     * @param datamonth
     * @param forminfo
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoBy(String bussuuid, String datayear, String datamonth, Map<String, Object> forminfo)
            throws Exception {
        List<Map<String, Object>> allcolumn = null;
        allcolumn = (List<Map<String, Object>>) forminfo.get(BusinessConsts.FormBussTable.TABLE_COLUMN.getName());
        StringBuffer columns = new StringBuffer();
        if (allcolumn != null && allcolumn.size() > 0) {
            for (Map<String, Object> item : allcolumn) {
                // No enableStatus check here, so disabled columns are selected too.
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(item.get(BusinessConsts.FormBussTable.COLUMN_NAME.getName()).toString().trim());
            }
        } else {
            // 默认查询业务主键字段
            columns.append(BusinessConsts.FormBussTableColum.TABUUID.getName());
        }
        Map<String, Object> param = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select").append(" ").append(columns).append(" ").append("from").append(" ")
                .append(forminfo.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString()).append(" ");
        String fenqu = BusinessConsts.FormBussTable.PARTITION_MODEL.getName();
        // Same partition rule as the barcode lookup: "2" filters by month, anything else by year.
        if ("2".equals(forminfo.get(fenqu).toString().trim())) {
            sql.append("where").append(" ").append(BusinessConsts.FormBussTableColum.DATAMONTH.getName() + "= :datamonth").append(" ");
            param.put("datamonth", Convert.toReadStr(datamonth));
        } else {
            sql.append("where").append(" ").append(BusinessConsts.FormBussTableColum.DATAYEAR.getName() + "= :datayear").append(" ");
            param.put("datayear", Convert.toReadStr(datayear));
        }
        // Narrows the period-scoped rows to the single business key passed as bussuuid.
        sql.append(" and ").append(" ").append(BusinessConsts.FormBussTableColum.TABUUID.getName() + " = :tabuuid ");
        param.put("tabuuid", Convert.toReadStr(bussuuid));
        return this.querySqlMap(sql.toString(), param);
    }

    /**
     * 根据条形码更新业务数据（默认根据条形码、账期条件过滤）
     * 
     * @param barcodeDTO
     * @param formInfoMap
     * @param updateNameValueMap 更新字段name 与 值
     * @param whereNameValueMap 添加更新业务筛选条件
     * @throws Exception
     */
    @Transactional
    public int updateBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, Object> formInfoMap,
            Map<String, Object> updateNameValueMap, Map<String, Object> whereNameValueMap) throws Exception {
        Map<String, Object> param = new HashMap<>();
        StringBuilder sql = new StringBuilder();

        // Table name comes from the form-info map; SET assignments follow from updateNameValueMap.
        sql.append("UPDATE").append(" ").append(formInfoMap.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString())
                .append(" ").append("SET").append(" ");

        int i = 0;
        for (Map.Entry<String, Object> entry : updateNameValueMap.entrySet()) {
            // The post-increment makes the comma precede every assignment except the first.
            if (i++ > 0) {
                sql.append(",");
            }
            sql.append(entry.getKey()).append("=:").append(entry.getKey()).append(" ");
            // Each parameter is named after its column. For {STATUS: 1, NOTE: "x"}, this yields
            // "STATUS=:STATUS ,NOTE=:NOTE " in map iteration order.
            param.put(entry.getKey(), entry.getValue());
        }
        // The period value comes from the DTO: datamonth when the partition model is "2",
        // otherwise datayear.
        if ("2".equals(formInfoMap.get(BusinessConsts.FormBussTable.PARTITION_MODEL.getName()).toString().trim())) {
            sql.append("WHERE").append(" ").append(BusinessConsts.FormBussTableColum.DATAMONTH.getName() + "= :datamonth")
                    .append(" ");
            param.put("datamonth", Convert.toReadStr(barcodeDTO.getDatamonth()));
        } else {
            sql.append("WHERE").append(" ").append(BusinessConsts.FormBussTableColum.DATAYEAR.getName() + "= :datayear")
                    .append(" ");
            param.put("datayear", Convert.toReadStr(barcodeDTO.getDatayear()));
        }
        sql.append(" AND ").append(" ").append(BusinessConsts.FormBussTableColum.BARCODE.getName() + " = :barcode ");
        param.put("barcode", Convert.toReadStr(barcodeDTO.getBarcode()));
        // Extra filters get a "w_" parameter prefix. A where-key STATUS binds as w_STATUS, so it
        // cannot overwrite a STATUS value being set in the same statement.
        if (whereNameValueMap != null && whereNameValueMap.size() > 0) {
            for (Map.Entry<String, Object> entry : whereNameValueMap.entrySet()) {
                sql.append(" AND ").append(" ").append(entry.getKey()).append("=:w_").append(entry.getKey()).append(" ");
                param.put("w_" + entry.getKey(), entry.getValue());
            }
        }
        // Returns the int result of executeSql for the built UPDATE.
        return this.executeSql(sql.toString(), param);
    }

    /**
     * 根据业务主键查询业务数据
     * 
     * @param bussuuid
     * @param forminfo
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoByPRIMARYUUID(String bussuuid, Map<String, Object> forminfo) throws Exception {
        List<Map<String, Object>> allcolumn = null;
        allcolumn = (List<Map<String, Object>>) forminfo.get(BusinessConsts.FormBussTable.TABLE_COLUMN.getName());
        StringBuffer columns = new StringBuffer();
        if (allcolumn != null && allcolumn.size() > 0) {
            for (Map<String, Object> item : allcolumn) {
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(item.get(BusinessConsts.FormBussTable.COLUMN_NAME.getName()).toString().trim());
            }
        } else {
            // 默认查询业务主键字段
            columns.append(BusinessConsts.FormBussTableColum.TABUUID.getName());
        }
        Map<String, Object> param = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select").append(" ").append(columns).append(" ").append("from").append(" ")
                .append(forminfo.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString()).append(" ");
        // Filters only on the business key, with no period condition, so rows from every year or
        // month with that key are returned.
        sql.append(" where ").append(" ").append(BusinessConsts.FormBussTableColum.TABUUID.getName() + " = :tabuuid ");
        param.put("tabuuid", Convert.toReadStr(bussuuid));
        return this.querySqlMap(sql.toString(), param);
    }

    /**
     * 新增业务数据
     * 
     * @param formInfoMap
     * @param updateNameValueMap 插入字段name 与 值
     * @throws Exception
     */
    @Transactional
    public int saveBussInfoBy(Map<String, Object> formInfoMap, Map<String, Object> updateNameValueMap) throws Exception {
        Map<String, Object> param = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        StringBuilder sql2 = new StringBuilder();

        // Builds the column list in sql and the placeholder list in sql2, then concatenates them.
        sql.append(" INSERT INTO ").append(" ").append(formInfoMap.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString())
                .append(" ").append("(").append(" ");
        sql2.append(" VALUES( ");
        int i = 0;
        // Columns and placeholders are appended in the same loop, so they stay aligned. For {A: 1,
        // B: 2}, the result is "INSERT INTO  X ( A,B )  VALUES(  :A , :B  ) ".
        for (Map.Entry<String, Object> entry : updateNameValueMap.entrySet()) {
            if (i++ > 0) {
                sql.append(",");
                sql2.append(",");
            }
            sql.append(entry.getKey());
            sql2.append(" :" + entry.getKey()).append(" ");
            param.put(entry.getKey(), entry.getValue());
        }
        sql.append(" ) ");

        sql2.append(" ) ");
        // The VALUES clause must be appended only after the column list has been closed.
        sql.append(sql2);
        return this.executeSql(sql.toString(), param);
    }

    /**
     * 根据whereParam查询业务数据（业务表需要包含：TABUUID、IMAGECOUNT、UPLOAD_PDF_COUNT
     * 、UPLOAD_FILE_COUNT、IS_CONFIRM_ARCHIVE 字段）
     * 
     * @param forminfo
     * @param whereParam
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoBy(Map<String, Object> forminfo, Map<String, Object> whereParam) throws Exception {
        List<Map<String, Object>> allcolumn = null;
        allcolumn = (List<Map<String, Object>>) forminfo.get(BusinessConsts.FormBussTable.TABLE_COLUMN.getName());
        StringBuffer columns = new StringBuffer();
        // The selected columns are fixed: the business key, the four count and archive columns
        // named in the javadoc, and the barcode column.
        columns.append(BusinessConsts.FormBussTableColum.TABUUID.getName());
        columns.append(",IMAGECOUNT,UPLOAD_PDF_COUNT,UPLOAD_FILE_COUNT,IS_CONFIRM_ARCHIVE, "
                + BusinessConsts.FormBussTableColum.BARCODE.getName());
        StringBuilder sql = new StringBuilder();
        sql.append("select").append(" ").append(columns).append(" ").append("from").append(" ")
                .append(forminfo.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString()).append(" ");
        sql.append("where").append(" 1=1 ");
        // Each key serves as both column name and parameter name, and whereParam itself is passed
        // as the parameter map. An empty map leaves only "1=1", which matches every row.
        for (String key : whereParam.keySet()) {
            sql.append(" and ").append(" ").append(key + " = :" + key);
        }
        return this.querySqlMap(sql.toString(), whereParam);
    }

    /**
     * 根据whereParam查询业务数据，可按业务主键列表或标签过滤（业务表需要包含IMAGECOUNT、UPLOAD_PDF_COUNT、UPLOAD_FILE_COUNT、IS_CONFIRM_ARCHIVE字段）
     * 
     * @param forminfo
     * @param whereParam
     * @param colList
     * @param labelUuid
     * @param tabuuids
     * @return
     * @throws Exception
     */
    public List<Map> findBussInfoBy(Map<String, Object> forminfo, Map<String, Object> whereParam, List<String> colList,
            String labelUuid, List<String> tabuuids) throws Exception {
        List<Map<String, Object>> allcolumn = null;
        allcolumn = (List<Map<String, Object>>) forminfo.get(BusinessConsts.FormBussTable.TABLE_COLUMN.getName());
        StringBuffer columns = new StringBuffer();
        columns.append(BusinessConsts.FormBussTableColum.TABUUID.getName());
        // Caller columns follow the business key. The barcode column is skipped here because it is
        // always appended at the end, so it appears only once.
        for (String str : colList) {
            if (!BusinessConsts.FormBussTableColum.BARCODE.getName().equals(str))
                columns.append(", " + str);
        }
        columns.append(",IMAGECOUNT,UPLOAD_PDF_COUNT,UPLOAD_FILE_COUNT,IS_CONFIRM_ARCHIVE, "
                + BusinessConsts.FormBussTableColum.BARCODE.getName());
        StringBuilder sql = new StringBuilder();
        sql.append("select").append(" ").append(columns).append(" ").append("from").append(" ")
                .append(forminfo.get(BusinessConsts.FormBussTable.TABLE_NAME.getName()).toString()).append(" T ");
        sql.append("where").append(" 1=1 ");
        for (String key : whereParam.keySet()) {
            sql.append(" and ").append(" ").append(key + " = :" + key);
        }
        // A non-empty tabuuids list takes precedence; the label filter is applied only when no key
        // list is given.
        if (Convert.isNullOrEmpty(tabuuids)
                ? false
                : tabuuids.size() > 0) {
            sql.append(" AND TABUUID IN (:tabuuids) ");
            // Parameters are added directly into the caller's whereParam map, which still holds
            // these keys after the call returns.
            whereParam.put("tabuuids", tabuuids);
        } else {
            if (!Convert.isNullOrEmpty(labelUuid)) {
                // Keeps only rows that have a relation record for this label and form whose
                // BUSSUUID matches the row's business key.
                sql.append(
                        " AND EXISTS (SELECT 1 FROM TB_CUSTOM_LABEL_RELATION WHERE LABELUUID = :labelUuid AND FORMUUID = :formUuid AND BUSSUUID= T.TABUUID AND RELATIONTYPE = '2')");
                whereParam.put("labelUuid", labelUuid);
                // The form id is read from the form-info map's "tabuuid" entry.
                whereParam.put("formUuid", forminfo.get("tabuuid"));
            }
        }

        // whereParam now holds both the equality filters and any key-list or label parameters.
        return this.querySqlMap(sql.toString(), whereParam);
    }
}
