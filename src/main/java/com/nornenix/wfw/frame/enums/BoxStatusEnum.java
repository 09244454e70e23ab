/*
 * Holds the states of an archive box and the actions logged against it as triples of code, dotted
 * key and Chinese label. States 0 to 8 cover temporary box, boxed, shelved, transferred, missing,
 * received, refused, borrowed and out of storage. Actions use zero-padded codes 01 to 13.
 */
package com.nornenix.wfw.frame.enums;

public enum BoxStatusEnum {

    STATUS_0("0", "siitcams.archives.box.status0","临时盒"),
    STATUS_1("1", "siitcams.archives.box.status1","已装盒"),
    STATUS_2("2", "siitcams.archives.box.status2","已上架"),
    STATUS_3("3", "siitcams.archives.box.status3","已移交"),
    STATUS_4("4", "siitcams.archives.box.status4","已缺失"),
    STATUS_5("5", "siitcams.archives.box.status5","已接收"),
    STATUS_6("6", "siitcams.archives.box.status6","已拒接"),
    STATUS_7("7", "siitcams.archives.box.status7","已借阅"),
    STATUS_8("8", "siitcams.archives.box.status8","已出库"),
    /**
     * Because the states stop at 8 and actions are padded to two digits, no action code equals a
     * state code in this enum.
     */
    PROCESS_STATUS01("01", "siitcams.archives.boxProcess.status01","新增装盒"),
    PROCESS_STATUS02("02", "siitcams.archives.boxProcess.status02","编辑装盒"),
    PROCESS_STATUS03("03", "siitcams.archives.boxProcess.status03","拆盒"),
    PROCESS_STATUS04("04", "siitcams.archives.boxProcess.status04","生成盒号"),
    PROCESS_STATUS05("05", "siitcams.archives.boxProcess.status05","打印条码"),
    PROCESS_STATUS06("06", "siitcams.archives.boxProcess.status06","打印盒脊"),
    PROCESS_STATUS07("07", "siitcams.archives.boxProcess.status07","打印封面"),
    PROCESS_STATUS08("08", "siitcams.archives.boxProcess.status08","上架"),
    PROCESS_STATUS09("09", "siitcams.archives.boxProcess.status09","盘点"),
    PROCESS_STATUS10("10", "siitcams.archives.boxProcess.status10","鉴定"),
    PROCESS_STATUS11("11", "siitcams.archives.boxProcess.status11","移交"),
    PROCESS_STATUS12("12", "siitcams.archives.boxProcess.status12","销毁"),
    PROCESS_STATUS13("13", "siitcams.archives.boxProcess.status13","下架");

    /**
     * languageCode follows box.statusN for states and boxProcess.statusNN for actions.
     */
    public final String status;
    public final String languageCode;
    public final String comments;
    BoxStatusEnum(String status, String languageCode, String comments){
        this.status         = status;
        this.languageCode   = languageCode;
        this.comments       = comments;
    }
}
