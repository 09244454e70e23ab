/*
 * Holds the status code, body bytes and headers of an HTTP response; its constructors are
 * package-private, so only code in this package creates it.
 */
package com.nornenix.wfw.frame.utils.http;

import java.util.Map;

public class HttpResult {
	int statusCode;
	byte[] content;
	Map<String, String> header;
	
	HttpResult(int code){
		this(code, null, null);
	}
	
	HttpResult(int code, byte[] content){
		this(code, content,  null);
	}
	
	HttpResult(int code, byte[] content, Map<String, String> header){
		this.statusCode = code;
		this.content = content;
		this.header = header;
	}

	
	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * The header map is null when the one- or two-argument constructor was used, so this call then
	 * throws NullPointerException.
	 */
	public String getHeader(String name) {
		return header.get(name);
	}
	
	public Map<String, String> getAllHeader() {
		return header;
	}
	
}
