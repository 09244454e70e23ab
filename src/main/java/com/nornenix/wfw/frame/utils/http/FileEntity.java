/*
 * Holds one file part of a multipart request; the byte array is kept and returned as passed,
 * without copying.
 */
package com.nornenix.wfw.frame.utils.http;

/**
 * multipart 请求中的一个文件部分：部件名、文件名、内容
 */
public class FileEntity {
	private final String name;
	private final String filename;
	private final byte[] bytes;

	public FileEntity(String name, String filename, byte[] bytes) {
		this.name = name;
		this.filename = filename;
		this.bytes = bytes;
	}

	public String getName() {
		return name;
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
