/*
 * Registers a new document for a barcode, but only when the tools client reports that the barcode
 * is not yet known. It first asks the client about the barcode. If that query fails, it throws; if
 * the barcode already exists, it writes nothing. Otherwise it inserts a row into the form's table
 * with fixed starting statuses and hands the same statement to the form input service. It then
 * sends a barcode record and a start-of-flow history entry to the client's saveNewBill. Success
 * returns an empty BizOutput, and any failure reported by the client becomes a BussException.
 */
package com.nornenix.wfw.frame.service.synfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.FormInputService;
import com.nornenix.wfw.frame.siitannotation.synfile.ISynFileServer;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultSynFileService implements ISynFileServer {
    private static final Logger logger = LoggerFactory.getLogger(DefaultSynFileService.class);

    @Autowired
    private SiitToolsClient siitToolsClient;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private FormInputService formInputService;

    @Override
    public BizOutput saveBussInfo(JSONObject forminfo, JSONObject param) throws Exception {
        // biz only gets error fields just before a throw, so on every path that returns it is
        // still the empty object created here.
        BizOutput biz = new BizOutput();
        String barcode = Convert.toReadStr(param.getString("barcode"));
        //查询关联一下条码，看下存不存在
        BizOutput barinfo = siitToolsClient.queryBarcode(barcode);
        // A false status goes to the error branch at the end. A true status with non-null data
        // means the barcode is already registered, and the method returns without writing
        // anything.
        if (barinfo.isStatus()){
            if (barinfo.getData()==null){

                //不存在，开始组sql 动态生成了
                StringBuffer cols = new StringBuffer("TABUUID,BARCODE,CREATEDATE,DATAYEAR,DATAMONTH,SCANSTATUS,FLOWSTATUS,SMALLBUSS,SOURCESYS,BRANCHCODE,OPERATORUSER,VERSIONUUID,FORMTYPEUUID,BILLCODE,BUSSTYPE,PHYSICALSTATUS,UPLOADFILE,SIGNFORSTATUS");
                StringBuffer  colsval = new StringBuffer(":TABUUID,:BARCODE,:CREATEDATE,:DATAYEAR,:DATAMONTH,'1','1',:SMALLBUSS,:SOURCESYS,:BRANCHCODE,'0','0',:FORMTYPEUUID,:BILLCODE,:BUSSTYPE,'0','0','0'");
                // Only the table name from forminfo is placed into the statement text. Every other
                // value is bound by name, so each :NAME placeholder needs a key of the same name
                // in sqlpar.
                String sql = "insert into "+forminfo.get("tablename")+" ("+cols.toString()+") values ("+colsval.toString()+")";
                //看下数据源  为了按照缺少的 来填充
                    String datasource = Convert.toReadStr(param.getString("datasource"));
                    //填充过程
                    Map<String,Object> sqlpar = new HashMap<String,Object>();
                    //直接主键的东西
                    sqlpar.put("TABUUID", Convert.getUUID());
                    //填barcode
                    sqlpar.put("BARCODE",Convert.toReadStr(param.getString("barcode")));
                    //创建日期 和 数据年月
                    Date currdate = new Date();
                    sqlpar.put("CREATEDATE",currdate);
                    sqlpar.put("DATAYEAR", Convert.formatDate(currdate,"yyyy"));
                    // Both values come from the same currdate. DATAYEAR is yyyy and DATAMONTH is
                    // yyyyMM, so a March date gives DATAMONTH as DATAYEAR followed by "03".
                    sqlpar.put("DATAMONTH", Convert.formatDate(currdate,"yyyyMM"));
                    //业务代码 和 分公司代码，如果分公司代码没有就是0
                    String busscode = "".equals(Convert.toReadJSONStr(param.getString("busscode")))?datasource: Convert.toReadJSONStr(param.getString("busscode"));
                    String branchcode = "".equals(Convert.toReadJSONStr(param.getString("branchcode")))?"0": Convert.toReadJSONStr(param.getString("branchcode"));
                    sqlpar.put("BRANCHCODE",branchcode);
                    sqlpar.put("SMALLBUSS",busscode);

                    sqlpar.put("SOURCESYS",datasource);
                    //formtypeuuid
                    sqlpar.put("FORMTYPEUUID", Convert.toReadStr(forminfo.getString("tabuuid")));
                    //单据号直接用条码
                    sqlpar.put("BILLCODE",Convert.toReadStr(param.getString("barcode")));
                    //业务类型
                    sqlpar.put("BUSSTYPE",busscode);
                    //执行
                    baseNativeSqlRepository.executeSql(sql,sqlpar);
                    // This runs after the insert and receives the identical statement text and
                    // parameter map.
                    formInputService.saveOrUpdateBussDataToArct(sql,sqlpar);
                    /**
                     * 条码的东西
                     */
                    PublicBarcodeDTO bardto = new PublicBarcodeDTO();
                    // The barcode, year and month are read back from sqlpar, so the barcode record
                    // carries the values that were inserted.
                    bardto.setBarcode(Convert.toReadStr(sqlpar.get("BARCODE")));
                    bardto.setDatayear(Convert.toReadStr(sqlpar.get("DATAYEAR")));
                    bardto.setDatamonth(Convert.toReadStr(sqlpar.get("DATAMONTH")));
                    bardto.setFormtypeuuid(Convert.toReadStr(forminfo.getString("tabuuid")));
                    bardto.setModulename(forminfo.getString("module"));
                    /**
                     * historyflow的东西
                     */
                    PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                    history.setBarcode(Convert.toReadStr(sqlpar.get("BARCODE")));
                    history.setCompanycode("0");
                    // This is a second new Date taken after the insert, so it can be slightly
                    // later than CREATEDATE.
                    history.setCreatetime(new Date());
                    history.setDatamonth(Convert.toReadStr(sqlpar.get("DATAMONTH")));
                    history.setDatayear(Convert.toReadStr(sqlpar.get("DATAYEAR")));
                    history.setFormtypeuuid(bardto.getFormtypeuuid());
                    history.setModulename(bardto.getModulename());
                    //节点和节点名称按照开始流程
                    history.setNodecode(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodecode());
                    history.setNodename(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodename());
                    //操作人按照参数给上，没有就直接为空
                    history.setOperatoruser(Convert.toReadStr((param.containsKey("operatoruser")?param.getString("operatoruser"):"")));
                    history.setOperatorname(Convert.toReadStr((param.containsKey("operatorname")?param.getString("operatorname"):"")));
                    history.setRemark("DEFAULT_SYNFILE");
                    history.setTabuuid(Convert.getUUID());
                    /**
                     * 开始保存publicbarcode  和  historyflow
                     */
                    JSONObject p = new JSONObject();
                    // The payload has the shape {"publicbarcodes":[barcode],
                    // "historys":[history]}. Each DTO passes through a fastjson
                    // serialize-then-parse round trip, so only the properties fastjson serializes
                    // are sent.
                    JSONArray m = new JSONArray();
                    m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
                    p.put("publicbarcodes",m);
                    JSONArray z = new JSONArray();
                    z.add(JSONObject.parseObject(JSON.toJSONString(history)));
                    p.put("historys",z);
                    //调用壳子的方法保存新单据
                    BizOutput list = siitToolsClient.saveNewBill(p);
                    // By the time this check runs, the insert above has already been executed. A
                    // failure copies the client's code and message into biz before throwing.
                    if (!list.isStatus()){
                        biz.setErrorMessage(list.getErrorMessage());
                        biz.setErrorCode(list.getErrorCode());
                        throw new BussException(biz);
                    }
            }
        } else {
            biz.setErrorMessage(barinfo.getErrorMessage());
            biz.setErrorCode(barinfo.getErrorCode());
            throw new BussException(biz);
        }
        return biz;
    }
}
