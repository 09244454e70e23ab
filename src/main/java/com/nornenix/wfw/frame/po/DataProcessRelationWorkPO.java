/*
 * JPA entity mapped to table data_process_relation_work, keyed by TABUUID, that links a form and a
 * business record to a reviewer account.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程待办人员表（由流程回调写入）
 */
@Entity
@Table(name="data_process_relation_work")
public class DataProcessRelationWorkPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	@Column(name="FORMUUID")
	private String formuuid;
	@Column(name="BUSSUUID")
	private String bussuuid;
	@Column(name="REVIEWER")
	private String reviewer;//审批人账号

}
