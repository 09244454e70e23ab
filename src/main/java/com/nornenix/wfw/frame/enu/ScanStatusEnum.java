/*
 * Maps scan state strings "0" to "5" to constants, with NONE standing for a null state.
 */
package com.nornenix.wfw.frame.enu;

public enum ScanStatusEnum {
    NONE(null), NO_NEED_SCAN("0"), NOT_SCAN("1"), SCANNED("2"), RESCANNING("3"), ARCHIVED("4"), DISCARD("5");

    String state;

    ScanStatusEnum(String state) {
        this.state = state;
    }

    public String state() {
        return this.state;
    }

    /**
     * Returns the first constant whose state equals the argument. A null argument matches NONE
     * through the == test, and any unmatched string also falls back to NONE.
     */
    public static ScanStatusEnum getStatus(String state) {
        for (ScanStatusEnum en : ScanStatusEnum.values()) {
            if ((en.state() == null && en.state() == state) || (en.state() != null && en.state().equals(state))) {
                return en;
            }
        }
        return ScanStatusEnum.NONE;
    }
}
