/*
 * Acts as the fallback for SiitServiceServiceClient, overriding its methods to answer in place of
 * a failed remote call. Only sendBill and singleLogin return a BizOutput, each carrying error code
 * Hystric_001, and only sendBill logs. All the other overrides return null. Code calling through
 * the client therefore has to check the result for null before reading an error code from it.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.InvoiceCheckDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

@Component
public class SiitServiceServiceClientHystric implements SiitServiceServiceClient {
    private static Logger logger = LoggerFactory.getLogger(SiitServiceServiceClientHystric.class);

    @Override
    public BizOutput sendBill(JSONObject jsonParam) {
        logger.error("获取配置信息错误!");

        // The response holds only the error code, and no payload is set.
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    /**
     * Returns the same error code as sendBill, but nothing is logged, so a failed single login
     * leaves no entry in this class's logger.
     */
    @Override
    public BizOutput singleLogin(@RequestBody JSONObject param) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return  biz;
    }

    /**
     * From here to the end, each fallback returns null rather than a BizOutput, so a caller that
     * dereferences the result without a check gets a NullPointerException.
     */
    @Override
    public BizOutput scaninvoiceStatus(JSONObject param) {
        return null;
    }

    @Override
    public BizOutput aotuArchive(@RequestBody JSONObject jsonParam) {
        return null;
    }

    @Override
    public BizOutput uploadPage(@RequestBody JSONObject jsonParam) {
        return null;
    }

    @Override
    public BizOutput checkInvocie(InvoiceCheckDTO invocie) {
        return null;
    }

    @Override
    public BizOutput QueryBillInfo(@RequestBody JSONObject jsonParam) {
        return null;
    }

    @Override
    public BizOutput findSerFormcolumnByForm(String formtypeuuid) {
        return null;
    }

    @Override
    public BizOutput saveSerFormColumnList(JSONObject dtoSerFormObject) {
        return null;
    }

    @Override
    public BizOutput findSerFormtypeByFormtypeuuid(String formtypeuuid) {
        return null;
    }

    @Override
    public BizOutput queryChildFormList(String formtypeuuid) {
        return null;
    }

    @Override
    public BizOutput queryChildFormColumnList(String childformuuid) {
        return null;
    }

    @Override
    public BizOutput queryBookFormColumnList(String bookformuuid) {
        return null;
    }

    @Override
    public BizOutput saveSerChildformList(List dtolist) {
        return null;
    }

    @Override
    public BizOutput saveSerChildColumnList(List dtolist) {
        return null;
    }

    @Override
    public BizOutput queryMainColumnList(PageView<JSONObject> page) {
        return null;
    }

    @Override
    public BizOutput queryBookFormList(String oldFormTypeUUID) {
        return null;
    }
}
