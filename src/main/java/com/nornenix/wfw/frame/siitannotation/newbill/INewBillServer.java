/*
 * A contract that turns form info, request parameters, earlier update rows and the client IP into
 * a NewBillModel.
 */
package com.nornenix.wfw.frame.siitannotation.newbill;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface INewBillServer {

    NewBillModel findCreateSql(Map<String, Object> forminfo, JSONObject param, List<Map<String, Object>> oldupdatelist, String ip) throws Exception;
}
