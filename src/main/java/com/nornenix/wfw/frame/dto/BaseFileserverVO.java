/*
 * Mutable bean describing one file storage server setting: an id and name, FTP host, user,
 * password and root list, local and target paths, and a server type, address, port and save type.
 * Every value is a String with a plain getter and setter, and nothing is parsed or checked here.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 文件存储
 */
public class BaseFileserverVO {

    private String tabuuid;

    private String servername;

    private String serviceaddress;

    private String ftpip;

    private String ftpusername;

    /**
     * Stored exactly as given; this class applies no encoding or masking.
     */
    private String ftppwd;

    private String rootlist;

    /**
     * Kept as text, so the code that connects must parse it and deal with empty or non-numeric
     * values, since nothing here does.
     */
    private String port;

    private String localpath;

    private String barenable;

    private String targetpath;

    private String servertype;

    /**
     * A separate field from serviceaddress, spelled as it stands; the two are stored and read
     * independently, so setting one does not fill the other.
     */
    private String severaddress;

    /**
     * A second port value, independent of port; this class does not decide which of the two
     * applies.
     */
    private String serverport;

    private String savetype;

    public String getTabuuid() {
        return tabuuid;
    }

    public void setTabuuid(String tabuuid) {
        this.tabuuid = tabuuid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getServiceaddress() {
        return serviceaddress;
    }

    public void setServiceaddress(String serviceaddress) {
        this.serviceaddress = serviceaddress;
    }

    public String getFtpip() {
        return ftpip;
    }

    public void setFtpip(String ftpip) {
        this.ftpip = ftpip;
    }

    public String getFtpusername() {
        return ftpusername;
    }

    public void setFtpusername(String ftpusername) {
        this.ftpusername = ftpusername;
    }

    public String getFtppwd() {
        return ftppwd;
    }

    public void setFtppwd(String ftppwd) {
        this.ftppwd = ftppwd;
    }

    public String getRootlist() {
        return rootlist;
    }

    public void setRootlist(String rootlist) {
        this.rootlist = rootlist;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getBarenable() {
        return barenable;
    }

    public void setBarenable(String barenable) {
        this.barenable = barenable;
    }

    public String getTargetpath() {
        return targetpath;
    }

    public void setTargetpath(String targetpath) {
        this.targetpath = targetpath;
    }

    public String getServertype() {
        return servertype;
    }

    public void setServertype(String servertype) {
        this.servertype = servertype;
    }

    public String getSeveraddress() {
        return severaddress;
    }

    public void setSeveraddress(String severaddress) {
        this.severaddress = severaddress;
    }

    public String getServerport() {
        return serverport;
    }

    public void setServerport(String serverport) {
        this.serverport = serverport;
    }

    public String getSavetype() {
        return savetype;
    }

    public void setSavetype(String savetype) {
        this.savetype = savetype;
    }
}
