/*
 * Maps one row of the data_recyclebin table through JPA: who deleted something, of what type, from
 * which form and business record, when, and under which menu. It is a plain data holder whose
 * fields are read and written only by the accessors or the persistence provider, and it links to
 * no other record through a JPA relationship.
 */
package com.nornenix.wfw.frame.po.recyclebin;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 回收站
 */
@Entity
@Table(name = "data_recyclebin")
public class DataRecyclebinPO {

    @Id
    private String tabuuid;// 主键
    private String useruuid;// 用户uuid
    private String deltype;// 删除类型
    private String formuuid;// 表单编码
    private String showname;// 描述信息
    private String bussuuid;// 业务编码
    private String pid;// 接收人编码
    private Date createtime;// 创建时间

    /**
     * These two fields are apart from the record keys above and carry the menu context of the
     * form.
     */
    private String menucode;// 表单所属菜单
    private String labelname;// 表单所属菜单名称

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public String getMenucode() {
        return menucode;
    }

    public void setMenucode(String menucode) {
        this.menucode = menucode;
    }

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getUseruuid() {
        return useruuid;
    }

    public void setUseruuid(String useruuid) {
        this.useruuid = useruuid;
    }

    public String getDeltype() {
        return deltype;
    }

    public void setDeltype(String deltype) {
        this.deltype = deltype;
    }

    public String getFormuuid() {
        return formuuid;
    }

    public void setFormuuid(String formuuid) {
        this.formuuid = formuuid;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getBussuuid() {
        return bussuuid;
    }

    public void setBussuuid(String bussuuid) {
        this.bussuuid = bussuuid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
