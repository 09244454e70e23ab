/*
 * Maps one row of DATA_IMAGE_STATUS through JPA, holding recognition, checking and update states
 * for one image as strings. dataimageuuid is a plain string, not a JPA relationship, so nothing
 * here loads that image or checks that it exists.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 附件状态扩展信息
 */
@Entity
@Table(name="DATA_IMAGE_STATUS")
public class DataImageStatusPO {
	/**
	 * No generation strategy is declared, so the key must be assigned before persisting.
	 */
	@Id
	@Column(name="TABUUID")
	private String tabuuid;
	private String dataimageuuid;//影像uuid
	private String imageocrstatus;//识别状态
	private String imagecheckstatus;//查验状态
	private String iamgeupdatestatus;//修改状态

	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getDataimageuuid() {
		return dataimageuuid;
	}
	public void setDataimageuuid(String dataimageuuid) {
		this.dataimageuuid = dataimageuuid;
	}
	public String getImageocrstatus() {
		return imageocrstatus;
	}
	public void setImageocrstatus(String imageocrstatus) {
		this.imageocrstatus = imageocrstatus;
	}
	public String getImagecheckstatus() {
		return imagecheckstatus;
	}
	public void setImagecheckstatus(String imagecheckstatus) {
		this.imagecheckstatus = imagecheckstatus;
	}
	public String getIamgeupdatestatus() {
		return iamgeupdatestatus;
	}
	public void setIamgeupdatestatus(String iamgeupdatestatus) {
		this.iamgeupdatestatus = iamgeupdatestatus;
	}
}
