/*
 * Holds the transfer states of archives under codes "0" to "6". Each entry has a message key whose
 * suffix repeats the code, and a fixed label. Codes are single characters, and "0" is a valid
 * state here, unlike in FileStatusEnum, where codes start at "1".
 */
package com.nornenix.wfw.frame.enums;

/**
 *
 *        档案移交状态
 */
public enum  TransferStatusEnum {
    STATUS_0("0", "siitcams.archives.transfer.status0","待移交"),
    STATUS_1("1", "siitcams.archives.transfer.status1","已移交"),
    STATUS_2("2", "siitcams.archives.transfer.status2","待接收"),
    STATUS_3("3", "siitcams.archives.transfer.status3","部分接收"),
    STATUS_4("4", "siitcams.archives.transfer.status4","全部接收"),
    STATUS_5("5", "siitcams.archives.transfer.status5","部分驳回"),
    STATUS_6("6", "siitcams.archives.transfer.status6","全部驳回");

    public final String  status;
    public final String languageCode;
    public final String comments;
    TransferStatusEnum(String status, String languageCode, String comments) {
        this.status = status;
        this.languageCode = languageCode;
        this.comments = comments;
    }
}
