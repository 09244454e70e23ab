/*
 * JPA entity for one check-item result row in ARCT_CHECK_DATA_DETAIL, linked to its task by the
 * checktaskuuid string; the table name is set explicitly, so it does not follow the class name.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 四性检测明细
 */
@Entity
@Table(name="ARCT_CHECK_DATA_DETAIL")
public class FourCheckDetailPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String checktaskuuid;//检测任务uuid(arct_check_data_task)
	private String checknumber;//检测项 GD-x-x
	/**
	 * xmlflag, xmlcolumn1 and xmlcolumn2 carry no format rules here; all three are free text saved
	 * as given.
	 */
	private String xmlflag;
	private String xmlcolumn;//检测结果说明
	private String xmlcolumn1;
	private String xmlcolumn2;
	private Date createtime;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setChecktaskuuid(String checktaskuuid) {
		this.checktaskuuid = checktaskuuid;
	}
	public void setChecknumber(String checknumber) {
		this.checknumber = checknumber;
	}
	public void setXmlflag(String xmlflag) {
		this.xmlflag = xmlflag;
	}
	public void setXmlcolumn(String xmlcolumn) {
		this.xmlcolumn = xmlcolumn;
	}
	public void setXmlcolumn1(String xmlcolumn1) {
		this.xmlcolumn1 = xmlcolumn1;
	}
	public void setXmlcolumn2(String xmlcolumn2) {
		this.xmlcolumn2 = xmlcolumn2;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
