/*
 * A Spring service implementing IUploadServer, tagged with UploadFilter formcode "zhangsan" and
 * version 1, whose validation and save steps only print the received parameters to standard
 * output.
 */
package com.nornenix.wfw.frame.siitannotation;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.siitannotation.reupload.IUploadServer;
import com.nornenix.wfw.frame.siitannotation.reupload.UploadFilter;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
@UploadFilter(formcode="zhangsan",version=1)
public class Test2 implements IUploadServer {

	@Override
	public void valiParam(JSONObject param, Map<String, Object> barinfo, Map<String, Object> forminfo) throws Exception {
		System.out.println("接收到参数为2："+param);
	}

	@Override
	public BizOutput saveFormData(JSONObject param, Map<String, Object> barinfo, Map<String, Object> forminfo,
			String ip) throws Exception {
		System.out.println("run接收到参数为2："+param);
		// The save step builds no BizOutput and hands null back to its caller.
		return null;
	}



}
