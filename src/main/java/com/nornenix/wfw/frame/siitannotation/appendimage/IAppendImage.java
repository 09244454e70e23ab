package com.nornenix.wfw.frame.siitannotation.appendimage;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;

import java.util.List;

/**
 * 补充image流程接口
 */
public interface IAppendImage {
	/**
	 * 补充image流程方法
	 * @param param input数据
	 * @return List<ImageReviewImageVO>
	 * @throws Exception exception
	 */
	List<ImageReviewImageVO> appendImage(JSONObject param, JSONObject extra) throws Exception;

}
