/*
 * The default operation-log saver, tagged version 0, forwards the record to AuthClient and returns
 * its BizOutput. Records from module daSiitBaseService are not sent and instead get error code
 * FRAME_OPERLOG_001.
 */
package com.nornenix.wfw.frame.siitannotation.operlog;

import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SaveOperLog(version=0)
public class DefaultISaveOperLog implements ISaveOperLog {

	@Autowired
	private AuthClient authClient;

	@Override
	public BizOutput saveOperLog(BaseOperlogVO model,String modulename) throws Exception {
		BizOutput biz = new BizOutput();
		// The literal comes first, so a null modulename also takes the forwarding path.
		if(!"daSiitBaseService".equals(modulename)){
			biz = authClient.saveOperLog(model);
		}else{
			biz.setErrorCode("FRAME_OPERLOG_001");
		}
		return biz;
	}

}
