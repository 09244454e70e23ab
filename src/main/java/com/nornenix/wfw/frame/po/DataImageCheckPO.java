/*
 * JPA entity for DATA_IMAGE_CHECK pairing a file's MD5 string with a barcode; the caller assigns
 * tabuuid, and filemd5 and barcode map by field name.
 */
package com.nornenix.wfw.frame.po;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 图片校验表（文件MD5与单号）
 */
@Entity
@Table(name = "DATA_IMAGE_CHECK")
public class DataImageCheckPO implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 4112821223006704798L;

	@Id
    @Column(name = "TABUUID")
	private String tabuuid;
	
	private String filemd5;
	
	private String barcode;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
}
