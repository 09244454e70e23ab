/*
 * Carries a single generic query object and nothing else.
 */
package com.nornenix.wfw.frame.viewvo;

/**
 * 影像查看查询参数
 */
public class ImageReviewVO<T> {

	/** 查询对象 */
	private T model;

	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}
}
