/*
 * Carries the result of a file upload: a success flag, a message, file metadata and a list of
 * uploaded items.
 */
package com.nornenix.wfw.frame.utils;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class UploadModel {

	@Getter @Setter private boolean status = false;
	@Getter
	private String msg;
	@Getter
	@Setter
	private String filemd5;
	@Getter
	@Setter
	private String filesize;
	@Getter
	@Setter
	private String topdfflag;
	
	@Getter
	@Setter
	private String filename;
	
	@Getter@Setter private String excfileid;
	
	@Getter
	@Setter
	private List<UploadFileItem> listfile;

	@Getter
	@Setter
	private String filemd5pdf;

	@Getter
	@Setter
	private String pages;

	/**
	 * Setting a message also resets status to false, so on success setStatus(true) must come after
	 * any setMsg call.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		this.status = false;
	}

}
