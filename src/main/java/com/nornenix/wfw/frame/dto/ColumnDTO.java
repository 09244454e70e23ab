/*
 * Describes one column definition of a configurable business table: its name, type, length and
 * source key, its flags for indexing, uniqueness, required input and partitioning, and its audit
 * fields. It is a Serializable bean of private fields with plain accessors that perform no checks.
 * Every field starts null, and each flag keeps the caller's text.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;
import java.util.Date;

public class ColumnDTO implements Serializable {

	/**
	 * Fixed serialization id. Changing it makes streams written under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1583717430583212128L;

	/** 业务主键 */
	private String tabuuid;
	
	/** 字段名称 */
	private String columnname;
	
	/** 字段描述 */
	private String columntip;
	
	 /** 业务form表中的字段名 */
    private String columnsourceskey;
	
	/** 字段类型 */
	private String datatype;
	
	/** 字段主键 */
	private String formtypeuuid;
	
	 /** 是否创建索引 `1`-是 `0`-否  */
    private String isCreateIndex;
    
     /** 创建人 */
    private String createBy;
    
     /** 创建时间 */
    private Date createTime;
    
     /** 最后更新人 */
    private String lastUpdateBy;
    
     /** 最后更新时间 */
    private Date lastUpdateTime;
    
     /** 字段状态 `1`-启用 `0`-禁用`9`-删除 */
    private String enableStatus;
    
     /** 是否唯一（0:不是；1:是） */
    private String isUnique;
    
     /** 字段长度 */
    private String collength;
    
     /** 是否必填（0:不是；1:是） */
    private String isNull;
    
    /** 备注 */
	private String remark;
	
    /** 是否分区字段 1：是 0：否*/
    private String ispartition;
    
    /** 默认值 */
    private String defaultval;
    
    public String getIspartition() {
		return ispartition;
	}

	public void setIspartition(String ispartition) {
		this.ispartition = ispartition;
	}

	/**
	 * The default value is text whatever the datatype is. No conversion to the column's type
	 * happens here.
	 */
	public String getDefaultval() {
		return defaultval;
	}

	public void setDefaultval(String defaultval) {
		this.defaultval = defaultval;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getColumntip() {
		return columntip;
	}

	public void setColumntip(String columntip) {
		this.columntip = columntip;
	}

	public String getColumnsourceskey() {
		return columnsourceskey;
	}

	public void setColumnsourceskey(String columnsourceskey) {
		this.columnsourceskey = columnsourceskey;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getFormtypeuuid() {
		return formtypeuuid;
	}

	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}

	public String getIsCreateIndex() {
		return isCreateIndex;
	}

	public void setIsCreateIndex(String isCreateIndex) {
		this.isCreateIndex = isCreateIndex;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	/**
	 * Returns the stored Date itself, not a copy. The same holds for lastUpdateTime and the
	 * setters, which keep the caller's reference.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdateBy() {
		return lastUpdateBy;
	}

	public void setLastUpdateBy(String lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Holds one of three codes in a single String, but nothing here rejects a value outside them.
	 */
	public String getEnableStatus() {
		return enableStatus;
	}

	public void setEnableStatus(String enableStatus) {
		this.enableStatus = enableStatus;
	}

	public String getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(String isUnique) {
		this.isUnique = isUnique;
	}

	/**
	 * The length is a String, so a limit check needs Integer.parseInt first, and that call throws
	 * on null.
	 */
	public String getCollength() {
		return collength;
	}

	public void setCollength(String collength) {
		this.collength = collength;
	}

	/**
	 * Returns the flag text unchanged. The meaning given in the field comment is documentation
	 * only and is not enforced in code.
	 */
	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}
}
