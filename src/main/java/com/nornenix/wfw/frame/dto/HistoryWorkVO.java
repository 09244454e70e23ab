package com.nornenix.wfw.frame.dto;

/**
 * 已办工作（siittool historyWork 查询结果）
 */
public class HistoryWorkVO {

}
