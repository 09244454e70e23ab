package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataAreaRepository;
import com.nornenix.wfw.frame.dao.DataAreaRowRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRowRepository;
import com.nornenix.wfw.frame.dao.DataWaitRelationRepository;
import com.nornenix.wfw.frame.po.DataAreaPO;
import com.nornenix.wfw.frame.po.DataArearowPO;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagetoinvoicePO;
import com.nornenix.wfw.frame.po.DataTaxaddPO;
import com.nornenix.wfw.frame.po.DataTaxaddrowsPO;
import com.nornenix.wfw.frame.po.DataWaitRelationPO;
import com.nornenix.wfw.frame.service.synfile.DefaultSynFileService;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.synfile.ISynFileServer;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);

    @Autowired
    private DataTaxAddRepository dataTaxAddRepository;

    @Autowired
    private DataAreaRepository dataAreaRepository;

    @Autowired
    private DataTaxAddRowRepository dataTaxAddRowRepository;

    @Autowired
    private DataAreaRowRepository dataAreaRowRepository;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private SiitAnnotaionTools siitAnnotaionTools;

    @Autowired
    private DataWaitRelationRepository dataWaitRelationRepository;

    @Autowired
    private DefaultSynFileService defaultSynFileService;

    /**
     * 更新业务表的数据
     * @param param 录入表单勾选的字段
     * @param barinfo 单据信息
     * @param barcode 条码
     * @return 处理结果
     */
    public BizOutput updateBussInfo(JSONObject param, Map<String,Object> barinfo, String barcode) throws Exception{

        BizOutput result = new BizOutput();

        JSONObject allcols = param.getJSONObject("contrasttable");
        JSONObject forminfo = param.getJSONObject("forminfo");
        JSONArray formcols = forminfo.getJSONArray("tablecolumn");
        JSONObject paramval = param.getJSONObject("params");
        param.getJSONObject("branchinfo");

        String datayear = Convert.toReadStr(barinfo.get("datayear"));
        String datamonth = Convert.toReadStr(barinfo.get("datamonth"));

        // 分区模式
        String partitionModel = forminfo.getString("partitionModel");
        /**
         * 查询条码是否存在
         */
        StringBuffer sbcols = new StringBuffer();
        for(int i=0;i<formcols.size();i++){
            JSONObject row = formcols.getJSONObject(i);
            sbcols.append("," +row.getString("columnname"));
        }

        StringBuffer sbsql  = new StringBuffer("select "+ sbcols.toString().substring(1) + " from " + forminfo.getString("tablename") +" where ");
        if ("1".equals(partitionModel)) {
            sbsql.append(" datayear = :datayear " +
                    " and datamonth = :datamonth " +
                    " and barcode = :barcode");
        } else {
            sbsql.append(" datamonth = :datamonth and datayear = :datayear " +
                    "  and barcode = :barcode");
        }
        Map<String,Object> sqlparam = new HashMap<String,Object>();
        sqlparam.put("datayear",datayear);
        sqlparam.put("datamonth",datamonth);
        sqlparam.put("barcode",barcode);

        List<Map<String,Object[]>> list = baseNativeSqlRepository.querySqlMap(sbsql.toString(), sqlparam);

        // 主键tabuuid
        String maintabuuid;
        if(list!=null && list.size()>0){
            //存在
             maintabuuid = Convert.toReadStr(list.get(0).get("TABUUID"));
             String scanstatus = Convert.toReadStr(list.get(0).get("SCANSTATUS"));
             if(!"4".equals(scanstatus)) {
                 //未结束流程	执行update逻辑
                 StringBuffer sqlcols = new StringBuffer();
                 sqlparam.clear();
                 for (int i = 0; i < formcols.size(); i++) {
                     JSONObject col = formcols.getJSONObject(i);
                     String colname = col.getString("columnname");
                     if ("DATAYEAR".equals(colname) || "DATAMONTH".equals(colname) || "TABUUID".equals(colname)
                             || "BARCODE".equals(colname) || "CREATEDATE".equals(colname) || "SCANSTATUS".equals(colname)
                             || "FLOWSTATUS".equals(colname) || "VERSIONUUID".equals(colname) || "FORMTYPEUUID".equals(colname)
                             || "SOURCESYS".equals(colname) || "BILLDATE".equals(colname)) {
                         continue;
                     }
                     String tabuuid = Convert.toReadStr(col.getString("tabuuid"));
                     String jsonkey = allcols.containsKey(tabuuid) ? allcols.getString(tabuuid) : "";
                     String val = paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "";
                     String datatype = col.getString("datatype");
                     Object objval = getSaveValue(datatype, val, "");
                     if (objval != null && !"".equals(objval)) {
                         sqlcols.append("," + colname + " =  :" + colname);
                         sqlparam.put(colname, objval);
                     }
                 }
                 String sql = "update " + forminfo.getString("tablename") + " set " + sqlcols.substring(1) + " where ";
                 if ("1".equals(partitionModel)) {
                     sql += " datayear = :datayear " +
                             " and datamonth = :datamonth " +
                             " and barcode = :barcode";
                 } else {
                     sql += " datamonth = :datamonth and datayear = :datayear " +
                             "  and barcode = :barcode";
                 }
                 sqlparam.put("datayear", datayear);
                 sqlparam.put("datamonth", datamonth);
                 sqlparam.put("barcode", barcode);

                 logger.info("执行SQL为：[" + sql + "]" + JSON.toJSONString(sqlparam));
                 baseNativeSqlRepository.executeSql(sql, sqlparam);
                 // 子集表单的维护
                 if (forminfo.containsKey("childlist")) {
                     JSONArray childtables = forminfo.getJSONArray("childlist");
                     JSONObject configchild = allcols.containsKey("childforms") ? allcols.getJSONObject("childforms") : null;
                     if (configchild != null) {
                         if (childtables != null && childtables.size() > 0) {
                             for (int i = 0; i < childtables.size(); i++) {
                                 JSONObject childtable = childtables.getJSONObject(i);
                                 String tablename = Convert.toReadStr(childtable.getString("tablename"));
                                 String tabuuid = Convert.toReadStr(childtable.getString("tabuuid"));
                                 if (configchild.containsKey(tabuuid)) {
                                     // 字队表存在配置，在当前行数据里面进行查找对于的参数
                                     JSONObject chilcolsconfig = configchild.getJSONObject(tabuuid);
                                     String childlinkjsonkey = chilcolsconfig.getString("childlistjsonkey");
                                     JSONArray childparams = paramval.containsKey(childlinkjsonkey) ? paramval.getJSONArray(childlinkjsonkey) : new JSONArray();

                                     if(childparams == null || childparams.size() == 0){
                                         continue;
                                     }

                                     String deletechilddata = "delete from " + tablename;
                                     if ("1".equals(partitionModel)) {
                                         deletechilddata += " where  datayear = :datayear " +
                                                 " and datamonth = :datamonth " +
                                                 " and PRIMARYUUID = :primaryuuid";
                                     } else {
                                         deletechilddata += " where  datamonth = :datamonth and datayear = :datayear " +
                                                 "  and PRIMARYUUID = :primaryuuid";
                                     }
                                     Map<String, Object> deletechildsqlparam = new HashMap<>();
                                     deletechildsqlparam.put("datayear", datayear);
                                     deletechildsqlparam.put("datamonth", datamonth);
                                     deletechildsqlparam.put("primaryuuid", maintabuuid);

                                     baseNativeSqlRepository.executeSql(deletechilddata,deletechildsqlparam);

                                     for(int n=0;n<childparams.size();n++){
                                         JSONObject inputparam = childparams.getJSONObject(n);
                                         StringBuffer childcolssql = new StringBuffer();
                                         StringBuffer childvalssql = new StringBuffer();
                                         Map<String,Object> childsqlparam = new HashMap<String,Object>();
                                         JSONArray childcols = childtable.getJSONArray("childcols");
                                         for (int m = 0; m < childcols.size(); m++) {
                                             JSONObject col = childcols.getJSONObject(m);
                                             String coluuid = col.getString("tabuuid");
                                             String childcolname = col.getString("columnname");
                                             // 子集表的vkeyjson
                                             String jsonkey = chilcolsconfig.containsKey(coluuid) ? chilcolsconfig.getString(coluuid) : ""; // vkey存储的是子表中的json的key
                                             Object value = "";
                                             if("TABUUID".equals(childcolname)) {
                                                 value = Convert.getUUID();
                                             } else if ("PRIMARYUUID".equals(childcolname)) {
                                                 value = Convert.toReadStr(maintabuuid);
                                             } else if ("DATAYEAR".equals(childcolname)) {
                                                 value = datayear;
                                             } else if ("DATAMONTH".equals(childcolname)) {
                                                 value = datamonth;
                                             } else {
                                                 if(!"".equals(jsonkey)){
                                                     String datatype = col.getString("datatype");
                                                     String key = Convert.toReadStr(inputparam.containsKey(jsonkey) ? inputparam.getString(jsonkey) : "");
                                                     if(key.startsWith("##")){
                                                         // 特殊字符下的key等于jsonkey
                                                         key = jsonkey;
                                                     }
                                                     value = getSaveValue(datatype, Convert.toReadStr(key),"");
                                                 }
                                             }

                                             if(!"".equals(Convert.toReadStr(value))){
                                                 childcolssql.append("," + childcolname);
                                                 childvalssql.append(",:" + childcolname);
                                                 childsqlparam.put(childcolname, value);
                                             }
                                         }
                                         String savechildsql = "insert into " + tablename + " (" + childcolssql.toString().substring(1) + ") values (" + childvalssql.substring(1) + ")";

                                         logger.info("执行SQL为：[" + savechildsql + "]" + JSON.toJSONString(childsqlparam));

                                         baseNativeSqlRepository.executeSql(savechildsql, childsqlparam);
                                     }
                                 }
                             }
                         }

                         //第一步新增一条等待关联数据。
                         DataWaitRelationPO waitrelation = new DataWaitRelationPO();
                         waitrelation.setTabuuid(Convert.getUUID());
                         waitrelation.setBarcode(barcode);
                         waitrelation.setCreatedate(new Date());
                         waitrelation.setStatus("0");
                         waitrelation.setUpdatedate(new Date());
                         waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                         waitrelation.setFormtypecode(forminfo.getString("typecode"));
                         waitrelation.setTimerflag("0");
                         waitrelation.setOptype("LINKAGREEMENT");
                         dataWaitRelationRepository.save(waitrelation);

                         waitrelation.setTabuuid(Convert.getUUID());
                         waitrelation.setBarcode(barcode);
                         waitrelation.setCreatedate(new Date());
                         waitrelation.setStatus("0");
                         waitrelation.setUpdatedate(new Date());
                         waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                         waitrelation.setFormtypecode(forminfo.getString("typecode"));
                         waitrelation.setTimerflag("0");
                         waitrelation.setOptype("SYNCSCANNED");
                         dataWaitRelationRepository.save(waitrelation);
                     }
                 }
             } else {
                 /**
                  * 流程业务已结束	报错提示 FRAME_00028
                  */
                 result.setErrorCode("FRAME_00028");
             }
        } else{
            /**
             * 未进行关联业务	报错提示：FRAME_STARTFLOW_00003
             */
            result.setErrorCode("FRAME_STARTFLOW_00003");
        }

        return result;
    }

    /**
     * 保存同步文件的业务数据
     * @param params 参数
     * @return 返回内容
     */
    public BizOutput saveSynFileBussInfo(JSONObject params) throws Exception {
        BizOutput biz = new BizOutput();
        String formcode = Convert.toReadStr(params.getString("formtype"));
        String datasource = Convert.toReadStr(params.getString("datasource"));// 数据源类型
        ISynFileServer server = siitAnnotaionTools.findSynFileSave(datasource,formcode,params);
        if (server != null) {
            BizOutput savebiz = server.saveBussInfo(params.getJSONObject("forminfo"), params);
            if (savebiz == null) {
                biz.setErrorCode("FRAME_SYNFILE_002", server.getClass().getName());
            } else if (savebiz != null && !savebiz.isStatus()) {
                biz = savebiz;
            }
        } else {
            JSONObject bussinfo = params.getJSONObject("bussinfo");
            if(bussinfo != null && bussinfo.size() != 0) {
                if (bussinfo != null && bussinfo.size() > 0) {
                    if (!bussinfo.containsKey("datasource")) {
                        bussinfo.put("datasource", datasource);
                    }
                    BizOutput savebiz = defaultSynFileService.saveBussInfo(params.getJSONObject("forminfo"), bussinfo);
                    if (savebiz == null) {
                        biz.setErrorCode("FRAME_SYNFILE_002", defaultSynFileService.getClass().getName());
                    } else if (savebiz != null && !savebiz.isStatus()) {
                        biz = savebiz;
                    }
                } else {
                    biz.setErrorCode("FRAME_SYNFILE_003", formcode + "_" + datasource);
                }
            } else {
                BizOutput savebiz = defaultSynFileService.saveBussInfo(params.getJSONObject("forminfo"), params);
                if (savebiz == null) {
                    biz.setErrorCode("FRAME_SYNFILE_002", defaultSynFileService.getClass().getName());
                } else if (savebiz != null && !savebiz.isStatus()) {
                    biz = savebiz;
                }
            }
        }

        return biz;
    }

    /**
     * 根据当前列的类型绝对数据库SQL的实际值
     * @param datatype 当前列的类型
     * @param val 当前列的录入或OCR值
     * @param defaultval 当前列的默认赋值
     * @return Object值
     */
    private Object getSaveValue(String datatype,String val,String defaultval){
        Object reval = null;

        defaultval = Convert.toReadStr(defaultval);
        if("String".equals(datatype)){
            if("##UUID".equals(val)){
                reval = UUID.randomUUID().toString();
            } else{
                reval = Convert.toReadStr(val);
            }

            if("".equals(reval) && !"".equals(defaultval)){
                if("##UUID".equals(defaultval)) {
                    reval = UUID.randomUUID().toString();
                }  else if ("##Date(YYYY)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy");
                    reval = f.format(new Date());
                } else if ("##Date(YYYYMM)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
                    reval = f.format(new Date());
                } else {
                    reval = Convert.toReadStr(defaultval);
                }
            }

        } else if("Date".equals(datatype)){
            if(!"".equals(val)){
                if(val.startsWith("##")){
                    if("##Date".equals(val)){
                        reval = new Date();
                    }
                } else {
                    reval = Convert.parseDate(val);
                }
            } else{
                if(!"".equals(defaultval)){
                    if("##Date".equals(defaultval)) {
                        reval = new Date();
                    }
                }
            }
        } else if("Integer".equals(datatype)){
            if(!"".equals(Convert.toReadStr(val))){
                reval = Integer.parseInt(val);
            } else if(!"".equals(defaultval)) {
                reval = Integer.parseInt(defaultval);
            }
        } else if("Long".equals(datatype)){
            if(!"".equals(Convert.toReadStr(val))){
                reval = Long.parseLong(val);
            } else if(!"".equals(defaultval)) {
                reval = Long.parseLong(defaultval);
            }
        } else if("Double".equals(datatype)){
            if(!"".equals(Convert.toReadStr(val))){
                reval = Double.parseDouble(val);
            } else if(!"".equals(defaultval)){
                reval = Double.parseDouble(defaultval);
            }
        }


        return reval;
    }

    /**
     * 组装票据信息及其识别区域
     */
    private JSONObject setInvoiceItem(String datayear,String datamonth, DataImagetoinvoicePO gxinvoice) throws Exception{
        JSONObject invoice = new JSONObject();

        String imagetoinvoiceuuid = "";
        // 如果是增值税票据
        if("01".equals(gxinvoice.getInvoicetags()) || "04".equals(gxinvoice.getInvoicetags()) ||
                "10".equals(gxinvoice.getInvoicetags())){
            DataTaxaddPO model = dataTaxAddRepository.findTaxaddByuuid(datamonth, datayear, gxinvoice.getInvoiceuuid());
            if (model != null) {
                imagetoinvoiceuuid = Convert.toReadStr(gxinvoice.getTabuuid());
                invoice.put("oldinvoiceid", imagetoinvoiceuuid);
                invoice.put("index", gxinvoice.getShowindex() + "");
                invoice.put("updatestate", "0");
                invoice.put("left", model.getImgleft());
                invoice.put("top", model.getImgtop());
                invoice.put("right", model.getImgright());
                invoice.put("bottom", model.getImgbottom());
                invoice.put("form", Convert.toReadStr(model.getForm()));
                String type = Convert.toReadStr(model.getInvoicetype());
                if (type.equals("01")) {
                    type = "1";
                } else if ("04".equals(type) || "10".equals(type)) {
                    type = "2";
                }
                invoice.put("type", type);
                JSONObject obj = JSONObject.parseObject(JSON.toJSONString(model));
                for (String key : obj.keySet()) {
                    if ("tabuuid".equals(key) || "imgleft".equals(key) || "imgtop".equals(key) || "imgright".equals(key) ||
                            "imgbottom".equals(key) || "form".equals(key)) {
                        continue;
                    }
                    invoice.put(key, obj.getString(key));
                }

                List<DataTaxaddrowsPO> list = dataTaxAddRowRepository.findTaxrowByInvoiceuuid(datamonth, datayear, model.getTabuuid());
                if (list != null && list.size() > 0) {
                    JSONArray invoicerow = new JSONArray();
                    for (DataTaxaddrowsPO row : list) {
                        JSONObject rowinfo = new JSONObject();
                        rowinfo.put("rownum", row.getRowno());
                        List<DataArearowPO> rowarea = dataAreaRowRepository.findAreaByImagetoinvuuid(datayear, datamonth, row.getTabuuid());
                        if (rowarea != null && rowarea.size() > 0) {
                            JSONArray rowareas = new JSONArray();
                            for (DataArearowPO jsonrow : rowarea) {
                                JSONObject rowar = new JSONObject();
                                rowar.put("name", Convert.toReadStr(jsonrow.getAreaname()));
                                rowar.put("vkey", jsonrow.getAreakey());
                                rowar.put("updatestate", "0");
                                rowar.put("left", jsonrow.getImgleft());
                                rowar.put("top", jsonrow.getImgtop());
                                rowar.put("right", jsonrow.getImgright());
                                rowar.put("bottom", jsonrow.getImgbottom());
                                rowar.put("result", Convert.toReadStr(jsonrow.getInputvalue()));

                                rowareas.add(rowar);
                            }
                            rowinfo.put("areas", rowareas);
                        } else {
                            rowinfo.put("areas", new JSONArray());
                        }
                        invoicerow.add(rowinfo);
                    }
                    invoice.put("items", invoicerow);
                } else {
                    invoice.put("items", new JSONArray());
                }
            }
        } else {
            if("08".equals(gxinvoice.getInvoicetags())){

            }
        }

        /**
         * 获取识别点
         */
        if(!"".equals(imagetoinvoiceuuid) ){
            List<DataAreaPO> areas = dataAreaRepository.findAreaByImagetoinvuuid(datayear,datamonth, imagetoinvoiceuuid);
            if(areas != null && areas.size() > 0){
                JSONArray jsonareas = new JSONArray();
                for(DataAreaPO item : areas){
                    JSONObject area = new JSONObject();
                    area.put("name",Convert.toReadStr(item.getAreaname()));
                    area.put("vkey", Convert.toReadStr(item.getAreakey()));
                    area.put("result", Convert.toReadStr(item.getInputvalue()));
                    area.put("left", Convert.toReadStr(item.getImgleft()));
                    area.put("top", Convert.toReadStr(item.getImgtop()));
                    area.put("right", Convert.toReadStr(item.getImgright()));
                    area.put("bottom", Convert.toReadStr(item.getImgbottom()));
                    area.put("updatestate","0");
                    jsonareas.add(area);
                }
                invoice.put("areas",jsonareas);
            } else {
                invoice.put("areas", new JSONArray());
            }
        } else {
            invoice.put("areas", new JSONArray());
        }

        return invoice;
    }


    /**
     * 按类型标识整理业务类型
     */
    private Map<String,DataBusstypePO> getBillBuss(List<DataBusstypePO> scanbuss){
        Map<String, DataBusstypePO> re = new HashMap<String,DataBusstypePO>();
        if(scanbuss != null && scanbuss.size() > 0){
            for(DataBusstypePO item : scanbuss){
                re.put(item.getTypeflag(),item);
            }
        }

        return re;
    }

    /**
     * 表单字段的转化
     */
    private Map<String,JSONObject> getFormCols(JSONArray formcols){
        Map<String,JSONObject> re = new HashMap<>();
        if(formcols != null && formcols.size() > 0){
            for(int i=0;i<formcols.size();i++){
                JSONObject col = formcols.getJSONObject(i);
                re.put(col.getString("tabuuid"),col);
            }
        }

        return re;
    }

    /**
     * 获取票据辅助结构
     */
    private  Map<String,Object> initBussType(){
        Map<String,Object> buss = new HashMap<>();
        buss.put("tabuuid","");
        buss.put("bussname","");
        buss.put("sourcekey","");
        buss.put("barcoderule","");
        buss.put("ocrtype","");
        buss.put("formtypeuuid","");
        buss.put("smallbuss","");
        buss.put("musttype","");
        buss.put("mustscan","");
        buss.put("sendscan","");
        buss.put("status","");
        buss.put("remark","");
        buss.put("typeflag","");

        return buss;
    }
}
