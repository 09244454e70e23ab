/*
 * Sorts a file into a preview kind by its extension and, for some kinds, by a separately supplied
 * type string; each kind carries a numeric-string code read through getCode().
 */
package com.nornenix.wfw.frame.enu;

public enum ReviewType {

    NO_SUPPORT("-1"),
    IMAGE("0"),// 图片
    PDF("1"),// PDF
    EXTERNAL_URL("2"),// 外链
    OFD("6"),
    VIDEO("7"),
    WORD("8"),// WORD
    EXCEL("9");// EXCEL

    private String code;

    ReviewType(String code) {
        this.code = code;
    }

    /**
     * Takes the text after the last dot and upper-cases it, so "scan.v2.pdf" gives "PDF". A name
     * with no dot, or whose only dot is the first character, gives an empty extension. Images are
     * tested first, so "a.png" with filetype "PDF" is IMAGE. filetype is compared case-sensitively
     * and only for PDF, OFD and the audio/video group. A null filename throws
     * NullPointerException.
     */
    public static ReviewType assortByFilename(String filename, String filetype) {
        // 截取后缀名判断
        String ext = filename.substring(filename.lastIndexOf(".") > 0 ? filename.lastIndexOf(".") + 1 : filename.length()).toUpperCase();
        if ("JPG".equals(ext) || "JPEG".equals(ext) || "PNG".equals(ext) || "GIF".equals(ext)) {// 图片
            return IMAGE;
        } else if ("PDF".equals(ext) || "PDF".equals(filetype)) {
            return PDF;
        } else if ("OFD".equals(ext) || "OFD".equals(filetype)) {
            return OFD;
        } else if ("MP4".equals(ext) || "MP4".equals(filetype) || "MP3".equals(ext) || "MP3".equals(filetype) || "WAV".equals(ext) || "WAV".equals(filetype) || "FLAC".equals(ext) || "FLAC".equals(filetype)) {
            return VIDEO;
        } else if ("DOCX".equals(ext)) {
            return WORD;
        } else if ("XLSX".equals(ext)) {
            return EXCEL;
        }
        return NO_SUPPORT;
    }

    public String getCode() {
        return code;
    }
}
