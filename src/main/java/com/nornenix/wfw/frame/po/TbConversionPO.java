/*
 * JPA entity logging one file format conversion in TB_CONVERSION: the source table and record it
 * belongs to, the name, format and size before and after, and the outcome. Sizes are stored as
 * text and the id is assigned by the caller.
 */
package com.nornenix.wfw.frame.po;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 文件格式转换记录
 */
@Entity
@Table(name="TB_CONVERSION")
public class TbConversionPO {
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	/**
	 * tableid, tablename and mainid identify the owning record by value only; no relationship is
	 * mapped, so deleting that record leaves this log row in place.
	 */
	private String tableid;
	private String tablename;
	private String mainid;
	private String filepreviousname;//转换前文件名
	private String filepreviousformat;
	private String fileprevioussize;
	private Date createiime;//转换时间
	private String fileaftername;//转换后文件名
	private String fileafterformat;
	private String fileaftersize;
	private String conversionstate;//转换状态
	private String conversiondescription;

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public void setMainid(String mainid) {
		this.mainid = mainid;
	}
	public void setFilepreviousname(String filepreviousname) {
		this.filepreviousname = filepreviousname;
	}
	public void setFilepreviousformat(String filepreviousformat) {
		this.filepreviousformat = filepreviousformat;
	}
	public void setFileprevioussize(String fileprevioussize) {
		this.fileprevioussize = fileprevioussize;
	}
	public void setCreateiime(Date createiime) {
		this.createiime = createiime;
	}
	public void setFileaftername(String fileaftername) {
		this.fileaftername = fileaftername;
	}
	public void setFileafterformat(String fileafterformat) {
		this.fileafterformat = fileafterformat;
	}
	public void setFileaftersize(String fileaftersize) {
		this.fileaftersize = fileaftersize;
	}
	public void setConversionstate(String conversionstate) {
		this.conversionstate = conversionstate;
	}
	public void setConversiondescription(String conversiondescription) {
		this.conversiondescription = conversiondescription;
	}
}
