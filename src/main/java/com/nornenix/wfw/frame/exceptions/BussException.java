/*
 * Checked exception carrying a prepared BizOutput, which the global handler returns unchanged.
 */
package com.nornenix.wfw.frame.exceptions;

import com.nornenix.wfw.frame.viewvo.BizOutput;

public class BussException extends Exception{
	
	private BizOutput biz;
	
	public BussException(BizOutput error) {
		biz  = error;
	}

	public BizOutput getError() {
		return biz;
	}
}
