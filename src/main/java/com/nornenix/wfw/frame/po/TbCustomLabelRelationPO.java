/*
 * JPA entity linking a label to a form or business record in TB_CUSTOM_LABEL_RELATION, with the
 * creator and creation time; only setters are declared.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 自定义标签关联
 */
@Entity
@Table(name="TB_CUSTOM_LABEL_RELATION")
public class TbCustomLabelRelationPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	/**
	 * Every field names its column explicitly, so the camelCase field names do not affect the
	 * mapped columns and can be renamed without touching the table.
	 */
	@Column(name="LABELUUID")
	private String labelUuid;
	@Column(name="FORMUUID")
	private String formUuid;
	@Column(name="BUSSUUID")
	private String bussUuid;
	@Column(name="RELATIONTYPE")
	private String relationType;
	@Column(name="CREATEBY")
	private String createBy;
	@Column(name="CREATEDATE")
	private Date createDate;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setLabelUuid(String labelUuid) {
		this.labelUuid = labelUuid;
	}
	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}
	public void setBussUuid(String bussUuid) {
		this.bussUuid = bussUuid;
	}
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
