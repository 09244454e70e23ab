/*
 * JPA entity for a record waiting to be linked, in DATA_WAITRELATION, keyed by a caller-assigned
 * tabuuid; only setters are declared, and field access still persists every field.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 待关联信息表
 */
@Entity
@Table(name="DATA_WAITRELATION")
public class DataWaitRelationPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String barcode;
	private String formtypeuuid;
	private String formtypecode;
	private String optype;//操作类型
	/**
	 * Status is free text; nothing here restricts it to the documented code or sets a default.
	 */
	private String status;//0-待处理
	private String timerflag;//定时任务标识
	private Date createdate;
	private Date updatedate;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}
	public void setFormtypecode(String formtypecode) {
		this.formtypecode = formtypecode;
	}
	public void setOptype(String optype) {
		this.optype = optype;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTimerflag(String timerflag) {
		this.timerflag = timerflag;
	}
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public void setUpdatedate(Date updatedate) {
		this.updatedate = updatedate;
	}
}
