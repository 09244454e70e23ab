/*
 * Pairs audit codes with a dotted key and a Chinese label. STATUS_ constants use one-digit codes
 * for states and PROCESS_STATUS constants use two-digit codes for recorded actions, so "1" and
 * "01" stay distinct.
 */
package com.nornenix.wfw.frame.enums;

public enum  AuditStatusEnum {

    STATUS_0("0","siitcams.archives.audit.status0","待质检"),
    STATUS_1("1","siitcams.archives.audit.status1","质检中"),
    STATUS_2("2","siitcams.archives.audit.status2","质检完成"),

    PROCESS_STATUS01("01","siitcams.archives.auditProcess.status01","新增质检"),
    PROCESS_STATUS02("02","siitcams.archives.auditProcess.status02","编辑质检"),
    PROCESS_STATUS03("03","siitcams.archives.auditProcess.status03","删除质检");
    public final String status;
    public final String languageCode;
    public final String comments;
    AuditStatusEnum(String status, String languageCode, String comments){
        this.status         = status;
        this.languageCode   = languageCode;
        this.comments       = comments;
    }

}
