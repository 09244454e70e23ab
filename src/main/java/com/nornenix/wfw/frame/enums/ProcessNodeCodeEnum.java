/*
 * Lists workflow node type codes, each equal to its constant name and paired with a label. The
 * enum has only public final fields and no lookup.
 */
package com.nornenix.wfw.frame.enums;

/**
 *
 *        流程节点类型code
 */

public enum ProcessNodeCodeEnum {

    FILE("FILE","条目操作"),
    BOOK("BOOK","卷操作"),
    BOX("BOX","盒操作"),
    SHELF("SHELF","上架操作"),
    BORROW("BORROW","借阅操作"),
    EFILE("EFILE","电子清册"),
    AUDIT("AUDIT","档案质检");

    public final String  nodeCode;
    public final String comments;

    ProcessNodeCodeEnum(String nodeCode, String comments) {
        this.nodeCode = nodeCode;
        this.comments = comments;
    }
}
