/*
 * A fallback INewBillServer, tagged with form code NEWBILLDEVAULE and version 0, that logs the
 * incoming parameters and rejects any non-null request with a business error. Only a null param
 * yields the empty NewBillModel.
 */
package com.nornenix.wfw.frame.siitannotation.newbill;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@NewBillAnnotion(formcode="NEWBILLDEVAULE",barcoderule="",version=0)
public class NewBillDefault implements INewBillServer {

    private static final Logger logger = LoggerFactory.getLogger(NewBillDefault.class);

    @Override
    public NewBillModel findCreateSql(Map<String, Object> forminfo, JSONObject param, List<Map<String, Object>> bussinfo, String clientip) throws Exception {
        logger.info("新单据保存主业务表数据:"+param);
        BizOutput biz = new BizOutput();
        NewBillModel result = new NewBillModel();
        if(param!=null){
            // The error code is paired with the param's "label" value, and a missing label passes
            // null.
            biz.setErrorCode("FRAME_WEBSCAN_00011", param.getString("label"));
            throw new BussException(biz);
        }
        // Reached only when param is null, so every list in the model is still null.
        return result;
    }
}
