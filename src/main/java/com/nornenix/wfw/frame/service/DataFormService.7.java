package com.nornenix.wfw.frame.service;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataAllTaxAddRepository;
import com.nornenix.wfw.frame.dao.DataAreaRowRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageToInvoiceRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRowRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataAllTaxaddPO;
import com.nornenix.wfw.frame.po.DataArearowPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImagetoinvoicePO;
import com.nornenix.wfw.frame.po.DataTaxaddPO;
import com.nornenix.wfw.frame.po.DataTaxaddrowsPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    @Autowired
    private DataVersionRepository dataVersionRepository;

    @Autowired
    private DataImageRepository dataImageRepository;

    @Autowired
    private DataAllTaxAddRepository dataAllTaxAddRepository;

    @Autowired
    private DataImageToInvoiceRepository rataImageToInvoiceRepository;

    @Autowired
    private DataTaxAddRepository dataTaxAddRepository;

    @Autowired
    private DataTaxAddRowRepository dataTaxAddRowRepository;

    @Autowired
    private DataAreaRowRepository dataAreaRowRepository;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    private void saveNCCInvoice(JSONArray invoices, DataVersionPO version, DataImagePO image,
            List<PublicHistoryflowDTO> listhistory, LoginVo user, List<PublicBarcodeDTO> listbarcode,
            Map<String, Object> forminfo) throws Exception {
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; i < invoices.size(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                if (invoice.containsKey("oldinvoiceid") && !"".equals(invoice.getString("oldinvoiceid"))) {
                    continue;
                }
                if (!invoice.containsKey("areas")) {
                    continue;
                }
                String type = Convert.toReadStr(invoice.getString("type"));
                if ("01".equals(type)) {
                } else if ("04".equals(type)) {

                } else if ("10".equals(type)) {
                } else if ("1".equals(type)) {
                } else if ("2".equals(type)) {
                } else if ("3".equals(type)) {
                } else {
                    continue;
                }

                DataTaxaddPO model = createAddInvoice(version.getDatayear(), version.getDatamonth(),
                        invoice, user, "", "", type);
                String invoicebarcode = "YYINVOICE" + model.getInvoicecode() + model.getInvoicenum();

                String sql = "select * from IC_YYINVOICE where barcode = :barcode";
                Map<String, Object> par = new HashMap<String, Object>();
                par.put("barcode", invoicebarcode);
                List list = baseNativeSqlRepository.querySqlList(sql, par);
                // invoice already collected under this barcode
                if (list != null && list.size() > 0) {
                    continue;
                }

                String insertsql =
                        "insert into ic_yyinvoice\n"
                                + "  (scanuser, signforstatus, scantime, scanorder, imagecount, hbdbillcode, invoicecode, invoiceno, checkcode, totalamount, totalvalue, totaltax, customername, invoicedate, taxpayercode, buyercode, taxpayername, checkstatus, errormsg, invoicestatus, accountingamount, accountax, voucherno, accountdate, accountperson, isforce, mscantype, scanbatch, compliance, tabuuid, barcode, billcode, datayear, datamonth, createdate, scanstatus, flowstatus, smallbuss, busstype, remark, sourcesys, branchcode, branchname, operatoruser, versionuuid, formtypeuuid, physicalstatus, uploadfile, operatorname,INVOICESOURCE)"
                                + "values " + " (:scanuser, :signforstatus, :scantime, :scanorder, :imagecount, :hbdbillcode, :invoicecode, :invoiceno, :checkcode, :totalamount, :totalvalue, :totaltax, :customername, :invoicedate, :taxpayercode, :buyercode, :taxpayername, :checkstatus, :errormsg, :invoicestatus, :accountingamount, :accountax, :voucherno, :accountdate, :accountperson, :isforce, :mscantype, :scanbatch, :compliance, :tabuuid, :barcode, :billcode, :datayear, :datamonth, :createdate, :scanstatus, :flowstatus, :smallbuss, :busstype, :remark, :sourcesys, :branchcode, :branchname, :operatoruser, :versionuuid, :formtypeuuid, :physicalstatus, :uploadfile, :operatorname,:INVOICESOURCE)";

                par.put("scanuser", user.getUsername());
                par.put("signforstatus", "0");
                par.put("scantime", new Date());
                par.put("scanorder", Long.toString(new Date().getTime()));
                par.put("imagecount", "1");
                par.put("hbdbillcode", "0");
                par.put("invoicecode", Convert.toReadStr(model.getInvoicecode()));
                par.put("invoiceno", Convert.toReadStr(model.getInvoicenum()));
                par.put("checkcode", Convert.toReadStr(model.getCheckcode()));
                par.put("totalamount", Convert.toDouble(model.getTotalamount()));
                par.put("totalvalue", Convert.toDouble(model.getAmount()));
                par.put("totaltax", Convert.toDouble(model.getTax()));
                par.put("customername", Convert.toReadStr(model.getGfmc()));
                par.put("invoicedate",
                        Convert.parseDate(Convert.toReadStr(model.getInvoicedate()), "yyyy-MM-dd"));
                par.put("taxpayercode", Convert.toReadStr(model.getXfsbh()));
                par.put("buyercode", Convert.toReadStr(model.getGfsbh()));
                par.put("taxpayername", Convert.toReadStr(model.getXfmc()));
                String checkstatus = Convert.toReadStr(model.getCheckstatus());
                if ("0".equals(checkstatus) || "1".equals(checkstatus)) {
                    checkstatus = "0";
                } else if ("2".equals(checkstatus)) {
                    checkstatus = "1";
                } else if ("3".equals(checkstatus)) {
                    checkstatus = "2";
                }
                par.put("checkstatus", checkstatus);
                par.put("errormsg", Convert.toReadStr(model.getCheckmsg()));
                par.put("invoicestatus", "");
                par.put("accountingamount", "");
                par.put("accountax", "");
                par.put("voucherno", "");
                par.put("accountdate", "");
                par.put("accountperson", "");
                par.put("isforce", "0");
                par.put("mscantype", "1");
                par.put("scanbatch", Long.toString(new Date().getTime()));
                par.put("compliance", "0");
                par.put("tabuuid", Convert.getUUID());


                par.put("barcode", invoicebarcode);
                par.put("billcode", invoicebarcode);
                par.put("datayear", version.getDatayear());
                par.put("datamonth", version.getDatamonth());
                par.put("createdate", new Date());
                par.put("scanstatus", "2");
                par.put("flowstatus", "1");
                par.put("smallbuss", "YYFP");
                par.put("busstype", "发票");
                par.put("remark", "报销单采集发票");
                par.put("sourcesys", "NCC");
                par.put("branchcode", user.getUserBranch().getSfcode());
                par.put("branchname", user.getUserBranch().getSfname());
                par.put("operatoruser", user.getUsername());
                par.put("formtypeuuid", "94e2426455f54beaa84c94d15bffcfd2");
                par.put("physicalstatus", "0");
                par.put("uploadfile", "1");
                par.put("operatorname", user.getName());
                par.put("INVOICESOURCE", "BLWYBILLBARCODE");

                DataVersionPO newversion = version.clone();
                newversion.setTabuuid(Convert.getUUID());
                newversion.setAttacount("1");
                newversion.setFormuuid("94e2426455f54beaa84c94d15bffcfd2");
                newversion.setBussid(Convert.toReadStr(par.get("tabuuid")));
                newversion.setBarcode(invoicebarcode);
                newversion.setTaskid("");
                dataVersionRepository.save(newversion);

                DataImagePO newimage = image.clone();
                BeanUtils.copyProperties(image, newimage);
                newimage.setTabuuid(Convert.getUUID());
                newimage.setVersionuuid(newversion.getTabuuid());
                newimage.setBarcode(newversion.getBarcode());
                newimage.setImageindex(1);
                dataImageRepository.saveAndFlush(newimage);

                par.put("versionuuid", newversion.getTabuuid());

                baseNativeSqlRepository.executeSql(insertsql, par);

                PublicBarcodeDTO barinfo = new PublicBarcodeDTO();
                barinfo.setFormtypeuuid(newversion.getFormuuid());
                barinfo.setDatamonth(newversion.getDatamonth());
                barinfo.setDatayear(newversion.getDatayear());
                barinfo.setCreatetime(new Date());
                barinfo.setBarcode(newversion.getBarcode());
                barinfo.setTabuuid(Convert.getUUID());
                barinfo.setModulename(Convert.toReadStr(forminfo.get("module")));
                listbarcode.add(barinfo);

                PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                history.setBarcode(newversion.getBarcode());
                history.setCompanycode(Convert.toReadStr(user.getUserBranch().getSfcode()));
                history.setCreatetime(new Date());
                history.setDatamonth(newversion.getDatamonth());
                history.setDatayear(newversion.getDatayear());
                history.setFormtypeuuid(Convert.toReadStr(newversion.getFormuuid()));
                history.setModulename(Convert.toReadStr(barinfo.getModulename()));
                history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                history.setOperatoruser(user.getUsername());
                history.setOperatorname(user.getName());
                history.setRemark("单据采集");
                history.setTabuuid(Convert.getUUID());
                listhistory.add(history);
            }
        }
    }

    private void saveInvoice(JSONArray invoices, String barcode, String datayear, String datamonth,
                             LoginVo user, String branchcode, DataImagePO imagemodel, JSONObject syninvoice,
                             String imagename) throws Exception {
        JSONArray synallinvoice =
                syninvoice.getJSONArray("invoicelist") == null ? new JSONArray() : syninvoice
                        .getJSONArray("invoicelist");
        if (invoices != null && invoices.size() > 0) {
            List<DataAllTaxaddPO> listalladd = new ArrayList<DataAllTaxaddPO>();
            List<DataTaxaddPO> listadd = new ArrayList<DataTaxaddPO>();
            List<DataImagetoinvoicePO> imagetoinvoice = new ArrayList<DataImagetoinvoicePO>();
            List<DataTaxaddrowsPO> listrowadd = new ArrayList<DataTaxaddrowsPO>();
            List<DataArearowPO> listrowareaadd = new ArrayList<DataArearowPO>();
            String msg = "";
            for (int i = 0; i < invoices.size(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                if (invoice.containsKey("oldinvoiceid")
                        && !"".equals(invoice.getString("oldinvoiceid"))) {
                }
                if (!invoice.containsKey("areas")) {
                    continue;
                }
                String type = Convert.toReadStr(invoice.getString("type"));
                if ("01".equals(type)) {
                } else if ("04".equals(type)) {

                } else if ("10".equals(type)) {
                } else if ("1".equals(type)) {
                } else if ("2".equals(type)) {
                } else if ("3".equals(type)) {
                } else if ("11".equals(type)) {
                } else if ("08".equals(type)) {
                } else if ("25".equals(type)) {
                } else if ("26".equals(type)) {
                } else if ("27".equals(type)) {
                } else if ("53".equals(type)) {
                } else {
                    continue;
                }
                DataTaxaddPO model = createAddInvoice(datayear, datamonth, invoice, user, branchcode, barcode, type);
                if ("".equals(Convert.toReadJSONStr(model.getInvoicecode()))) {
                    msg = imagename + "图像发票代码不能为空!";
                    break;
                } else if ("".equals(Convert.toReadJSONStr(model.getInvoicenum()))) {
                    msg = imagename + "图像发票号码不能为空!";
                    break;
                } else if ("".equals(Convert.toReadJSONStr(model.getInvoicedate()))) {
                    msg = imagename + "图像开票日期不能为空!";
                    break;
                } else {
                    Date d = Convert.parseDate(model.getInvoicedate(), "yyyy-MM-dd");
                    if (d == null) {
                        msg = imagename + "图像日期格式错误!" + model.getInvoicedate();
                        break;
                    }
                }
                if ("01".equals(type) || "1".equals(type)||"53".equals(type)) {
                    // 01,1,53不判断校验码
                } else {
                    if ("".equals(Convert.toReadJSONStr(model.getCheckcode())) || Convert.toReadJSONStr(model.getCheckcode()).length() < 6) {
                        msg = imagename + "图像发票校验码不能为空!";
                        break;
                    }
                }

                if ("01".equals(type) || "1".equals(type)||"53".equals(type)) {
                    if ("".equals(Convert.toReadJSONStr(model.getAmount()))) {
                        msg = imagename + "图像不含税金额不能为空!";
                        break;
                    }
                }
                DataAllTaxaddPO allinvoice = getInvoice(model);
                allinvoice.setStatus("1");
                allinvoice.setInvoicedateyear(getDateYear(model.getInvoicedate()));
                listalladd.add(allinvoice);

                DataImagetoinvoicePO toinvoice = new DataImagetoinvoicePO();
                toinvoice.setTabuuid(UUID.randomUUID().toString());
                toinvoice.setDatamonth(datamonth);
                toinvoice.setDatayear(datayear);
                toinvoice.setShowindex(i + 1);
                toinvoice.setInvoiceuuid(model.getTabuuid());
                toinvoice.setInvoiceamount(model.getAmount());
                toinvoice.setImageuuid(imagemodel.getTabuuid());
                toinvoice.setInvoicetags(model.getInvoicetype());
                toinvoice.setInvoicemonth(getDateYear(model.getInvoicedate()));
                listadd.add(model);
                imagetoinvoice.add(toinvoice);

                if (invoice.containsKey("items") && invoice.getJSONArray("items") != null
                        && invoice.getJSONArray("items").size() > 0) {
                    JSONArray rows = invoice.getJSONArray("items");
                    for (int j = 0; j < rows.size(); j++) {
                        JSONObject a = rows.getJSONObject(j);
                        String rownum = a.getString("rownum");
                        Map<String, DataArearowPO> rowarea = new HashMap<String, DataArearowPO>();
                        DataTaxaddrowsPO row = new DataTaxaddrowsPO();
                        row.setTabuuid(UUID.randomUUID().toString());
                        row.setRowno(rownum);
                        row.setDatamonth(datamonth);
                        row.setDatayear(datayear);
                        row.setHwmc(Convert.toReadStr(getAreaRowVal("11", rowarea)));
                        row.setGgxh(Convert.toReadStr(getAreaRowVal("12", rowarea)));
                        row.setDw(Convert.toReadStr(getAreaRowVal("13", rowarea)));
                        row.setSl(Convert.toReadStr(getAreaRowVal("14", rowarea)));
                        row.setDj(Convert.toReadStr(getAreaRowVal("15", rowarea)));
                        row.setJe(Convert.toReadStr(getAreaRowVal("16", rowarea)));
                        row.setTax(Convert.toReadStr(getAreaRowVal("17", rowarea)));
                        row.setSe(Convert.toReadStr(getAreaRowVal("18", rowarea)));
                        row.setInvoiceuuid(model.getTabuuid());
                        listrowadd.add(row);

                        for (String key : rowarea.keySet()) {
                            DataArearowPO mm = rowarea.get(key);
                            mm.setAddarearowuuid(row.getTabuuid());
                            listrowareaadd.add(mm);
                        }
                    }
                }

                JSONObject invoicemodel = new JSONObject();
                invoicemodel.put("invoicecode", model.getInvoicecode());
                invoicemodel.put("invoicenum", model.getInvoicenum());
                invoicemodel.put("invoicedate", model.getInvoicedate());
                invoicemodel.put("amount", model.getAmount());
                invoicemodel.put("tax", model.getTax());
                invoicemodel.put("totalamount", model.getTotalamount());
                invoicemodel.put("checkcode", model.getCheckcode());
                invoicemodel.put("gfsbh", model.getGfsbh());
                invoicemodel.put("xfsbh", model.getXfsbh());
                invoicemodel.put("checkstatus", model.getCheckstatus());
                invoicemodel.put("checkmsg", model.getCheckmsg());
                invoicemodel.put("invoicetype", Convert.toReadStr(model.getInvoicetype()));
                invoicemodel.put("xfmc", Convert.toReadStr(model.getXfmc()));
                invoicemodel.put("gfmc", Convert.toReadStr(model.getGfmc()));
                invoicemodel.put("vendorcode", "");
                invoicemodel.put("remark", Convert.toReadStr(model.getRemark()));
                invoicemodel.put("savetoken", Convert.toReadStr(model.getSavetoken()));
                synallinvoice.add(invoicemodel);
            }
            if ("".equals(msg)) {
                if (listalladd != null && listalladd.size() > 0) {
                    for (DataAllTaxaddPO allinvoice : listalladd) {
                        dataAllTaxAddRepository.save(allinvoice);
                    }
                }
                if (listadd != null && listadd.size() > 0) {
                    for (DataTaxaddPO add : listadd) {
                        dataTaxAddRepository.save(add);
                    }
                }
                if (imagetoinvoice != null && imagetoinvoice.size() > 0) {
                    for (DataImagetoinvoicePO toinvoice : imagetoinvoice) {
                        rataImageToInvoiceRepository.save(toinvoice);
                    }
                }
                if (listrowadd != null && listrowadd.size() > 0) {
                    for (DataTaxaddrowsPO rowadd : listrowadd) {
                        dataTaxAddRowRepository.save(rowadd);
                    }

                    if (listrowareaadd != null && listrowareaadd.size() > 0) {
                        for (DataArearowPO rowaddarea : listrowareaadd) {
                            dataAreaRowRepository.save(rowaddarea);
                        }
                    }
                }
            } else {
                BizOutput biz = new BizOutput();
                biz.setErrorCode("FRAME_WEBSCAN_00014", msg);
                throw new BussException(biz);
            }
        }
        syninvoice.put("invoicelist", synallinvoice);
    }
}
