/*
 * Holds one configuration entry as a key, a value, an owning module and a remark, plus its own id;
 * no field has a default, so an unset value reads as null.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 公共配置（siittool config）
 */
public class PublicConfigDTO {

	/** 主键 */
	private String tabuuid;
	/** 配置键 */
	private String ckey;
	/** 配置值 */
	private String cvalue;
	/** 所属模块 */
	private String cmodule;
	/** 备注 */
	private String cremark;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getCkey() {
		return ckey;
	}

	public void setCkey(String ckey) {
		this.ckey = ckey;
	}

	/**
	 * The value is untyped text; callers convert it themselves.
	 */
	public String getCvalue() {
		return cvalue;
	}

	public void setCvalue(String cvalue) {
		this.cvalue = cvalue;
	}

	public String getCmodule() {
		return cmodule;
	}

	public void setCmodule(String cmodule) {
		this.cmodule = cmodule;
	}

	public String getCremark() {
		return cremark;
	}

	public void setCremark(String cremark) {
		this.cremark = cremark;
	}
}
