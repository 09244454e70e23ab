package com.nornenix.wfw.frame.siitannotation.requesterror;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求被拒绝（安全参数/登录校验未通过）时的处理插件，实现类以 @RequestErrorPlug(version) 标注，取版本最高者
 */
public interface IRequestError {

	/**
	 * @param rejosn 校验结果（返回给请求方的错误信息）
	 * @param request 被拒绝的请求
	 */
	void requestAOP(JSONObject rejosn, HttpServletRequest request);
}
