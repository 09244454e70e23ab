package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataWaitRelationRepository;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataWaitRelationPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private SiitToolsClient siitToolsClient;

    @Autowired
    private SiitScanClient siitScanClient;

    @Autowired
    private DataWaitRelationRepository dataWaitRelationRepository;

    /**
     * 保存业务数据
     */
    public BizOutput saveBussInfo(final JSONObject param, final String barcode) throws Exception {
        BizOutput biz = new BizOutput();
        JSONObject allcols = param.getJSONObject("contrasttable");
        JSONObject forminfo = param.getJSONObject("forminfo");
        JSONArray formcols = forminfo.getJSONArray("tablecolumn");
        JSONObject paramval = param.getJSONObject("params");
        JSONObject branchinfo = param.getJSONObject("branchinfo");
        String datayear = "";
        String datamonth = "";
        for (int i = 0; i < formcols.size(); i++) {
            JSONObject col = formcols.getJSONObject(i);
            if ("1".equals(col.getString("ispartition"))) {
                String jsonkey = allcols.containsKey(col.getString("tabuuid")) ? allcols.getString(col.getString("tabuuid")) : "";
                String value = Convert.toReadStr(paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "");
                if (!"".equals(value)) {
                    datayear = getDateYear(value);
                    datamonth = getDateYearMonth(value);
                    break;
                }
            }
        }
        if ("".equals(datamonth)) {
            biz.setErrorCode("FRAME_00026");
            return biz;
        }
        StringBuffer sqlcols = new StringBuffer();
        StringBuffer sqlparmaname = new StringBuffer();
        Map<String, Object> sqlparam = new HashMap<>();
        for (int i = 0; i < formcols.size(); i++) {
            JSONObject col = formcols.getJSONObject(i);
            String colname = col.getString("columnname");
            String isNull = col.getString("isNull");
            String tabuuid = Convert.toReadStr(col.getString("tabuuid"));
            String jsonkey = "";
            if (allcols.containsKey(tabuuid)) {
                jsonkey = allcols.getString(tabuuid);
            }
            String val = "";
            if (!"".equals(Convert.toReadStr(jsonkey))) {
                if (jsonkey.startsWith("##")) {
                    val = jsonkey;
                } else {
                    val = paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "";
                }
            }
            System.out.println("json-key：[" + jsonkey + "][" + val + "]");
            String datatype = col.getString("datatype");
            String defaultval = col.getString("defaultval");
            Object objval = getSaveValue(datatype, val, defaultval);
            //如是 DATAYEAR 字段 需要添加
            if ("DATAYEAR".equals(colname)) {
                if ("".equals(Convert.toReadStr(objval))) {
                    objval = datayear;
                }
            } else if ("DATAMONTH".equals(colname)) {
                if ("".equals(Convert.toReadStr(objval))) {
                    objval = datamonth;
                }
            } else if ("SOURCESYS".equals(colname)) {
                if (objval == null || "".equals(objval.toString().trim())) {
                    objval = param.getJSONObject("safety").getString("clientcode");
                }
            } else if ("FORMTYPEUUID".equals(colname)) {
                objval = forminfo.getString("tabuuid");
            } else if ("BILLDATE".equals(colname)) {
                if (!"".equals(objval)) {
                    if (objval.toString().length() > 10) {
                        objval = objval.toString().substring(0, 10);
                    }
                }
            } else if ("BRANCHNAME".equals(colname)) {
                if (branchinfo != null && branchinfo.containsKey("branchname")) {
                    objval = Convert.toReadStr(branchinfo.getString("branchname"));
                }
            }
            if (objval != null) {
                sqlcols.append("," + colname);
                sqlparmaname.append(",:" + colname);
                sqlparam.put(colname, objval);
            }
            if ("1".equals(isNull) && "".equals(Convert.toReadStr(objval))) {
                biz.setErrorCode("FRAME_STARTFLOW_00001", colname + "__" + jsonkey);
            }
        }
        if ("".equals(Convert.toReadStr(sqlparam.get("BRANCHCODE"))) ||
                "0".equals(Convert.toReadStr(sqlparam.get("BRANCHCODE")))) {//是否没有公司编码  总之 不能没有公司
            biz.setErrorCode("FRAME_STARTFLOW_00002", Convert.toReadStr(sqlparam.get("BARCODE")));
            return biz;
        }
        String exesql = "insert into " + forminfo.getString("tablename") + " (" + sqlcols.toString().substring(1) + ")  values (" + sqlparmaname.toString().substring(1) + ")";
        logger.info("执行SQL为：[" + exesql + "]" + JSON.toJSONString(sqlparam));
        int count = baseNativeSqlRepository.executeSql(exesql, sqlparam);
        if (count > 0) {
            //拼写 子表数据
            if (forminfo.containsKey("childlist")) {
                JSONArray childtables = forminfo.getJSONArray("childlist");
                JSONObject configchild = allcols.containsKey("childforms") ? allcols.getJSONObject("childforms") : null;
                if (configchild != null && childtables != null && childtables.size() > 0) {
                    for (int i = 0; i < childtables.size(); i++) {
                        JSONObject childtable = childtables.getJSONObject(i);
                        String tablename = Convert.toReadStr(childtable.getString("tablename"));
                        String tabuuid = Convert.toReadStr(childtable.getString("tabuuid"));
                        if (configchild.containsKey(tabuuid)) {//这个子表在 是否配置有对应关系
                            JSONObject chilcolsconfig = configchild.getJSONObject(tabuuid);
                            String childlinkjsonkey = chilcolsconfig.getString("childlistjsonkey");//获取子表 访问json的key
                            JSONArray childparams = paramval.containsKey(childlinkjsonkey) ? paramval.getJSONArray(childlinkjsonkey) : new JSONArray();
                            if (childparams == null || childparams.size() == 0) {
                                continue;
                            }
                            for (int n = 0; n < childparams.size(); n++) {
                                JSONObject inputparam = childparams.getJSONObject(n);
                                StringBuffer childcolssql = new StringBuffer();
                                StringBuffer childvalssql = new StringBuffer();
                                Map<String, Object> childsqlparam = new HashMap<>();
                                JSONArray childcols = childtable.getJSONArray("childcols");//获取子表所有 字段
                                for (int m = 0; m < childcols.size(); m++) {
                                    JSONObject col = childcols.getJSONObject(m);
                                    String coluuid = col.getString("tabuuid");
                                    String childcolname = col.getString("columnname");
                                    String jsonkey = chilcolsconfig.containsKey(coluuid) ? chilcolsconfig.getString(coluuid) : "";//获取jsonkey
                                    Object value = "";
                                    if ("TABUUID".equals(childcolname)) {
                                        value = Convert.getUUID();
                                    } else if ("PRIMARYUUID".equals(childcolname)) {
                                        value = Convert.toReadStr(sqlparam.get("TABUUID"));
                                    } else if ("DATAYEAR".equals(childcolname)) {
                                        value = datayear;
                                    } else if ("DATAMONTH".equals(childcolname)) {
                                        value = datamonth;
                                    } else if (!"".equals(jsonkey)) {
                                        String datatype = col.getString("datatype");
                                        String key = Convert.toReadStr(inputparam.containsKey(jsonkey) ? inputparam.getString(jsonkey) : "");
                                        if (key.startsWith("##")) {
                                            key = jsonkey;
                                        }
                                        value = getSaveValue(datatype, Convert.toReadStr(key), "");
                                    }
                                    if (!"".equals(Convert.toReadStr(value))) {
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
                    //增加 待联动协议 待联动数据 待扫描 协议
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
                    JSONArray imageids = paramval.getJSONArray("imageids");
                    if (imageids != null && imageids.size() > 0) {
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
            }
            //第一步、组装 公共条码数据----------------------->1
            PublicBarcodeDTO bardto = new PublicBarcodeDTO();
            bardto.setBarcode(barcode);
            bardto.setDatayear(datayear);
            bardto.setDatamonth(datamonth);
            bardto.setFormtypeuuid(forminfo.getString("tabuuid"));
            bardto.setModulename(forminfo.getString("module"));
            //第二步、组装历史数据-------------------------->2
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(barcode);
            history.setCompanycode(Convert.toReadStr(sqlparam.get("BRANCHCODE")));
            history.setCreatetime(new Date());
            history.setDatamonth(datamonth);
            history.setDatayear(datayear);
            history.setFormtypeuuid(bardto.getFormtypeuuid());
            history.setModulename(bardto.getModulename());
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodename());
            history.setOperatoruser(Convert.toReadStr(paramval.containsKey("operatoruser") ? paramval.getString("operatoruser") : ""));
            history.setOperatorname(Convert.toReadStr(paramval.containsKey("operatorname") ? paramval.getString("operatorname") : ""));
            history.setRemark(Convert.toReadStr(paramval.containsKey("remark") ? paramval.getString("remark") : ""));
            if ("1".equals(paramval.getString("signforoptype"))) {//是代理签收 进行 操作教育和备注信息的修改
                history.setOperatoruser(Convert.toReadStr(paramval.containsKey("signforusername") ? paramval.getString("signforusername") : ""));
                history.setOperatorname(Convert.toReadStr(paramval.containsKey("signforuserstaff") ? paramval.getString("signforuserstaff") : ""));
                String remark = Convert.toReadStr(paramval.getString("signforremark"));
                if ("".equals(remark)) {
                    remark = Convert.toReadStr(paramval.containsKey("remark") ? paramval.getString("remark") : "");
                }
                history.setRemark(remark);
            }
            history.setTabuuid(Convert.getUUID());
            //第三步、开始保存公共数据---------------------->3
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
                throw new BussException(biz);
            }
            logger.info("生成sql-------------:" + sqlparam);
            String sendwebscan = forminfo.getString("sendwebscan");
            if ("1".equals(sendwebscan)) {//是否发送到网络扫描任务 ---------》进入影像平台
                ScanTaskDTO sm = new ScanTaskDTO();
                sm.setBarcode(barcode);
                sm.setDatamonth(datamonth);
                sm.setDatayear(datayear);
                sm.setBranchcode(Convert.toReadStr(sqlparam.get("BRANCHCODE")));
                sm.setBranchuuid(Convert.toReadStr(branchinfo.get("tabuuid")));
                sm.setFormcode(forminfo.getString("typecode"));
                sm.setFormuuid(forminfo.getString("tabuuid"));
                sm.setModulename(forminfo.getString("module"));
                sm.setScantype("0");
                sm.setTasktype("1");
                sm.setUseraccount(Convert.toReadStr(sqlparam.get("OPERATORUSER")));
                if (!"".equals(Convert.toReadStr(sqlparam.get("SCANTYPE")))) {
                    sm.setScancode(Convert.toReadStr(sqlparam.get("SCANTYPE")));
                }
                BizOutput taskbiz = siitScanClient.saveTask(sm);
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                }
            }
        } else {
            biz.setErrorCode("FRAME_LINKBILLS_00003");
        }
        return biz;
    }

}
