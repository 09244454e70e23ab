/*
 * Runs native SQL against bill tables whose name is read from a forminfo map, either returning
 * rows as maps or updating one bill's scan status, version, remark, scanner and image counters.
 * Each update appends a WHERE clause on datayear, datamonth and barcode to the table name and
 * fills a fresh parameter map. It then hands that map to setParams, which binds the entries by
 * name onto a query created from the injected EntityManager.
 */
package com.nornenix.wfw.frame.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class DataFormTypeRepository<T, ID extends Serializable> {
    private static final Logger logger = LoggerFactory.getLogger(DataFormTypeRepository.class);

    /**
     * Spring injects a shared proxy here that delegates to the EntityManager of the current
     * transaction, so the class keeps no per-call state of its own.
     */
    @PersistenceContext  //注入实体管理器
    private EntityManager entityManager;

    /** 执行原生SQL查询,每行结果以列别名为键转换为Map
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    @SuppressWarnings({ "unchecked" })
    public List<Map<String, Object>> querySqlMap(String sql, Map<String, Object> param) throws Exception{
        // Placeholders in sql must be named (:name), and each key in param is bound to the
        // placeholder of that name. A key with no matching placeholder makes setParameter throw
        // IllegalArgumentException.
        Query query = this.entityManager.createNativeQuery(sql);
        if(param != null && !param.isEmpty())
            setParams(query, param);
        // The transformer must be set before getResultList runs. Without it, each row comes back
        // as an Object[] (or as a bare value for a single column) instead of a map.
        query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        // An empty result gives an empty list, not null.
        List<Map<String, Object>> dataList = query.getResultList(); //获取数据
        return dataList;
    }

    /** 更新单据表信息,记录扫描人及时间
     * @param forminfo
     * @param datayear
     * @param datamonth
     * @param barcode
     * @param versionuuid
     * @param remark
     * @param scanuser
     * @param scantime
     * @param scanorder
     * @param imagecount
     * @param imageCount
     * @param uploadCount
     * @param uploadPdfCount
     * @return
     */
    public int updateScanBill(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, String versionuuid,String remark, String scanuser,Date scantime,String scanorder,String imagecount,Integer imageCount,Integer uploadCount,Integer uploadPdfCount) throws Exception{
        // Counter columns are increased, not overwritten: with UPLOAD_PDF_COUNT at 3 and
        // uploadPdfCount 2, the row ends at 5. Under SQL rules, a NULL column or a null argument
        // leaves that sum NULL. PAGECOUNT grows by the same imageCount value as SCAN_IMAGE_COUNT.
        // The tablename entry must be present, or toString throws NullPointerException.
        String sql = "update " + forminfo.get("tablename").toString() + " set SCANSTATUS='2',versionuuid=:versionuuid,remark=:remark , SCANUSER=:scanuser,SCANTIME=:scantime,SCANORDER=:scanorder,IMAGECOUNT=:imagecount,UPLOAD_PDF_COUNT=(UPLOAD_PDF_COUNT+:uploadPdfCount),UPLOAD_FILE_COUNT=(UPLOAD_FILE_COUNT+:uploadCount),SCAN_IMAGE_COUNT=(SCAN_IMAGE_COUNT+:imageCount),PAGECOUNT=(PAGECOUNT +:pagecount) ";
        // partitionModel must be non-null, and trimming lets " 1 " still pick the first branch.
        // Both branches test the same columns and differ only in the order of the year and month
        // predicates.
        String partitionModel = forminfo.get("partitionModel").toString().trim();
        if("1".equals(partitionModel)) {
            sql += " where datayear = :datayear and datamonth = :datamonth ";
        }else {
            sql += " where datamonth = :datamonth and datayear = :datayear ";
        }
        sql += " and barcode = :barcode ";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("datayear", datayear);
        param.put("datamonth", datamonth);
        param.put("barcode", barcode);
        param.put("versionuuid", versionuuid);
        param.put("remark", remark);
        param.put("scanuser", scanuser);
        // SCANTIME is bound to the current time at the moment this line runs.
        param.put("scantime", new Date());
        param.put("scanorder", scanorder);
        param.put("imagecount", imagecount);
        param.put("uploadPdfCount", uploadPdfCount);
        param.put("uploadCount", uploadCount);
        param.put("imageCount", imageCount);
        param.put("pagecount", imageCount);
        Query query = this.entityManager.createNativeQuery(sql);
        this.setParams(query, param);
        // Logs the full statement and its bound values as JSON at info level before running it.
        logger.info("执行SQL:" + sql + "  参数为： " + JSONObject.toJSONString(param));
        // Returns the number of rows changed, which is 0 when no row has this barcode in that year
        // and month. executeUpdate needs an active transaction, and this method does not open one,
        // so the caller must supply it.
        return query.executeUpdate();
    }

    /**
     * Works like the longer overload but leaves the upload, image and page counters untouched. It
     * still sets SCANSTATUS to '2' and SCANTIME to the current time.
     */
    public int updateScanBill(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, String versionuuid,String remark, String scanuser,Date scantime,String scanorder,String imagecount) throws Exception{
        String sql = "update " + forminfo.get("tablename").toString() + " set SCANSTATUS='2',versionuuid=:versionuuid,remark=:remark , SCANUSER=:scanuser,SCANTIME=:scantime,SCANORDER=:scanorder,IMAGECOUNT=:imagecount ";
        String partitionModel = forminfo.get("partitionModel").toString().trim();
        if("1".equals(partitionModel)) {
            sql += " where datayear = :datayear and datamonth = :datamonth ";
        }else {
            sql += " where datamonth = :datamonth and datayear = :datayear ";
        }
        sql += " and barcode = :barcode ";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("datayear", datayear);
        param.put("datamonth", datamonth);
        param.put("barcode", barcode);
        param.put("versionuuid", versionuuid);
        param.put("remark", remark);
        param.put("scanuser", scanuser);
        param.put("scantime", new Date());
        param.put("scanorder", scanorder);
        param.put("imagecount", imagecount);
        Query query = this.entityManager.createNativeQuery(sql);
        this.setParams(query, param);
        logger.info("执行SQL:" + sql + "  参数为： " + JSONObject.toJSONString(param));
        return query.executeUpdate();
    }

    /** 只更新单据表的影像数
     * @param forminfo
     * @param datayear
     * @param datamonth
     * @param barcode
     * @param imagecount
     * @return
     */
    @Transactional
    public int updateImageCount(Map<String, Object> forminfo, String datayear, String datamonth, String barcode,String imagecount) throws Exception{
        // This is the only update here marked @Transactional. When called through the Spring proxy
        // it opens its own transaction, or joins one that is already running.
        String sql = "update " + forminfo.get("tablename").toString() + " set IMAGECOUNT=:imagecount ";
        String partitionModel = forminfo.get("partitionModel").toString().trim();
        if("1".equals(partitionModel)) {
            sql += " where datayear = :datayear and datamonth = :datamonth ";
        }else {
            sql += " where datamonth = :datamonth and datayear = :datayear ";
        }
        sql += " and barcode = :barcode ";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("datayear", datayear);
        param.put("datamonth", datamonth);
        param.put("barcode", barcode);
        param.put("imagecount", imagecount);
        Query query = this.entityManager.createNativeQuery(sql);
        this.setParams(query, param);
        return query.executeUpdate();
    }

    /** 更新单据表信息,记录扫描人及时间、扫描批次、影像数
     * @param forminfo
     * @param datayear
     * @param datamonth
     * @param barcode
     * @param versionuuid
     * @param remark
     * @param scanuser
     * @param scantime
     * @param scanorder
     * @param imagecount
     * @return
     */
    public int updateImageCount(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, String versionuuid,String remark, String scanuser,Date scantime,String scanorder,String imagecount) throws Exception{
        // Leaves SCANSTATUS unchanged and binds SCANTIME to the caller's scantime argument.
        String sql = "update " + forminfo.get("tablename").toString() + " set versionuuid=:versionuuid,remark=:remark , SCANUSER=:scanuser,SCANTIME=:scantime,SCANORDER=:scanorder,IMAGECOUNT=:imagecount ";
        String partitionModel = forminfo.get("partitionModel").toString().trim();
        if("1".equals(partitionModel)) {
            sql += " where datayear = :datayear and datamonth = :datamonth ";
        }else {
            sql += " where datamonth = :datamonth and datayear = :datayear ";
        }
        sql += " and barcode = :barcode ";

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("datayear", datayear);
        param.put("datamonth", datamonth);
        param.put("barcode", barcode);
        param.put("versionuuid", versionuuid);
        param.put("remark", remark);
        param.put("scanuser", scanuser);
        param.put("scantime", scantime);
        param.put("scanorder", scanorder);
        param.put("imagecount", imagecount);
        Query query = this.entityManager.createNativeQuery(sql);
        this.setParams(query, param);
        return query.executeUpdate();
    }

    /** 更新单据表的版本号及影像数
     * @param forminfo
     * @param datayear
     * @param datamonth
     * @param barcode
     * @param versionuuid
     * @param imagecount
     * @return
     */
    public int updateImageCount(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, String versionuuid,String imagecount) throws Exception{
        // Sets only the version and image count; the WHERE clause is built the same way as in the
        // other updates.
        String sql = "update " + forminfo.get("tablename").toString() + " set versionuuid=:versionuuid,IMAGECOUNT=:imagecount ";
        String partitionModel = forminfo.get("partitionModel").toString().trim();
        if("1".equals(partitionModel)) {
            sql += " where datayear = :datayear and datamonth = :datamonth ";
        }else {
            sql += " where datamonth = :datamonth and datayear = :datayear ";
        }
        sql += " and barcode = :barcode ";

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("datayear", datayear);
        param.put("datamonth", datamonth);
        param.put("barcode", barcode);
        param.put("versionuuid", versionuuid);
        param.put("imagecount", imagecount);
        Query query = this.entityManager.createNativeQuery(sql);
        this.setParams(query, param);
        return query.executeUpdate();
    }

    /**
     * Binding is by name, so the map's iteration order does not matter. A null or empty map binds
     * nothing, in which case the SQL must contain no placeholders.
     */
    private void setParams(Query query, Map<String, Object> param) throws Exception{
        if(param != null && !param.isEmpty()){
            Iterator<Map.Entry<String, Object>> iterator = param.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                query.setParameter(entry.getKey(), entry.getValue());
            }
        }
    }
}
