/*
 * Receives a JSON body and passes it unchanged to ImageReviewService.saveActiveData, returning
 * that service's BizOutput or an error built from whatever it threw.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自动归档指定单据
 */
@RestController
@RequestMapping(value="/{mode}/autoActiveApi")
@Api(tags = "自动归档指定单据")
public class AutoActiveApi {
	
	private static final Logger logger = LoggerFactory.getLogger(AutoActiveApi.class);
	
	@Autowired
	private ImageReviewService imageReviewServic;
	
	/**
	 * 自动归档指定单据数据
	 */
	@ApiOperation("自动归档数据")
	@RequestMapping(value = "/autoActive",method = RequestMethod.POST)	
	public BizOutput autoActive(@RequestBody JSONObject param) {
		// A fresh UUID tags both the request log line and the return log line, so the two lines
		// for one call can be matched.
		String uuid = Convert.getUUID();
		logger.info("自动归档接收参数为["+uuid+"]: "+param);
			
		BizOutput biz = new BizOutput();		
		try {
			biz = imageReviewServic.saveActiveData(param);
		}catch(BussException ex) {
			// A BussException carries its own finished BizOutput, which is returned as is and
			// logged only at info level.
			biz = ex.getError();
			logger.info(biz.getErrorMessage());
		}catch (Exception ex) {
			// Any other exception becomes FRAME_AUTOACTIVE_00001 with its message and is logged
			// with the stack trace.
			biz.setErrorCode("FRAME_AUTOACTIVE_00001",ex.getMessage());
			logger.error(biz.getErrorMessage(), ex);	
		}
		// The response is serialized to JSON for this log line whichever path produced it.
		logger.info("自动归档接收参数为 return ["+uuid+"]: "+JSONObject.toJSONString(biz));	
		return biz;
	}
	
}
