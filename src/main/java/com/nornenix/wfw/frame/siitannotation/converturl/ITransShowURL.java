package com.nornenix.wfw.frame.siitannotation.converturl;

import com.alibaba.fastjson.JSONObject;

/**
 * 实现图片显示自定义url转换放到接口
 */
public interface ITransShowURL {

	/**
	 * 图片显示url转换 方法
	 * @param param 页面请求参数
	 * @return String 返回新的转换后url
	 * @throws Exception exception
	 */
	String transURL(JSONObject param) throws Exception;

}
