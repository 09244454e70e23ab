/*
 * Declares the workflow calls made to the service registered as siitjbpmService: listing deployed
 * processes, starting one, reading the next step or next approvers, and completing a task to reach
 * the next node. The path attribute prefixes every mapping, so startProcess is sent to
 * /siitjbpm/startProcess. All six methods use POST and declare throws Exception. getStepItem and
 * getStepItemByLabel send their ids as query parameters; the others post a DTO or JSON object as
 * the body, or no body at all for queryPageView.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.jbpm.CompleteTaskBeanDTO;
import com.nornenix.wfw.frame.dto.jbpm.StartFlowBeanDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "siitjbpmService",path = "/siitjbpm",contextId = "siitJbpmClient")
public interface JbpmClient {

    /**
     * 获取所有已部署流程
     */
    @ApiOperation(value = "获取已部署的流程")
    @RequestMapping(value = "/queryPageView", method = RequestMethod.POST)
    BizOutput queryPageView() throws Exception;

    /**
     * 发起流程处理
     */
    @ApiOperation(value = "发起流程")
    @RequestMapping(value = "/startProcess", method = RequestMethod.POST)
   BizOutput startProcess(@RequestBody StartFlowBeanDTO startFlowBean) throws Exception;

    /**
     * 根据流程id获取下一步
     * @param processId
     */
    @ApiOperation(value = "获取下一步")
    @RequestMapping(value = "/getStepItem", method = RequestMethod.POST)
    BizOutput getStepItem(@RequestParam("processId") String processId) throws Exception;
    
    /**
     * 根据当前信息获取下一批审批用户
     * @param params
     */
    @ApiOperation(value = "获取下一批审批用户")
    @RequestMapping(value = "/getNextUser", method = RequestMethod.POST)
    BizOutput getNextUser(@RequestBody JSONObject params) throws Exception;
    
    /**
     * 根据当前信息进入下一个节点
     * @param completeTaskBean
     */
    @ApiOperation(value = "获取下一节点")
    @RequestMapping(value = "/completeToNextTask", method = RequestMethod.POST)
    BizOutput completeToNextTask(@RequestBody CompleteTaskBeanDTO completeTaskBean) throws Exception;
    
    /**
     * 根据流程id和标签获取下一步
     * @param processId
     * @param label
     */
    @ApiOperation(value = "获取下一步")
    @RequestMapping(value = "/getStepItemByLabel", method = RequestMethod.POST)
    BizOutput getStepItemByLabel(@RequestParam("processId") String processId,@RequestParam("label") String label) throws Exception;
}
