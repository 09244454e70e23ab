/*
 * JPA entity for one queued match task in TB_MATCH_TASK: the source barcode, business id, form
 * type and display value; the matched form type and display value with the rule used; the period
 * and branch; and the task's status, retry count and lock marker. The id is caller-assigned and
 * only setters are declared.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 匹配任务
 */
@Entity
@Table(name="TB_MATCH_TASK")
public class TbMatchTaskPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String barcode;
	private String bussuuid;
	private String formtypeuuid;
	private String matchuuid;
	private String matchrulename;
	private String showvalue;
	private String matchformtypeuuid;
	private String matchshowvalue;
	private String datayear;
	private String datamonth;
	private String branchcode;
	private String branchname;
	private String matchstatus;
	/**
	 * The retry count is text, so incrementing it means parsing and re-formatting, and a null
	 * count must be handled before parsing.
	 */
	private String matchcount;//异常重试次数
	private String lockuuid;//锁定标志
	private Date createtime;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setBussuuid(String bussuuid) {
		this.bussuuid = bussuuid;
	}
	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}
	public void setMatchuuid(String matchuuid) {
		this.matchuuid = matchuuid;
	}
	public void setMatchrulename(String matchrulename) {
		this.matchrulename = matchrulename;
	}
	public void setShowvalue(String showvalue) {
		this.showvalue = showvalue;
	}
	public void setMatchformtypeuuid(String matchformtypeuuid) {
		this.matchformtypeuuid = matchformtypeuuid;
	}
	public void setMatchshowvalue(String matchshowvalue) {
		this.matchshowvalue = matchshowvalue;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}
	public void setMatchstatus(String matchstatus) {
		this.matchstatus = matchstatus;
	}
	public void setMatchcount(String matchcount) {
		this.matchcount = matchcount;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
