/*
 * Describes one recognition area of a document image as a JPA entity stored in table DATA_AREA:
 * its year and month, name and key, the four edges of its box, the OCR text read from it, and what
 * a user entered or noted for it. Only the key field has an explicit column name; every other
 * field is mapped by JPA defaults, and every value, coordinates included, is held as a string.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 *单据识别范围类
 */
@Entity
@Table(name = "DATA_AREA")
public class DataAreaPO {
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
    //更新状态
    private String updatestate;
    //识别范围坐标
    private String imgleft;

    /**
     * With imgleft, imgright and imgbottom this is one edge of the area's box, kept as text;
     * nothing here parses it or checks that left lies before right or top before bottom, so
     * callers must convert and validate.
     */
    private String imgtop;

    private String imgright;

    private String imgbottom;
    //OCR识别结果
    private String ocrvalue;

    //用户录入信息
    private String inputvalue;

    //是否覆盖OCR识别结果
    private String state;

    //用户录入备注
    private String inputremark;

    //审核是否通过
    private String reamark;

    /**
     * 校验字段
     */
    private String validata;

    //图片所在roi信息表
    private String imagetoinvuuid;

    public String getImgleft() {
        return imgleft;
    }

    /**
     * Stores the value as given, so null or non-numeric text reaches the row unchanged; the other
     * three edge setters behave the same way.
     */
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

    public String getTabuuid() {
        return tabuuid;
    }

    /**
     * The entity declares no generated-value strategy, so the caller must set this key before the
     * row is persisted.
     */
    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getDatayear() {
        return datayear;
    }

    /**
     * Year and month are free text, with no range or format check here.
     */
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

    /**
     * @return the ocrvalue
     */
    public String getOcrvalue() {
        return ocrvalue;
    }

    /**
     * @param ocrvalue the ocrvalue to set
     */
    public void setOcrvalue(String ocrvalue) {
        this.ocrvalue = ocrvalue;
    }

    /**
     * @return the inputvalue
     */
    public String getInputvalue() {
        return inputvalue;
    }

    /**
     * @param inputvalue the inputvalue to set
     */
    public void setInputvalue(String inputvalue) {
        this.inputvalue = inputvalue;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the inputremark
     */
    public String getInputremark() {
        return inputremark;
    }

    /**
     * @param inputremark the inputremark to set
     */
    public void setInputremark(String inputremark) {
        this.inputremark = inputremark;
    }

    /**
     * @return the reamark
     */
    public String getReamark() {
        return reamark;
    }

    /**
     * @param reamark the reamark to set
     */
    public void setReamark(String reamark) {
        this.reamark = reamark;
    }

    /**
     * @return the updatestate
     */
    public String getUpdatestate() {
        return updatestate;
    }

    /**
     * @param updatestate the updatestate to set
     */
    public void setUpdatestate(String updatestate) {
        this.updatestate = updatestate;
    }

    /**
     * @return the validata
     */
    public String getValidata() {
        return validata;
    }

    /**
     * @param validata the validata to set
     */
    public void setValidata(String validata) {
        this.validata = validata;
    }

    public String getImagetoinvuuid() {
        return imagetoinvuuid;
    }

    /**
     * A plain string rather than a JPA association, so JPA never loads the linked ROI record
     * through this entity.
     */
    public void setImagetoinvuuid(String imagetoinvuuid) {
        this.imagetoinvuuid = imagetoinvuuid;
    }
}
