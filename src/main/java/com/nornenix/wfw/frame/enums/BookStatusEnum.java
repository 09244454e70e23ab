/*
 * Lists volume states and volume actions as public final triples of code, dotted key and Chinese
 * label, with no lookup method, so callers read the fields directly. STATUS_ constants cover the
 * lifecycle from temporary volume (0) through review, assembly, boxing, shelving, lending,
 * transfer and destruction (13). PROCESS_STATUS constants name logged actions with two-digit
 * codes.
 */
package com.nornenix.wfw.frame.enums;

/**
 * 卷状态
 */
public enum BookStatusEnum {
    /**
     * State codes are unpadded, from 0 to 13, and give the current state of a volume.
     */
    STATUS_0("0", "siitcams.archives.book.status0","临时卷"),
    STATUS_1("1", "siitcams.archives.book.status1","待复核"),
    STATUS_2("2", "siitcams.archives.book.status2","已驳回"),
    STATUS_3("3", "siitcams.archives.book.status3","已组卷"),
    STATUS_4("4", "siitcams.archives.book.status4","已装盒"),
    STATUS_5("5", "siitcams.archives.book.status5","已上架"),
    STATUS_6("6", "siitcams.archives.book.status6","已借阅"),
    STATUS_7("7", "siitcams.archives.book.status7","已出库"),
    /**
     * STATUS_8 and STATUS_12 carry the same label, so the label alone cannot tell them apart; use
     * the code or the key instead.
     */
    STATUS_8("8", "siitcams.archives.book.status8","已移交"),
    STATUS_9("9", "siitcams.archives.book.status9","已缺失"),
    STATUS_10("10", "siitcams.archives.book.status10","已接收"),
    STATUS_11("11", "siitcams.archives.book.status11","已拒接"),
    STATUS_12("12", "siitcams.archives.book.status12","已移交"),
    STATUS_13("13", "siitcams.archives.book.status13","已销毁"),
    /**
     * Action codes are zero-padded from 01 to 30, so 01 to 09 never collide with the state codes 1
     * to 9.
     */
    PROCESS_STATUS01("01", "siitcams.archives.bookProcess.status01","新增组卷"),
    PROCESS_STATUS02("02", "siitcams.archives.bookProcess.status02","编辑组卷"),
    PROCESS_STATUS03("03", "siitcams.archives.bookProcess.status03","拆卷"),
    PROCESS_STATUS04("04", "siitcams.archives.bookProcess.status04","移交复核"),
    PROCESS_STATUS05("05", "siitcams.archives.bookProcess.status05","复核驳回"),
    PROCESS_STATUS06("06", "siitcams.archives.bookProcess.status06","生成卷号"),
    PROCESS_STATUS07("07", "siitcams.archives.bookProcess.status07","打印条码"),
    PROCESS_STATUS08("08", "siitcams.archives.bookProcess.status08","打印目录"),
    PROCESS_STATUS09("09", "siitcams.archives.bookProcess.status09","打印封面"),
    /**
     * From here on, action codes 10 to 13 equal the state codes of STATUS_10 to STATUS_13. A code
     * string therefore resolves to one constant only when the caller knows whether it holds a
     * state or an action.
     */
    PROCESS_STATUS10("10", "siitcams.archives.bookProcess.status10","加入装盒"),
    PROCESS_STATUS11("11", "siitcams.archives.bookProcess.status11","撤销装盒"),
    PROCESS_STATUS12("12", "siitcams.archives.bookProcess.status12","上架"),
    PROCESS_STATUS13("13", "siitcams.archives.bookProcess.status13","影像借阅"),
    PROCESS_STATUS14("14", "siitcams.archives.bookProcess.status14","原件借阅"),
    PROCESS_STATUS15("15", "siitcams.archives.bookProcess.status15","借阅出库"),
    PROCESS_STATUS16("16", "siitcams.archives.bookProcess.status16","借阅归库"),
    PROCESS_STATUS17("17", "siitcams.archives.bookProcess.status17","盘点"),
    PROCESS_STATUS18("18", "siitcams.archives.bookProcess.status18","鉴定"),
    PROCESS_STATUS19("19", "siitcams.archives.bookProcess.status19","移库"),
    PROCESS_STATUS20("20", "siitcams.archives.bookProcess.status20","销毁"),
    PROCESS_STATUS21("21", "siitcams.archives.bookProcess.status21","下架"),
    PROCESS_STATUS22("22", "siitcams.archives.bookProcess.status22","新增质检"),
    PROCESS_STATUS23("23", "siitcams.archives.bookProcess.status23","质检下架"),
    PROCESS_STATUS24("24", "siitcams.archives.bookProcess.status24","删除质检批次"),
    PROCESS_STATUS25("25", "siitcams.archives.bookProcess.status25","编辑质检批次"),
    PROCESS_STATUS26("26", "siitcams.archives.bookProcess.status26","接收"),
    PROCESS_STATUS27("27", "siitcams.archives.bookProcess.status27","拒接"),
    PROCESS_STATUS28("28", "siitcams.archives.bookProcess.status28","重新生成卷号"),
    PROCESS_STATUS29("29", "siitcams.archives.bookProcess.status29","编辑后更新卷信息"),
    PROCESS_STATUS30("30", "siitcams.archives.bookProcess.status30","移交");

    /**
     * languageCode follows the same numbering, with bookProcess in place of book for the actions.
     */
    public final String status;
    public final String languageCode;
    public final String comments;
    BookStatusEnum(String status, String languageCode, String comments){
        this.status = status;
        this.languageCode = languageCode;
        this.comments = comments;
    }
}
