/*
 * Builds a JSON history record for one flow-node step: callers pass the node, flow, source mode,
 * remark and result, and the record adds a new UUID, the current user's account and display name,
 * and the creation time.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.LoginVo;

import java.util.Date;

public class EinvoicehistoryUtils {

    public static JSONObject createEinvoicehistory(String flownode, String flowname, String sourcemode, String remark, String noderesult) {

        // A logged-in user is required, because a null result here makes the getUsername call
        // below throw NullPointerException.
        LoginVo loginVo = UserTools.getUser();

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("tabuuid", Convert.getUUID());
        jsonObject.put("flownode", flownode);
        jsonObject.put("flowname", flowname);
        jsonObject.put("useraccount", loginVo.getUsername());
        jsonObject.put("username", loginVo.getName());
        jsonObject.put("sourcemode", sourcemode);
        jsonObject.put("remark", remark);
        jsonObject.put("noderesult", noderesult);
        jsonObject.put("createdate", new Date());
        return jsonObject;
    }
}
