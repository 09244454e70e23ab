/*
 * Maps one row of the data_recyclebin_alt table through JPA as a plain field-per-column entity
 * with no relationships or logic; each row is a labelled display value with a sort position, tied
 * to another record only by the recycleuuid string.
 */
package com.nornenix.wfw.frame.po.recyclebin;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 回收站明细表
 */
@Entity
@Table(name = "data_recyclebin_alt")
public class DataRecyclebinAltPO {

    /**
     * No generator is declared, so the caller must set this string key before the entity is
     * persisted.
     */
    @Id
    private String tabuuid;// 主键
    private String recycleuuid;// 主单主键
    private String showkey;// 显示字段
    private String showname;// 显示别名
    private String showval;// 显示值
    /**
     * A primitive int, so an unset value reads as 0 rather than null.
     */
    private int showindex;// 排序

    public int getShowindex() {
        return showindex;
    }

    public void setShowindex(int showindex) {
        this.showindex = showindex;
    }

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getRecycleuuid() {
        return recycleuuid;
    }

    public void setRecycleuuid(String recycleuuid) {
        this.recycleuuid = recycleuuid;
    }

    public String getShowkey() {
        return showkey;
    }

    public void setShowkey(String showkey) {
        this.showkey = showkey;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getShowval() {
        return showval;
    }

    public void setShowval(String showval) {
        this.showval = showval;
    }
}
