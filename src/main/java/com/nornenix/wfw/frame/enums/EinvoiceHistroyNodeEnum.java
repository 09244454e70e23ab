/*
 * Names the steps an electronic invoice's history can record: upload, CA check, recognition,
 * verification and reimbursement linking, each with a node code and a Chinese label.
 */
package com.nornenix.wfw.frame.enums;

public enum EinvoiceHistroyNodeEnum {
    UPLOAD("UPLOAD","上传"),
    CA("CA","CA检查"),
    OCR("OCR","识别"),
    CHECK("CHECK","核验"),
    LINKBILL("LINKBILL","关联报销");
    public final String flownode;
    public final String flowname;
    EinvoiceHistroyNodeEnum(String flownode,String flowname){
        this.flownode = flownode;
        this.flowname = flowname;
    }
}
