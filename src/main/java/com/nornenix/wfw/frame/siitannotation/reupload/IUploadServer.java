package com.nornenix.wfw.frame.siitannotation.reupload;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Map;

public interface IUploadServer {
	
	/**
	 * 校验参数
	 * @param parameters
	 * @param formdata
	 * @param files
	 */
	public void valiParam(JSONObject parameters,Map<String,Object> formdata,  Map<String,Object> files)throws Exception;
	
	
	
	/**
	 * 保存表单信息
	 * @param parameters
	 * @param formdata
	 * @param files
	 * @param tabuuid
	 * @return
	 */
	public BizOutput saveFormData(JSONObject parameters,Map<String,Object> formdata,  Map<String,Object> files,String tabuuid)throws Exception;

}
