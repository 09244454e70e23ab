/*
 * Maps one row of DATA_PEN onto a JPA entity with field access. Each row holds an archive year and
 * month, an image UUID, pen data and a save path. Only the key carries a column annotation; the
 * other five fields map to columns named after themselves, so renaming a field also changes the
 * column it expects.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="DATA_PEN")
public class DataPenPO {
    /**
     * This key is assigned by the caller; nothing here generates it.
     */
    @Id
    @Column(name="TABUUID")
	private String tabuuid;
    private String datayear;
    private String datamonth;
    private String imageuuid;
    private String pendata;
    private String savepath;
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	
	public String getDatayear() {
		return datayear;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public String getDatamonth() {
		return datamonth;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public String getImageuuid() {
		return imageuuid;
	}
	public void setImageuuid(String imageuuid) {
		this.imageuuid = imageuuid;
	}
	public String getPendata() {
		return pendata;
	}
	public void setPendata(String pendata) {
		this.pendata = pendata;
	}
	public String getSavepath() {
		return savepath;
	}
	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
    
    
}
