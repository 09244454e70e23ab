package com.nornenix.wfw.frame.siitannotation.synfile;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

/**  
 * <p>Title: ISynFileTimerImpl.java</p>  
 * <p>Description: 同步执行定制化接口</p>  
 */
public interface ISynFileTimerImpl {
	/**
	 * 第一个参数是当前流程数据模型json,第二个是表单主表键值，第三个是过程中名称、目录值等，第四个是数据源链接参数,在前端链接中没有配置，但是后台有配置的链接参数信息
	 * @param pagedata
	 * @param formcode
	 * @param otherinfo
	 * @param dbinfo
	 * @return
	 */
	BizOutput synFileImpl(JSONObject pagedata ,JSONObject formcode,JSONObject otherinfo,JSONObject dbinfo) throws Exception;
}
