/*
 * Plain mutable bean describing a scanned upload: its MD5 text, the key of the file server holding
 * it, the path it was saved to, and the server it was uploaded to. Values are stored as given
 * without checks.
 */
package com.nornenix.wfw.frame.dto;

/**
 * 扫描上传的附件信息
 */
public class FileInfoDTO {

	/** 文件MD5 */
	private String filemd5;
	/** 文件服务器主键 */
	private String fileserveruuid;
	/** 保存路径 */
	private String savePath;
	/** 上传服务器 */
	private String ftpserver;

	public String getFilemd5() {
		return filemd5;
	}

	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}

	public String getFileserveruuid() {
		return fileserveruuid;
	}

	public void setFileserveruuid(String fileserveruuid) {
		this.fileserveruuid = fileserveruuid;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setFtpserver(String ftpserver) {
		this.ftpserver = ftpserver;
	}
}
