package com.nornenix.wfw.frame.siitannotation.afterwards;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BizOutput;

public abstract class IDataAfterwardsfillsAbstract implements IDataAfterwardsfills {
    /**
     * 保存后操作流程待办
     * @param param 入参数：新发起主档数据 无表头
     * @param operationuuid 入参
     */
    @Override
    public BizOutput saveAfteraddWaitdeal(JSONObject param,String operationuuid) throws Exception {
        BizOutput biz = new BizOutput();
        return biz;
    }

    /**
     * 修改后操作流程待办
     * @param param 入参数：修改主档数据 无表头
     * @param operationuuid 入参
     */
    @Override
    public BizOutput saveAfterEditWaitdeal(JSONObject param,String operationuuid) throws Exception {
        BizOutput biz = new BizOutput();
        return biz;
    }
}
