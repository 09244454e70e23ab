/*
 * Maps one row of the data_recyclebin_sql table through JPA, holding SQL statement text and their
 * parameter text as plain strings under a recycleuuid key. Nothing here runs or parses the SQL;
 * the accessors store and return the columns unchanged.
 */
package com.nornenix.wfw.frame.po.recyclebin;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 回收站sql保存实体
 */
@Entity
@Table(name = "data_recyclebin_sql")
public class DataRecyclebinSqlPO {

    @Id
    private String tabuuid;// 主键
    private String recycleuuid;// 主单主键
    private String insertsql;// 插入sql
    private String updatesql;// 更新sql
    private String insertsqlparam;// 插入sql静态参数
    private String updatesqlparam;// 更新sql静态参数
    /**
     * A String flag rather than a boolean, so its accepted values are set by whichever code writes
     * it.
     */
    private String isconfirmarchive; // 是否参与归档

    public String getIsconfirmarchive() {
        return isconfirmarchive;
    }

    public void setIsconfirmarchive(String isconfirmarchive) {
        this.isconfirmarchive = isconfirmarchive;
    }

    public String getInsertsqlparam() {
        return insertsqlparam;
    }

    public void setInsertsqlparam(String insertsqlparam) {
        this.insertsqlparam = insertsqlparam;
    }

    public String getUpdatesqlparam() {
        return updatesqlparam;
    }

    public void setUpdatesqlparam(String updatesqlparam) {
        this.updatesqlparam = updatesqlparam;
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

    public String getInsertsql() {
        return insertsql;
    }

    public void setInsertsql(String insertsql) {
        this.insertsql = insertsql;
    }

    public String getUpdatesql() {
        return updatesql;
    }

    public void setUpdatesql(String updatesql) {
        this.updatesql = updatesql;
    }

}
