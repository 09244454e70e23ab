/*
 * Contract for turning paired column and direction arrays into an order-by clause string.
 */
package com.nornenix.wfw.frame.siitannotation;

public interface IExpExcelSortServer {
    String getExpExcelSort(String[] colnames, String[] orders) throws IllegalAccessException;
}
