package com.nornenix.wfw.frame.siitannotation.synfile;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

/**  
 * <p>Title: ISynFileServer.java</p>  
 */
public interface ISynFileServer {
	/**
	 * 输入参数目前默认包含两个键，一个是pagedata[页面数据对象]
	 * extend[其他附带参数，需要后台处理的一些标识]
	 * @param pagedata
	 * @param extend
	 * @return
	 */
	BizOutput saveBussInfo(JSONObject pagedata ,JSONObject extend) throws Exception;
}
