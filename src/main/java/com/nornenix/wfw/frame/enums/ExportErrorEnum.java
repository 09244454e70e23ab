/*
 * Lists shelving error codes E1 to E3, each with a dotted key and a Chinese label: invalid
 * barcode, not awaiting shelving, and shelf slot invalid or full.
 */
package com.nornenix.wfw.frame.enums;

public enum ExportErrorEnum {
    ERROR_CODE_E1("E1","siitstoreroom.shelf.errorCode.E1","无效条码"),
    ERROR_CODE_E2("E2","siitstoreroom.shelf.errorCode.E2","不是待上架状态"),
    ERROR_CODE_E3("E3","siitstoreroom.shelf.errorCode.E3","架位信息无效或已无容量");
    public final String status;
    public final String languageCode;
    public final String comments;
    ExportErrorEnum(String status, String languageCode, String comments){
        this.status         = status;
        this.languageCode   = languageCode;
        this.comments       = comments;
    }
}
