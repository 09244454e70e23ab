/*
 * Holds the states of a borrow request and the actions logged on it, each as code, dotted key and
 * Chinese label. States run from draft (0) through review, approval, partial and full release and
 * return, to abandoned (9) and interrupted end (10). Actions use zero-padded codes 01 to 14.
 */
package com.nornenix.wfw.frame.enums;

public enum BorrowStatusEnum {
    STATUS_0("0", "siitcams.archives.borrow.status0", "草稿"),
    STATUS_1("1", "siitcams.archives.borrow.status1", "待审核"),
    STATUS_2("2", "siitcams.archives.borrow.status2", "已驳回"),
    STATUS_3("3", "siitcams.archives.borrow.status3", "已通过"),
    /**
     * Release states 4 to 6 and return states 7 to 8 each separate the partial case from the full
     * one.
     */
    STATUS_4("4", "siitcams.archives.borrow.status4", "待出库"),
    STATUS_5("5", "siitcams.archives.borrow.status5", "部分出库"),
    STATUS_6("6", "siitcams.archives.borrow.status6", "全部出库"),
    STATUS_7("7", "siitcams.archives.borrow.status7", "部分归还"),
    STATUS_8("8", "siitcams.archives.borrow.status8", "全部归还"),
    STATUS_9("9", "siitcams.archives.borrow.status9", "已废弃"),
    /**
     * Code "10" here also belongs to PROCESS_STATUS10, the renewal request, so a code does not
     * identify a constant without knowing its group.
     */
    STATUS_10("10", "siitcams.archives.borrow.status10", "已中断结束"),
    PROCESS_STATUS01("01", "siitcams.archives.borrowProcess.status01", "新增"),
    PROCESS_STATUS02("02", "siitcams.archives.borrowProcess.status02", "选择档案"),
    PROCESS_STATUS03("03", "siitcams.archives.borrowProcess.status03", "修改"),
    PROCESS_STATUS04("04", "siitcams.archives.borrowProcess.status04", "删除"),
    PROCESS_STATUS05("05", "siitcams.archives.borrowProcess.status05", "申请"),
    PROCESS_STATUS06("06", "siitcams.archives.borrowProcess.status06", "审核驳回"),
    PROCESS_STATUS07("07", "siitcams.archives.borrowProcess.status07", "审核通过"),
    PROCESS_STATUS08("08", "siitcams.archives.borrowProcess.status08", "出库"),
    PROCESS_STATUS09("09", "siitcams.archives.borrowProcess.status09", "归库"),
    /**
     * Renewal request, rejection and approval take codes 10, 11 and 12.
     */
    PROCESS_STATUS10("10", "siitcams.archives.borrowProcess.status10", "续借申请"),
    PROCESS_STATUS11("11", "siitcams.archives.borrowProcess.status11", "续借驳回"),
    PROCESS_STATUS12("12", "siitcams.archives.borrowProcess.status12", "续借通过"),
    PROCESS_STATUS13("13", "siitcams.archives.borrowProcess.status13", "上传附件"),
    PROCESS_STATUS14("14", "siitcams.archives.borrowProcess.status14", "删除附件");


    public final String status;
    public final String languageCode;
    public final String comments;
    BorrowStatusEnum(String status, String languageCode, String comments){
        this.status         = status;
        this.languageCode   = languageCode;
        this.comments       = comments;
    }
}
