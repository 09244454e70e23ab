/*
 * Accepts a JSON body describing a supervised branch and hands it to
 * DataDataBranchService.addDataBranch, returning the BizOutput that service builds.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.service.DataDataBranchService;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分管机构接口
 */
@RestController
@RequestMapping(value = "/{mode}/dataBrach")
public class DataBrachAPI {
	
	private static final Logger log = LoggerFactory.getLogger(DataBrachAPI.class);
	
	@Autowired
	private DataDataBranchService dataDataBranchService;
	
	/**
	 *  分管机构信息新增
	 */
	@ApiOperation("新增分管机构")
	@RequestMapping(value = "/saveObj",method = RequestMethod.POST)	
	public BizOutput addDataBrach(@RequestBody JSONObject param) {
		// The full incoming body is logged at info level before any processing.
		log.info("同步分管机构信息："+param.toJSONString());
		BizOutput biz = new BizOutput();
		try {
			biz = dataDataBranchService.addDataBranch(param);
		}catch (Exception e) {
			// Any exception yields FRAME_SYNROLEBRANCH_001 with no argument, so the exception
			// detail reaches only the error log and never the caller.
			biz.setErrorCode("FRAME_SYNROLEBRANCH_001");
			log.error(biz.getErrorMessage(),e);
		}
		return biz;
	}

}
