/*
 * A mutable holder for one bill row: the conditions and SQL for updating or deleting it, whether
 * it targets the main table or the dataRow table, and identifying data such as barcode, index,
 * image binding, file md5, invoice type and OCR origin. Each field is reached through a plain
 * getter and setter with no checks.
 */
package com.nornenix.wfw.frame.siitannotation.newbill;

import java.util.Map;

/**
 * 账单行信息对象
 */
public class BillRow {
    private Map<String,Object> param; // 删除或修改条件
    private String updatesql; // 更新sql
    /**
     * Starts at "1", the dataRow table, until a caller sets "0" for the main table.
     */
    private String maindata = "1"; // 0主表 1dataRow表
    private String barcode; // 条码
    private String showindex; //序号信息
    private String imagetabuuid; //图片对应的绑定表信息  id或者uuid
    private String filemd5; //单文件识别数据逻辑识别图片md5取值位置
    private String invoicetype; //发票类型
    private String ocruuid; //ocr数据是二期直接入的数据还是一期入的数据
    private String iswz; //是否外中(CH02/WZ02) 只供发票转换使用

    public String getIswz() {
        return iswz;
    }

    public void setIswz(String iswz) {
        this.iswz = iswz;
    }

    public String getOcruuid() {
        return ocruuid;
    }

    public void setOcruuid(String ocruuid) {
        this.ocruuid = ocruuid;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getShowindex() {
        return showindex;
    }

    public void setShowindex(String showindex) {
        this.showindex = showindex;
    }

    public String getMaindata() {
        return maindata;
    }

    public void setMaindata(String maindata) {
        this.maindata = maindata;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    /**
     * The map is stored and returned as given, so later changes made through the caller's
     * reference are seen through this row as well.
     */
    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public String getUpdatesql() {
        return updatesql;
    }

    public void setUpdatesql(String updatesql) {
        this.updatesql = updatesql;
    }

    public String getImagetabuuid() {
        return imagetabuuid;
    }

    public void setImagetabuuid(String imagetabuuid) {
        this.imagetabuuid = imagetabuuid;
    }
}
