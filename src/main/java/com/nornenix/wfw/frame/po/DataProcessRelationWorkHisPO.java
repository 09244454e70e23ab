/*
 * JPA entity on data_process_relation_work_his that maps a single column, the caller-assigned
 * TABUUID key.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程待办人员历史表
 */
@Entity
@Table(name="data_process_relation_work_his")
public class DataProcessRelationWorkHisPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;

}
