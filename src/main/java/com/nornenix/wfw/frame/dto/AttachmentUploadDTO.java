/*
 * Carries the inputs of one attachment upload between layers as a mutable bean: the file itself,
 * either as a Spring MultipartFile or as a name plus raw bytes; a second name and byte pair for
 * the source file; optional encoded text with its own file name; and flags and settings held as
 * plain strings and string maps. Nothing here validates, converts or copies anything. Each getter
 * returns the stored reference and each setter replaces it, so the code that reads the object
 * decides which fields must be filled.
 */
package com.nornenix.wfw.frame.dto;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 附件上传DTO
 */
public class AttachmentUploadDTO {

    /**
     * 上传源
     */
    private String uploadop;

    /**
     * 源文件名称
     */
    private String oldFileName;

    /**
     * 源文件二进制流
     */
    private byte[] oldFileBytes;

    /**
     * 附件版本
     */
    private String annextypeCode;
    /**
     * Boxed Integer, so it stays null until set, and callers that unbox it must check for null
     * first.
     */
    private Integer annextypeIndex;

    /**
     * Kept as a String paired with issuerFileName; any decoding happens in the code that reads it.
     */
    private String issuerBase64Str;
    private String issuerFileName;

    /**
     * Spring's multipart upload handle, valid only while its request is being processed, so its
     * content must be read before the DTO is handed to work that outlives the request.
     */
    private MultipartFile file;

    private String filename;

    /**
     * Lets callers that already hold the content in memory pass it without a MultipartFile; the
     * array is shared, not copied.
     */
    private byte[] filebyte;

    //客户编号
    private String typeflag;

    //条码
    private String barcode;

    //用户account
    private String useraccount;

    /**
     * This field and isIgnored, isocr and isAutoTable are held as Strings, so this class never
     * rejects or normalises null, empty or differently spelled values.
     */
    private String isfg;

    private String bookUuid;

    //快照上传到后台之前，修改Excel数据后的新数据
    private String selectData;

    private String ruleStr;

    private String ruleCol;

    private String isIgnored;


    /**
     * The caller's map is stored as is, and the getter hands out the same map, so edits made
     * through it change this DTO.
     */
    private Map<String, String> formtype;

    /**
     * 内存激活码 不向前台暴露上传过程如验证内存激活码等
     */
    private String configId;

    /**
     * 是否发送ocr识别请求
     */
    private String isocr;

    /**
     * 数据源
     */
    private String datasource;

    private String isAutoTable;

    /**
     * 业务类型列表
     */
    List<Map<String, String>> busstypes;

    /**
     * 基础配置项平台文件服务器配置
     */
    Map<String, String> fileserver;

    /**
     * 基础配置项系统条码配置
     */
    Map<String, String> publicBarcode;

    //labelUuid
    private String labelUuid;

    //xbrl的数据
    private String xbrlData;

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    public String getIsAutoTable() {
        return isAutoTable;
    }

    public void setIsAutoTable(String isAutoTable) {
        this.isAutoTable = isAutoTable;
    }

    public String getIssuerBase64Str() {
        return issuerBase64Str;
    }

    public void setIssuerBase64Str(String issuerBase64Str) {
        this.issuerBase64Str = issuerBase64Str;
    }

    public String getIssuerFileName() {
        return issuerFileName;
    }

    public void setIssuerFileName(String issuerFileName) {
        this.issuerFileName = issuerFileName;
    }

    public String getAnnextypeCode() {
        return annextypeCode;
    }

    public void setAnnextypeCode(String annextypeCode) {
        this.annextypeCode = annextypeCode;
    }

    public Integer getAnnextypeIndex() {
        return annextypeIndex;
    }

    public void setAnnextypeIndex(Integer annextypeIndex) {
        this.annextypeIndex = annextypeIndex;
    }

    /**
     * Returns the stored array itself, so writing into it changes the bytes that every later
     * reader of this DTO sees.
     */
    public byte[] getOldFileBytes() {
        return oldFileBytes;
    }

    public void setOldFileBytes(byte[] oldFileBytes) {
        this.oldFileBytes = oldFileBytes;
    }

    public String getOldFileName() {
        return oldFileName;
    }

    public void setOldFileName(String oldFileName) {
        this.oldFileName = oldFileName;
    }

    public String getXbrlData() {
        return xbrlData;
    }

    public void setXbrlData(String xbrlData) {
        this.xbrlData = xbrlData;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getIsocr() {
        return isocr;
    }

    public void setIsocr(String isocr) {
        this.isocr = isocr;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getUploadop() {
        return uploadop;
    }

    public void setUploadop(String uploadop) {
        this.uploadop = uploadop;
    }

    public Map<String, String> getFormtype() {
        return formtype;
    }

    public void setFormtype(Map<String, String> formtype) {
        this.formtype = formtype;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public byte[] getFilebyte() {
        return filebyte;
    }

    public void setFilebyte(byte[] filebyte) {
        this.filebyte = filebyte;
    }

    public MultipartFile getFile() {
        return file;
    }

    public void setFile(MultipartFile file) {
        this.file = file;
    }

    /**
     * busstypes, fileserver and publicBarcode have no access modifier, so code in this package can
     * also read or replace them without going through these accessors.
     */
    public List<Map<String, String>> getBusstypes() {
        return busstypes;
    }

    public void setBusstypes(List<Map<String, String>> busstypes) {
        this.busstypes = busstypes;
    }

    public Map<String, String> getFileserver() {
        return fileserver;
    }

    public void setFileserver(Map<String, String> fileserver) {
        this.fileserver = fileserver;
    }

    public Map<String, String> getPublicBarcode() {
        return publicBarcode;
    }

    public void setPublicBarcode(Map<String, String> publicBarcode) {
        this.publicBarcode = publicBarcode;
    }

    public String getTypeflag() {
        return typeflag;
    }

    public void setTypeflag(String typeflag) {
        this.typeflag = typeflag;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getIsfg() {
        return isfg;
    }

    public void setIsfg(String isfg) {
        this.isfg = isfg;
    }

    public String getBookUuid() {
        return bookUuid;
    }

    public void setBookUuid(String bookUuid) {
        this.bookUuid = bookUuid;
    }

    public String getSelectData() {
        return selectData;
    }

    public void setSelectData(String selectData) {
        this.selectData = selectData;
    }

    public String getRuleStr() {
        return ruleStr;
    }

    public void setRuleStr(String ruleStr) {
        this.ruleStr = ruleStr;
    }

    public String getRuleCol() {
        return ruleCol;
    }

    public void setRuleCol(String ruleCol) {
        this.ruleCol = ruleCol;
    }

    public String getIsIgnored() {
        return isIgnored;
    }

    public void setIsIgnored(String isIgnored) {
        this.isIgnored = isIgnored;
    }

    

}
