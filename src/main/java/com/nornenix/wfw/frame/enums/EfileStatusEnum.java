/*
 * Holds the states of an electronic file inventory and the actions on it as code, dotted key and
 * Chinese label. States 1 to 9 run from normal through pending and completed transfer, appraisal,
 * destruction, receipt and refusal. There is no state 0.
 */
package com.nornenix.wfw.frame.enums;

public enum EfileStatusEnum {

    STATUS_1("1", "siitcams.archives.eFile.status1", "正常"),
    STATUS_2("2", "siitcams.archives.eFile.status2", "待移交"),
    STATUS_3("3", "siitcams.archives.eFile.status3", "已移交"),
    STATUS_4("4", "siitcams.archives.eFile.status4", "鉴定中"),
    STATUS_5("5", "siitcams.archives.eFile.status5", "待销毁"),
    STATUS_6("6", "siitcams.archives.eFile.status6", "已销毁"),
    STATUS_7("7", "siitcams.archives.eFile.status7", "待接收"),
    STATUS_8("8", "siitcams.archives.eFile.status8", "已接收"),
    STATUS_9("9", "siitcams.archives.eFile.status9", "已拒接"),
    /**
     * Actions are zero-padded 01 to 09, so "1" and "01" name different constants; comparing codes
     * as integers would merge them.
     */
    PROCESS_STATUS01("01", "siitcams.archives.eFileProcess.status01", "新增清册"),
    PROCESS_STATUS02("02", "siitcams.archives.eFileProcess.status02", "修改清册"),
    PROCESS_STATUS03("03", "siitcams.archives.eFileProcess.status03", "清册移交"),
    PROCESS_STATUS04("04", "siitcams.archives.eFileProcess.status04", "清册鉴定"),
    PROCESS_STATUS05("05", "siitcams.archives.eFileProcess.status05", "清册销毁"),
    PROCESS_STATUS06("06", "siitcams.archives.eFileProcess.status06", "解除归档"),
    PROCESS_STATUS07("07", "siitcams.archives.eFileProcess.status07", "恢复归档"),
    PROCESS_STATUS08("08", "siitcams.archives.eFileProcess.status08", "接收清册"),
    PROCESS_STATUS09("09", "siitcams.archives.eFileProcess.status09", "驳回清册");
    public final String status;
    public final String languageCode;
    public final String comments;
    EfileStatusEnum(String status, String languageCode, String comments){
        this.status         = status;
        this.languageCode   = languageCode;
        this.comments       = comments;
    }
}
