/*
 * Answers the FileCenterServiceClient upload and delete calls locally: each logs an error and
 * returns null, and no file is sent or removed. A null BizOutput is therefore the only failure
 * signal callers get.
 */
package com.nornenix.wfw.frame.client;

import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileCenterServiceClientHystric implements FileCenterServiceClient {
	private static Logger logger = LoggerFactory.getLogger(FileCenterServiceClientHystric.class);
 
	@Override
	public BizOutput uploadFile(MultipartFile multipartFile, String savepath, String time, String ticket,
			String savetype, String filemd5, String downpath) {
		logger.error("FileCenterServiceClientHystric ==>  uploadFile error");
		return null;

	}
 
	/**
	 * The File overload works like the MultipartFile one, and the file and path arguments are
	 * ignored.
	 */
	@Override
	public BizOutput uploadFile(File f, String savepath, String time, String ticket, String savetype, String filemd5,
			String downpath) {
		logger.error("FileCenterServiceClientHystric ==>  uploadFile error");
		return null;
	}
 
	@Override
	public BizOutput deleteFile(String savepath, String time, String ticket, String savetype) {
		logger.error("FileCenterServiceClientHystric ==>  deleteFile error");
		return null;
	}

}
