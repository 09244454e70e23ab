/*
 * Supported message languages; languageVal gives each one's key suffix and maps null to zh_CN.
 */
package com.nornenix.wfw.frame.errori18n;

public enum SiitLanguage {
    ZH_CN, EN_US;

    public static String languageVal(SiitLanguage lang) {
        if (ZH_CN == lang) {
            return "zh_CN";
        }
        if (EN_US == lang) {
            return "en_US";
        }
        return "zh_CN";
    }
}
