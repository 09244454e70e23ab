/*
 * Holds one mutable operation-type string, readable through one getter and writable through two
 * setters.
 */
package com.nornenix.wfw.frame.viewvo;

/**
 *默认取值类
 *
 */
public class DefaultData {
	/**操作类型，1新增，2修改，3作废，4仅作废，5其他*/
	private String opType;

	public String getOpType() {
		return opType;
	}

	/**
	 * Same effect as setOpType; only the lowercase t in the method name differs.
	 */
	public void setOptype(String opType) {
		this.opType = opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}
	
}
