/*
 * Declares a Feign client for the file center service that uploads a multipart file together with
 * savepath, time, ticket, savetype, filemd5 and downpath values, and deletes a stored file by
 * savepath. Both upload methods post to the same endpoint and differ only in the type that carries
 * the file.
 */
package com.nornenix.wfw.frame.client;

import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.io.File;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * Calls resolve through the service id fileCenterService; FileCenterServiceClientHystric answers
 * in place of the service when a call fails and fallbacks are enabled.
 */
@FeignClient(name = "fileCenterService", contextId = "frameFileCenterClient",  fallback = FileCenterServiceClientHystric.class)
public interface FileCenterServiceClient {

	/**
	 * 上传文件
	 * @param multipartFile
	 * @param savepath
	 * @param time
	 * @param ticket
	 * @param savetype
	 * @param filemd5
	 * @param downpath
	 * @return
	 */
	@RequestMapping(value = "/filecenter/uploadFile",method = RequestMethod.POST,consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	BizOutput uploadFile(@RequestPart("file") MultipartFile multipartFile, @RequestParam("savepath") String savepath,
			@RequestParam("time") String time, @RequestParam("ticket") String ticket,
			@RequestParam("savetype") String savetype, @RequestParam("filemd5") String filemd5,
			@RequestParam("downpath") String downpath);

	/**
	 * Overload taking a java.io.File under the same part name file; it works only if the
	 * configured encoder can write a File as a multipart part.
	 */
	@RequestMapping(value = "/filecenter/uploadFile",method = RequestMethod.POST,consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	BizOutput uploadFile(@RequestPart("file") File f, @RequestParam("savepath") String savepath,
			@RequestParam("time") String time, @RequestParam("ticket") String ticket,
			@RequestParam("savetype") String savetype, @RequestParam("filemd5") String filemd5,
			@RequestParam("downpath") String downpath);

	/**
	 * 文件服务器删除附件
	 * @param savepath
	 * @param time 
	 * @param ticket
	 * @param savetype
	 * @return
	 */
	@RequestMapping(value = "/filecenter/deleteFile",method =RequestMethod.POST)
	BizOutput deleteFile(@RequestParam("savepath") String savepath,@RequestParam("time") String time,
			@RequestParam("ticket") String ticket,@RequestParam("savetype") String savetype);

}
