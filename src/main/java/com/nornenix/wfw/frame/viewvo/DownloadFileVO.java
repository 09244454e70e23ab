/*
 * Pairs a file name with its content; the content is set only through the constructor, while the
 * name can be replaced later.
 */
package com.nornenix.wfw.frame.viewvo;

/**
 * 下载的文件：文件名和内容
 */
public class DownloadFileVO {

	/** 文件名 */
	private String filename;
	/** 文件内容 */
	private byte[] filebytes;

	public DownloadFileVO(String filename, byte[] filebytes) {
		this.filename = filename;
		this.filebytes = filebytes;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public byte[] getFilebytes() {
		return filebytes;
	}
}
