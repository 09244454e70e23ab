/*
 * JPA entity for table DATA_AREAROW, one row per recognized form area, holding an OCR value next
 * to user input, a remark, review state and the area's image coordinates. Every field is a String
 * with plain getters and setters and no logic. Only tabuuid carries @Id and @Column; the other
 * columns take their names from the fields under the provider's naming strategy.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 识别表单行表
 */
@Entity
@Table(name = "DATA_AREAROW")
public class DataArearowPO {
    //UUID（主键）
    @Id
    @Column(name = "TABUUID")
    private String tabuuid;
    //数据年份
    private String datayear;
    //数据月份
    private String datamonth;
    //识别区名称
    private String areaname;
    //识别范围标识
    private String areakey;
    //更新状态（包含OCR，用户录入，用户审核，该表单行是否有更新）
    private String updatestate;
    //角标信息
    //相关区域左下角X坐标
    private String imgleft;
    //相关区域左下角Y坐标
    private String imgtop;
    //相关区域右上角X坐标
    private String imgright;
    //相关区域右上角Y坐标
    private String imgbottom;
    //OCR识别信息
    private String ocrvalue;

    //用户录入信息
    private String inputvalue;

    //用户录入是否有用，有用将覆盖OCR识别结果
    private String state;

    //用户录入备注
    private String inputremark;

    //审核是否通过
    private String reamark;

    //校验字段
    private String validata;

    //用户增加区域关联表
    private String addarearowuuid;

    /**
     * The four coordinates are stored as strings, so callers must parse them before any arithmetic
     * and must handle null for unset values.
     */
    public String getImgleft() {
        return imgleft;
    }

    public void setImgleft(String imgleft) {
        this.imgleft = imgleft;
    }

    public String getImgtop() {
        return imgtop;
    }

    public void setImgtop(String imgtop) {
        this.imgtop = imgtop;
    }

    public String getImgright() {
        return imgright;
    }

    public void setImgright(String imgright) {
        this.imgright = imgright;
    }

    public String getImgbottom() {
        return imgbottom;
    }

    public void setImgbottom(String imgbottom) {
        this.imgbottom = imgbottom;
    }

    /**
     * Holds a key as a plain string rather than a mapped association, so JPA neither loads nor
     * checks the row it refers to.
     */
    public String getAddarearowuuid() {
        return addarearowuuid;
    }

    public void setAddarearowuuid(String addarearowuuid) {
        this.addarearowuuid = addarearowuuid;
    }

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getDatayear() {
        return datayear;
    }

    public void setDatayear(String datayear) {
        this.datayear = datayear;
    }

    public String getDatamonth() {
        return datamonth;
    }

    public void setDatamonth(String datamonth) {
        this.datamonth = datamonth;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getAreakey() {
        return areakey;
    }

    public void setAreakey(String areakey) {
        this.areakey = areakey;
    }

    public String getUpdatestate() {
        return updatestate;
    }

    /**
     * Any string is accepted; no set of allowed status codes is enforced here.
     */
    public void setUpdatestate(String updatestate) {
        this.updatestate = updatestate;
    }

    public String getOcrvalue() {
        return ocrvalue;
    }

    public void setOcrvalue(String ocrvalue) {
        this.ocrvalue = ocrvalue;
    }

    /**
     * ocrvalue and inputvalue are kept side by side; this class does not choose between them, and
     * state is only stored for callers to apply.
     */
    public String getInputvalue() {
        return inputvalue;
    }

    public void setInputvalue(String inputvalue) {
        this.inputvalue = inputvalue;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getInputremark() {
        return inputremark;
    }

    public void setInputremark(String inputremark) {
        this.inputremark = inputremark;
    }

    public String getReamark() {
        return reamark;
    }

    public void setReamark(String reamark) {
        this.reamark = reamark;
    }

    public String getValidata() {
        return validata;
    }

    public void setValidata(String validata) {
        this.validata = validata;
    }
}
