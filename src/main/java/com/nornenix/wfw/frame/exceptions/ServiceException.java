/*
 * Unchecked counterpart of BussException, so it can be thrown without a throws clause; setError
 * replaces the carried output and returns it.
 */
package com.nornenix.wfw.frame.exceptions;

import com.nornenix.wfw.frame.viewvo.BizOutput;

public class ServiceException extends RuntimeException {

	private BizOutput biz;

	public ServiceException(BizOutput error) {
		biz = error;
	}

	public BizOutput getError() {
		return biz;
	}

	public BizOutput setError(BizOutput biz) {
		this.biz = biz;
		return this.biz;
	}
}
