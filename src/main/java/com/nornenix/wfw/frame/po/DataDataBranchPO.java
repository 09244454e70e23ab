package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户分行关联表
 */
@Entity
@Table(name = "data_databranch")
public class DataDataBranchPO {
    //记录主键
    @Id
    @Column(name = "TABUUID")
    private String tabuuid;
    //用户主键
    private String useruuid;
    //分行主键
    private String branchuuid;
    //所属分行
    private String branchcode;
    //创建时间
    private Date createtime;

    /**
     * @return the createtime
     */
    public Date getCreatetime() {
        return createtime;
    }

    /**
     * @param createtime the createtime to set
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    /**
     * @return the tabuuid
     */
    public String getTabuuid() {
        return tabuuid;
    }

    /**
     * @param tabuuid the tabuuid to set
     */
    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    /**
     * @return the useruuid
     */
    public String getUseruuid() {
        return useruuid;
    }

    /**
     * @param useruuid the useruuid to set
     */
    public void setUseruuid(String useruuid) {
        this.useruuid = useruuid;
    }

    /**
     * @return the branchuuid
     */
    public String getBranchuuid() {
        return branchuuid;
    }

    /**
     * @param branchuuid the branchuuid to set
     */
    public void setBranchuuid(String branchuuid) {
        this.branchuuid = branchuuid;
    }

    /**
     * @return the branchcode
     */
    public String getBranchcode() {
        return branchcode;
    }

    /**
     * @param branchcode the branchcode to set
     */
    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }

}
