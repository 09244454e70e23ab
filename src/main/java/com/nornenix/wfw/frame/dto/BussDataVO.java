/*
 * Mutable bean for one business data record: its id, the partition it belongs to, the month and
 * year it falls in, its document number and its branch code, all held as Strings with no format
 * checks.
 */
package com.nornenix.wfw.frame.dto;

public class BussDataVO {

    private String tabuuid;

    // 所属分区
    private String partitionValue;

    // 所属月
    private String dataMonth;

    // 所属年
    private String dataYear;

    // 单据编号
    private String barcode;

    // 机构编码
    private String branchcode;

    /**
     * Leaves every field null, for frameworks that create the bean first and then call the
     * setters.
     */
    public BussDataVO(){}

    /**
     * Takes the six values in field order. Because all of them are Strings, swapping dataMonth and
     * dataYear, or barcode and branchcode, still compiles and silently stores the wrong values.
     */
    public BussDataVO(String tabuuid,
                      String partitionValue,
                      String dataMonth,
                      String dataYear,
                      String barcode,
                      String branchcode){
        this.tabuuid = tabuuid;
        this.partitionValue = partitionValue;
        this.dataMonth = dataMonth;
        this.dataYear = dataYear;
        this.barcode = barcode;
        this.branchcode = branchcode;
    }

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getPartitionValue() {
        return partitionValue;
    }

    public void setPartitionValue(String partitionValue) {
        this.partitionValue = partitionValue;
    }

    public String getDataMonth() {
        return dataMonth;
    }

    public void setDataMonth(String dataMonth) {
        this.dataMonth = dataMonth;
    }

    public String getDataYear() {
        return dataYear;
    }

    public void setDataYear(String dataYear) {
        this.dataYear = dataYear;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }
}
