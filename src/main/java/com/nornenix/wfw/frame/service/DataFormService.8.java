package com.nornenix.wfw.frame.service;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.ChildViewParamDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.po.DataAllTaxaddPO;
import com.nornenix.wfw.frame.po.DataArearowPO;
import com.nornenix.wfw.frame.po.DataTaxaddPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.PageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    private DataTaxaddPO createAddInvoice(String datayear, String datamonth, JSONObject invoice, LoginVo user, String branchcode, String barcode, String type) throws Exception {
        JSONObject areas = invoice.getJSONObject("areas");
        DataTaxaddPO model = new DataTaxaddPO();
        model.setTabuuid(UUID.randomUUID().toString());
        model.setDatayear(datayear);
        model.setDatamonth(datamonth);
        model.setInvoicecode(getAreaVal("1", areas));
        model.setInvoicenum(getAreaVal("2", areas));
        model.setInvoicedate(getAreaVal("3", areas));
        model.setCheckcode(getAreaVal("19", areas));
        model.setMachinecode(getAreaVal("0", areas));
        model.setGfmc(getAreaVal("4", areas));
        model.setGfsbh(getAreaVal("5", areas));
        model.setGfdzdh(getAreaVal("23", areas));
        model.setGfkhh(getAreaVal("24", areas));
        model.setXfmc(getAreaVal("22", areas));
        model.setXfsbh(getAreaVal("10", areas));
        model.setXfdzdh(getAreaVal("26", areas));
        model.setXfkhh(getAreaVal("27", areas));
        model.setRemark("");
        model.setAmount(getAreaVal("7", areas));
        model.setTax(getAreaVal("8", areas));
        model.setTotalamount(getAreaVal("9", areas));
        model.setCheckstatus("1");
        model.setCheckmsg("");
        model.setOperatoruser(user.getUsername());
        model.setBranchcode(branchcode);
        model.setInvoicedateyear(getDateYear(model.getInvoicedate()));
        model.setBarcode(barcode);
        model.setImgleft(Convert.toReadStr(invoice.getString("left")));
        model.setImgtop(Convert.toReadStr(invoice.getString("top")));
        model.setImgright(Convert.toReadStr(invoice.getString("right")));
        model.setImgbottom(Convert.toReadStr(invoice.getString("bottom")));
        model.setForm(Convert.toReadStr(invoice.getString("form")));
        // type 53 forms keep these values in their own areas
        if ("53".equals(type)) {
            model.setInvoicecode(getAreaVal("530", areas));
            model.setInvoicenum(getAreaVal("531", areas));
            model.setInvoicedate(getAreaVal("534", areas));
            model.setAmount(getAreaVal("535", areas));
        }
        String mtype = type;
        if ("1".equals(type)){
            mtype = "01";
        } else if ("2".equals(type)) {
            mtype = "04";
        }
        model.setInvoicetype(mtype);
        if (invoice.containsKey("res")) {
            JSONObject checkres = invoice.getJSONObject("res");
            if (checkres.containsKey("data") && !"".equals(Convert.toReadStr(checkres.getString("data")))) {
                JSONObject checkdata = checkres.getJSONObject("data");
                if (checkdata != null && checkdata.size() > 0) {
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fpdm")))) {
                        model.setInvoicecode(Convert.toReadStr(checkdata.getString("fpdm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fphm")))) {
                        model.setInvoicenum(Convert.toReadStr(checkdata.getString("fphm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fplx")))) {
                        String invoicetype = Convert.toReadStr(checkdata.getString("fplx"));
                        if ("1".equals(invoicetype)){
                            invoicetype = "01";
                        } else if ("2".equals(invoicetype)) {
                            invoicetype = "04";
                        }
                        model.setInvoicetype(invoicetype);
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("kprq")))) {
                        model.setInvoicedate(Convert.toReadStr(checkdata.getString("kprq")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jym")))) {
                        model.setCheckcode(Convert.toReadStr(checkdata.getString("jym")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jqbm")))) {
                        model.setMachinecode(Convert.toReadStr(checkdata.getString("jqbm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfmc")))) {
                        model.setGfmc(Convert.toReadStr(checkdata.getString("gfmc")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfsh")))) {
                        model.setGfsbh(Convert.toReadStr(checkdata.getString("gfsh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfdzdh")))) {
                        model.setGfdzdh(Convert.toReadStr(checkdata.getString("gfdzdh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfyhzh")))) {
                        model.setGfkhh(Convert.toReadStr(checkdata.getString("gfyhzh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfsh")))) {
                        model.setXfsbh(Convert.toReadStr(checkdata.getString("xfsh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfmc")))) {
                        model.setXfmc(Convert.toReadStr(checkdata.getString("xfmc")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfdzdh")))) {
                        model.setXfdzdh(Convert.toReadStr(checkdata.getString("xfdzdh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfyhzh")))) {
                        model.setXfkhh(Convert.toReadStr(checkdata.getString("xfyhzh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("bz")))) {
                        model.setRemark(Convert.toReadStr(checkdata.getString("bz")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("se")))) {
                        model.setTax(Convert.toReadStr(checkdata.getString("se")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("je")))) {
                        model.setAmount(Convert.toReadStr(checkdata.getString("je")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jshj")))) {
                        model.setTotalamount(Convert.toReadStr(checkdata.getString("jshj")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("zfbz")))) {
                        String zf = Convert.toReadStr(checkdata.getString("zfbz"));
                        if ("Y".equals(zf))
                            model.setCheckmsg("作废");
                    }
                    model.setCheckstatus("2");
                    if (!"".equals(Convert.toReadStr(model.getInvoicedate()))) {
                        model.setInvoicedateyear(Convert.toReadStr(model.getInvoicedate()).substring(0, 4));
                    }
                    model.setSavetoken(Convert.toReadStr(checkdata.getString("savetoken")));
                }
            } else {
                model.setCheckstatus("3");
                model.setCheckcode(Convert.toReadStr(checkres.getString("errorCode")));
                model.setCheckmsg(Convert.toReadStr(checkres.getString("errorMessage")));
            }
        }
        return model;
    }

    private String getAreaVal(String key, JSONObject invoicearea) throws Exception {
        String value = "";
        if (invoicearea != null && invoicearea.size() > 0) {
            JSONObject model = invoicearea.containsKey(key) ? invoicearea.getJSONObject(key) : new JSONObject();
            if (model != null)
                value = Convert.toReadStr(model.containsKey("result") ? model.getString("result") : "");
        }
        return value;
    }

    private String getAreaRowVal(String key, Map<String, DataArearowPO> invoicearea) throws Exception {
        String value = "";
        if (invoicearea != null && invoicearea.size() > 0) {
            DataArearowPO model = invoicearea.get(key);
            if (model != null)
                value = Convert.toReadStr(model.getInputvalue());
        }
        return value;
    }

    private String getDateYear(String invoicedate) {
        String year = "";
        if (!"".equals(Convert.toReadStr(invoicedate)) && Convert.toReadStr(invoicedate).length() >= 4) {
            year = invoicedate.substring(0, 4);
        }
        return year;
    }

    private String getDateYearMonth(String invoicedate) {
        String year = "";
        if (!"".equals(Convert.toReadStr(invoicedate)) && Convert.toReadStr(invoicedate).length() >= 7) {
            year = invoicedate.substring(0, 7).replaceAll("-","");
        }
        return year;
    }

    private String getYear(boolean currentYear) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        if (currentYear) {
            return sdf.format(new Date());
        }
        int year = Integer.parseInt(sdf.format(new Date()));
        return (year - 1) + "";
    }

    private DataAllTaxaddPO getInvoice(DataTaxaddPO model) {
        DataAllTaxaddPO remodel = new DataAllTaxaddPO();
        remodel.setAmount(model.getAmount());
        remodel.setBarcode(model.getBarcode());
        remodel.setBranchcode(model.getBranchcode());
        remodel.setCheckcode(model.getCheckcode());
        remodel.setCheckmsg(model.getCheckmsg());
        remodel.setCheckstatus(model.getCheckstatus());
        remodel.setDatamonth(model.getDatamonth());
        remodel.setDatayear(model.getDatayear());
        remodel.setForm(model.getForm());
        remodel.setGfdzdh(model.getGfdzdh());
        remodel.setGfkhh(model.getGfkhh());
        remodel.setGfmc(model.getGfmc());
        remodel.setGfsbh(model.getGfsbh());
        remodel.setInvoicecode(model.getInvoicecode());
        remodel.setInvoicedate(model.getInvoicedate());
        remodel.setInvoicenum(model.getInvoicenum());
        remodel.setMachinecode(model.getMachinecode());
        remodel.setOperatoruser(model.getOperatoruser());
        remodel.setRemark(model.getRemark());
        remodel.setTabuuid(model.getTabuuid());
        remodel.setTax(model.getTax());
        remodel.setTotalamount(model.getTotalamount());
        remodel.setXfdzdh(model.getXfdzdh());
        remodel.setXfkhh(model.getXfkhh());
        remodel.setXfmc(model.getXfmc());
        remodel.setXfsbh(model.getXfsbh());
        return remodel;
    }

    public PageView findByPage(PageView<ChildViewParamDTO> page, JSONArray viewshowcols, Map<String, JSONObject> cols, JSONObject childform, String parentuuid, Map<String, Object> barinfo) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        for (int i = 0; i < viewshowcols.size(); i++) {
            JSONObject item = viewshowcols.getJSONObject(i);
            String coluuid = item.getString("coluuid");
            JSONObject colconfig = cols.get(coluuid);
            if (colconfig != null) {
                sqlcols.append("," + colconfig.getString("columnname"));
            }
        }
        String sql = ""; String sqlcount = "";
        sql = "select " + sqlcols.toString().substring(1) + " from " + childform.getString("tablename") + " where datamonth=:datamonth and datayear=:datayear and PRIMARYUUID = :parentuuid ";
        sqlcount = "select count(*) from " + childform.getString("tablename") + " where datamonth=:datamonth and datayear=:datayear and PRIMARYUUID = :parentuuid ";
        Map<String, Object> queryp = new HashMap<>();
        queryp.put("parentuuid", parentuuid);
        queryp.put("datamonth", Convert.toReadStr(barinfo.get("datamonth")));
        queryp.put("datayear", Convert.toReadStr(barinfo.get("datayear")));
        PageView pageView = null;
        pageView = baseNativeSqlRepository.getMapPageBySql(sql, sqlcount, queryp, page.getCurrPage(), page.getPageSize());
        page.setItems(pageView.getItems());
        page.setTotalPage(pageView.getTotalPage());
        page.setTotalNum(pageView.getTotalNum());
        return page;
    }

    public Map<String, Object> findBussData(JSONObject forminfo, JSONObject barinfo) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        JSONArray tablecolumn = forminfo.getJSONArray("tablecolumn");
        for (int i = 0; i < tablecolumn.size(); i++) {
            JSONObject item = tablecolumn.getJSONObject(i);
            sqlcols.append("," + item.getString("columnname"));
        }
        String sql = "select " + sqlcols.toString().substring(1) + " from " + forminfo.getString("tablename");
        if ("2".equals(forminfo.getString("partitionModel"))) {
            sql = sql + " where datamonth=:datamonth and datayear=:datayear ";
        } else {
            sql = sql + " where datayear=:datayear and datamonth=:datamonth";
        }
        sql = sql + " and barcode = :barcode";
        Map<String, Object> par = new HashMap<>();
        par.put("datayear", barinfo.getString("datayear"));
        par.put("datamonth", barinfo.getString("datamonth"));
        par.put("barcode", barinfo.getString("barcode"));
        List<Map<String, Object>> list = null;
        // called through the proxy so the @DataSource switch on querySqlMapToArct applies
        list = getProxy().querySqlMapToArct(sql, par);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @DataSource("siitarct")
    public List<Map<String, Object>> querySqlMapToArct(String sql, Map<String, Object> par) throws Exception {
        return baseNativeSqlRepository.querySqlMap(sql, par);
    }

    public List<Map<String, Object>> findChildBussData(JSONObject forminfo, JSONObject mainforminfo, JSONObject maindata) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        JSONArray tablecolumn = forminfo.getJSONArray("childcols");
        for (int i = 0; i < tablecolumn.size(); i++) {
            JSONObject item = tablecolumn.getJSONObject(i);
            sqlcols.append("," + item.getString("columnname"));
        }
        String sql = "select " + sqlcols.toString().substring(1) + " from " + forminfo.getString("tablename");
        if ("2".equals(mainforminfo.getString("partitionModel"))) {
            sql = sql + " where datamonth=:datamonth and datayear=:datayear ";
        } else {
            sql = sql + " where datayear=:datayear and datamonth=:datamonth";
        }
        sql = sql + " and PRIMARYUUID = :primaryuuid";
        Map<String, Object> par = new HashMap<>();
        par.put("datayear", maindata.getString("DATAYEAR"));
        par.put("datamonth", maindata.getString("DATAMONTH"));
        par.put("primaryuuid", maindata.getString("TABUUID"));
        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlMap(sql, par);
        if (list != null && list.size() > 0)
            return list;
        return null;
    }

}
