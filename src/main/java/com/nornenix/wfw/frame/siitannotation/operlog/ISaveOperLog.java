package com.nornenix.wfw.frame.siitannotation.operlog;

import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

public interface ISaveOperLog {

	/**
	 * 操作日志保存
	 * @param logVO 操作日志
	 * @param modulename 模块名
	 * @throws Exception e
	 */
	public BizOutput saveOperLog(BaseOperlogVO logVO,String modulename) throws Exception;

}
