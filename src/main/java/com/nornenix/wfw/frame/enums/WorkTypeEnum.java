/*
 * Lists the kinds of staff work counted per employee, under two-digit codes "01" to "06". Each
 * label names the unit being counted in parentheses, and each message key ends with the same code
 * as status.
 */
package com.nornenix.wfw.frame.enums;

/**
 *
 *        员工工单
 */

public enum WorkTypeEnum {

	STATUS_01("01", "siitcams.archives.staffWork.status01", "著录数量(条目数)"),
    STATUS_02("02", "siitcams.archives.staffWork.status02","扫描数量(档案页数)"),
    STATUS_03("03", "siitcams.archives.staffWork.status03","组卷数量(册内档案数量)"),
	STATUS_04("04", "siitcams.archives.staffWork.status04","装盒数量(盒内册数量)"),
	STATUS_05("05", "siitcams.archives.staffWork.status05","上架数量(册或盒的数量)"),
	STATUS_06("06", "siitcams.archives.staffWork.status06","组卷复核数量(册内档案数)");
    public final String status;
    public final String languageCode;
	public final String comments;

	WorkTypeEnum(String status, String languageCode, String comments) {
		this.status = status;
		this.languageCode = languageCode;
		this.comments = comments;
	}
   
}
