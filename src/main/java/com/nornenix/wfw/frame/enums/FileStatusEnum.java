/*
 * Holds two code tables in one enum. The STATUS_ entries give the current state of an archive file
 * under codes "1" to "11". The PROCESS_STATUS entries name operations done on a file under
 * two-digit codes "01" to "40". Each entry carries its code, a message key for localized display
 * and a fixed label. There is no lookup method, so callers read the public final fields directly,
 * for example FileStatusEnum.STATUS_4.status. Codes "10" and "11" occur in both groups, so a code
 * string alone does not tell which group it belongs to.
 */
package com.nornenix.wfw.frame.enums;

public enum FileStatusEnum {
	/**
	 * Status codes have no leading zero, so "1" here and "01" in PROCESS_STATUS01 are different
	 * strings and never compare equal with equals. Every key ends with its own code, as "1" with
	 * siitcams.archives.file.status1.
	 */
	STATUS_1("1", "siitcams.archives.file.status1","已著录"),
	STATUS_2("2", "siitcams.archives.file.status2","已组卷"),
	STATUS_3("3", "siitcams.archives.file.status3","已装盒"),
	STATUS_4("4", "siitcams.archives.file.status4","已上架"),
	STATUS_5("5", "siitcams.archives.file.status5","已借阅"),
	STATUS_6("6", "siitcams.archives.file.status6","已出库"),
	STATUS_7("7", "siitcams.archives.file.status7","已移交"),
	STATUS_8("8", "siitcams.archives.file.status8","已缺失"),
	STATUS_9("9", "siitcams.archives.file.status9","已接收"),
	STATUS_10("10", "siitcams.archives.file.status10","已拒接"),
	STATUS_11("11", "siitcams.archives.file.status11","已销毁"),
	/**
	 * Process codes are zero padded to two digits, and every key ends with the same code, for
	 * example "01" with siitcams.archives.fileProcess.status01.
	 */
	PROCESS_STATUS01("01", "siitcams.archives.fileProcess.status01","新增"),
	PROCESS_STATUS02("02", "siitcams.archives.fileProcess.status02","修改"),
	PROCESS_STATUS03("03", "siitcams.archives.fileProcess.status03","删除"),
	PROCESS_STATUS04("04", "siitcams.archives.fileProcess.status04","附件上传"),
	PROCESS_STATUS05("05", "siitcams.archives.fileProcess.status05","附件删除"),
	PROCESS_STATUS06("06", "siitcams.archives.fileProcess.status06","扫描"),
	PROCESS_STATUS07("07", "siitcams.archives.fileProcess.status07","加入组卷"),
	PROCESS_STATUS08("08", "siitcams.archives.fileProcess.status08","撤销组卷"),
	PROCESS_STATUS09("09", "siitcams.archives.fileProcess.status09","加入装盒"),
	PROCESS_STATUS10("10", "siitcams.archives.fileProcess.status10","撤销装盒"),
	PROCESS_STATUS11("11", "siitcams.archives.fileProcess.status11","上架"),
	PROCESS_STATUS12("12", "siitcams.archives.fileProcess.status12","影像借阅"),
	PROCESS_STATUS13("13", "siitcams.archives.fileProcess.status13","原件借阅"),
	PROCESS_STATUS14("14", "siitcams.archives.fileProcess.status14","借阅出库"),
	PROCESS_STATUS15("15", "siitcams.archives.fileProcess.status15","借阅归库"),
	PROCESS_STATUS16("16", "siitcams.archives.fileProcess.status16","盘点"),
	PROCESS_STATUS17("17", "siitcams.archives.fileProcess.status17","鉴定"),
	/**
	 * PROCESS_STATUS18 and PROCESS_STATUS39 have the same label but different codes and keys, so
	 * the label cannot identify an entry.
	 */
	PROCESS_STATUS18("18", "siitcams.archives.fileProcess.status18","移交"),
	PROCESS_STATUS19("19", "siitcams.archives.fileProcess.status19","销毁"),
	PROCESS_STATUS20("20", "siitcams.archives.fileProcess.status20","下架"),
	PROCESS_STATUS21("21", "siitcams.archives.fileProcess.status21","封面打印"),
	PROCESS_STATUS22("22", "siitcams.archives.fileProcess.status22","加入邮寄批次"),
	PROCESS_STATUS23("23", "siitcams.archives.fileProcess.status23","加入邮包"),
	PROCESS_STATUS24("24", "siitcams.archives.fileProcess.status24","邮包寄送"),
	PROCESS_STATUS25("25", "siitcams.archives.fileProcess.status25","邮包接收"),
	PROCESS_STATUS26("26", "siitcams.archives.fileProcess.status26","邮包缺失"),
	PROCESS_STATUS27("27", "siitcams.archives.fileProcess.status27","档案归档"),
	PROCESS_STATUS28("28", "siitcams.archives.fileProcess.status28","撤销归档"),
	PROCESS_STATUS29("29", "siitcams.archives.fileProcess.status29","扫描影像图片上传"),
	PROCESS_STATUS30("30", "siitcams.archives.fileProcess.status30","扫描影像图片删除"),
	PROCESS_STATUS31("31", "siitcams.archives.fileProcess.status31","画图PDF附件上传"),
	PROCESS_STATUS32("32", "siitcams.archives.fileProcess.status32","画图PDF附件删除"),
	PROCESS_STATUS33("33", "siitcams.archives.fileProcess.status33","归档PDF附件上传"),
	PROCESS_STATUS34("34", "siitcams.archives.fileProcess.status34","归档PDF附件删除"),
	PROCESS_STATUS35("35", "siitcams.archives.fileProcess.status35","未知状态"),
	PROCESS_STATUS36("36", "siitcams.archives.fileProcess.status36","批量打印pdf"),
	PROCESS_STATUS37("37", "siitcams.archives.fileProcess.status37","接收"),
	PROCESS_STATUS38("38", "siitcams.archives.fileProcess.status38","拒接"),
	PROCESS_STATUS39("39", "siitcams.archives.fileProcess.status39","移交"),
	PROCESS_STATUS40("40", "siitcams.archives.fileProcess.status40","档案退回");

	/**
	 * status is the stored code, languageCode is the key of a localized message, and comments is
	 * the label text written in the code itself.
	 */
	public final String  status;
	public final String  languageCode;
	public final String comments;

	FileStatusEnum(String status, String languageCode, String comments) {
		this.status = status;
		this.languageCode = languageCode;
		this.comments = comments;
	}
}
