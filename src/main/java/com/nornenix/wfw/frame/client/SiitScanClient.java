/*
 * Declares a Spring Cloud OpenFeign client for the service registered as daSiitScanService. Each
 * method is sent as an HTTP POST, with its argument serialized as the request body and the
 * response read back as a BizOutput. The contextId keeps this client's Feign configuration apart
 * from other clients aimed at the same service name. When a call fails and fallback is enabled,
 * the matching method of SiitScanClientHystric answers instead with an error-coded BizOutput.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "daSiitScanService", contextId = "frameDaSiitScanClient",
        fallback = SiitScanClientHystric.class)
public interface SiitScanClient {



    @RequestMapping(value = "/siitscan/service/saveTask", method = RequestMethod.POST)
    public BizOutput saveTask(@RequestBody ScanTaskDTO param);

    @RequestMapping(value = "/siitscan/service/newsaveTask", method = RequestMethod.POST)
    public BizOutput newsaveTask(@RequestBody JSONObject param);

    @RequestMapping(value = "/siitscan/service/saveTaskSHBC", method = RequestMethod.POST)
    public BizOutput saveTaskSHBC(@RequestBody JSONObject param) ;
    /**
     * The bare String argument is the whole request body, not a field inside a JSON object.
     */
    @RequestMapping(value = "/siitscan/service/deleteTask", method = RequestMethod.POST)
    public BizOutput deleteTask(@RequestBody String taskuuid) ;
    @RequestMapping(value = "/siitscan/service/deleteTaskByBarcode", method = RequestMethod.POST)
    public BizOutput deleteTaskByBarcode(@RequestBody String barcode) ;

    /**
     * Unlike the other methods, this path is under scanUploadstatusApi and the body is a plain
     * string-to-string map.
     */
    @RequestMapping(value = "/siitscan/scanUploadstatusApi/updateObj", method = RequestMethod.POST)
    public BizOutput updateObj(@RequestBody Map<String, String> scanUploadstatusDTO);

    @RequestMapping(value = "/siitscan/scanUploadstatusApi/saveObj", method = RequestMethod.POST)
    public BizOutput saveObj(@RequestBody JSONObject param);

    @RequestMapping(value = "/siitscan/scantaskdeluuidapi/findDelImageByBarcode", method = RequestMethod.POST)
    public BizOutput findDelImageByBarcode(@RequestBody JSONObject param);

    @RequestMapping(value = "/siitscan/service/getTaskByBarcode", method = RequestMethod.POST)
    BizOutput getTaskByBarcode(@RequestBody String barcode);
}
