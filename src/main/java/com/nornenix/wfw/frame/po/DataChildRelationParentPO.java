/*
 * JPA entity for table data_childrelation_parent, one row linking a main record to a child record.
 * Each side is described by the same four columns, business UUID, form UUID, module and period
 * value, with creator, creation date and a relation kind alongside. All fields map through
 * explicit @Column names and carry no logic.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 单据间关联关系表（父表带子表）
 */
@Entity
@Table(name = "data_childrelation_parent")
public class DataChildRelationParentPO {
    //UUID（主键）
    @Id
    @Column(name = "TABUUID")
    private String tabuuid;

    /**
     * The MAIN* fields describe the parent side; the CHILD* fields mirror them for the child, so
     * swapping the two sets reverses the direction of the link.
     */
    @Column(name = "MAINBUSSUUID")
    private String mainbussuuid;

    @Column(name = "MAINFORMUUID")
    private String mainformuuid;

    @Column(name = "MAINMODULE")
    private String mainmodule;

    @Column(name = "MAINPERIODVAL")
    private String mainperiodval;

    @Column(name = "CHILDBUSSUUID")
    private String childbussuuid;

    @Column(name = "CHILDFORMUUID")
    private String childformuuid;

    @Column(name = "CHILDMODULE")
    private String childmodule;

    @Column(name = "CHILDPERIODVAL")
    private String childperiodval;

    /**
     * The field is spelled creatdate while the column is CREATEDATE, so JPQL and the accessors use
     * creatdate and native SQL uses CREATEDATE.
     */
    @Column(name = "CREATEDATE")
    private Date creatdate;

    @Column(name = "CREATEUSER")
    private String createuser;

    //关联性质
    @Column(name = "REFTPE")
    private String reftpe;

    /**
     * No generation strategy is declared, so tabuuid must be set before persisting.
     */
    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getMainbussuuid() {
        return mainbussuuid;
    }

    public void setMainbussuuid(String mainbussuuid) {
        this.mainbussuuid = mainbussuuid;
    }

    public String getMainformuuid() {
        return mainformuuid;
    }

    public void setMainformuuid(String mainformuuid) {
        this.mainformuuid = mainformuuid;
    }

    public String getMainmodule() {
        return mainmodule;
    }

    public void setMainmodule(String mainmodule) {
        this.mainmodule = mainmodule;
    }

    public String getMainperiodval() {
        return mainperiodval;
    }

    public void setMainperiodval(String mainperiodval) {
        this.mainperiodval = mainperiodval;
    }

    public String getChildbussuuid() {
        return childbussuuid;
    }

    public void setChildbussuuid(String childbussuuid) {
        this.childbussuuid = childbussuuid;
    }

    public String getChildformuuid() {
        return childformuuid;
    }

    public void setChildformuuid(String childformuuid) {
        this.childformuuid = childformuuid;
    }

    public String getChildmodule() {
        return childmodule;
    }

    public void setChildmodule(String childmodule) {
        this.childmodule = childmodule;
    }

    public String getChildperiodval() {
        return childperiodval;
    }

    public void setChildperiodval(String childperiodval) {
        this.childperiodval = childperiodval;
    }

    public Date getCreatdate() {
        return creatdate;
    }

    public void setCreatdate(Date creatdate) {
        this.creatdate = creatdate;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getReftpe() {
        return reftpe;
    }

    public void setReftpe(String reftpe) {
        this.reftpe = reftpe;
    }
}
