package com.nornenix.wfw.frame.viewvo;

/**
 * 影像关联的发票信息
 */
public class DataAllTaxaddVO {

}
