package com.nornenix.wfw.frame.siitannotation.afterwards;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

/**
 * 匹配流程发起信息落库方法
 */
public interface IDataAfterwardsfills {

	/**
	 * 保存后操作流程待办
	 * @param param 入参数：新发起主档数据 无表头
	 * @param flowcode 入参
	 * @throws Exception 异常
	 */
	BizOutput saveAfteraddWaitdeal(JSONObject param,String flowcode) throws Exception;

	/**
	 * 修改后操作流程待办
	 * @param param 入参数：修改主档数据 无表头
	 * @param billcode 入参
	 * @throws Exception 异常
	 */
	BizOutput saveAfterEditWaitdeal(JSONObject param,String billcode) throws Exception;

}
