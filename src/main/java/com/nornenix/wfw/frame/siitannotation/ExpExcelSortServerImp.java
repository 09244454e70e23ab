/*
 * Joins paired column names and sort directions into an SQL order-by clause. The class's own
 * annotation declares SCANORDER DESC for the BARCODE_01 and BARCODE keys.
 */
package com.nornenix.wfw.frame.siitannotation;

import org.springframework.stereotype.Component;

@ExpExcelSortFilter(sourcekeys = {"BARCODE_01","BARCODE"},colnames = {"SCANORDER"},orders = {"DESC"})
@Component
public class ExpExcelSortServerImp implements IExpExcelSortServer {

    @Override
    public String getExpExcelSort(String[] colnames, String[] orders) throws IllegalAccessException {
        if (colnames.length != orders.length) throw new IllegalAccessException("colnames and orders have different lengths!");
        String str = "";
        if (colnames.length > 0){
            str = "order by ";
            for (int i=0;i<colnames.length;i++){
                str = str + colnames[i]+" ";
                str = str + orders[i]+",";
            }
        }
        // Drops the final comma, so {"SCANORDER"} with {"DESC"} gives "order by SCANORDER DESC".
        // Empty arrays skip the loop and return an empty string.
        if (str.endsWith(",")){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }
}
