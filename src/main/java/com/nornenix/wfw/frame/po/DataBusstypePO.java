/*
 * JPA entity for table DATA_BUSSTYPE describing a document type within a period: its name, key,
 * required flag, type number and barcode, plus creator and creation time, and references to other
 * records by UUID string. The class is a plain data holder; only tabuuid has explicit mapping, and
 * the rest map by field name.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 单据类型表
 */
@Entity
@Table(name = "DATA_BUSSTYPE")
public class DataBusstypePO{
    //UUID（主键）
    @Id
    @Column(name = "TABUUID")
    private String tabuuid;
    //数据年月（账期）
    private String datamonth;
    //创建时间
    private Date createdate;
    //数据年份
    private String datayear;
    //创建人
    private String createuser;
    //创建人名字
    private String username;
    //外键#EAM_ENTITY表的uuid
    private String attacount;
    //该表保存的单据的类型名字
    private String bussname;
    //标识
    private String sourcekey;
    //必须上传的单据类型
    private String musttype;
    //备注信息
    private String remark;
    //FORM表主键UUID
    private String formuuid;
    //所属年版标识
    private String versionuuid;
    //单据类型份号
    private String typeflag;
    //配置单号
    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getTypeflag() {
        return typeflag;
    }

    public void setTypeflag(String typeflag) {
        this.typeflag = typeflag;
    }

    public String getVersionuuid() {
        return versionuuid;
    }

    public void setVersionuuid(String versionuuid) {
        this.versionuuid = versionuuid;
    }

    /**
     * The identifier is assigned by the caller, since no generation strategy is declared.
     */
    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    /**
     * datamonth and datayear are separate plain strings, and no format or agreement between them
     * is checked here.
     */
    public String getDatamonth() {
        return datamonth;
    }

    public void setDatamonth(String datamonth) {
        this.datamonth = datamonth;
    }

    /**
     * The Date is returned and stored by reference, so changing the returned object changes this
     * entity's value too.
     */
    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public String getDatayear() {
        return datayear;
    }

    public void setDatayear(String datayear) {
        this.datayear = datayear;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * attacount, formuuid and versionuuid hold UUIDs of other records as plain strings, not mapped
     * associations, so JPA neither loads nor checks the referenced rows.
     */
    public String getAttacount() {
        return attacount;
    }

    public void setAttacount(String attacount) {
        this.attacount = attacount;
    }

    public String getBussname() {
        return bussname;
    }

    public void setBussname(String bussname) {
        this.bussname = bussname;
    }

    public String getSourcekey() {
        return sourcekey;
    }

    public void setSourcekey(String sourcekey) {
        this.sourcekey = sourcekey;
    }

    public String getMusttype() {
        return musttype;
    }

    public void setMusttype(String musttype) {
        this.musttype = musttype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFormuuid() {
        return formuuid;
    }

    public void setFormuuid(String formuuid) {
        this.formuuid = formuuid;
    }
}
