/*
 * Immutable wrapper for one failure text; toString returns the text itself, so it can be
 * concatenated or logged directly.
 */
package com.nornenix.wfw.frame.checkca.ofd.o2m.sign;

/**
 * OFD签章验证不通过的说明（验证通过时不生成此对象）
 */
public class SignVerifyMsg {

	private final String msg;

	public SignVerifyMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return msg;
	}
}
