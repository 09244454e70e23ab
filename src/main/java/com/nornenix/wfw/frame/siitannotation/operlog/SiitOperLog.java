package com.nornenix.wfw.frame.siitannotation.operlog;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SiitOperlog注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SiitOperLog {

	/**
	 * 操作类型
	 */
	public String operType();
	/**
	 * 操作描述
	 */
	public String operDesc();
	/**
	 * 操作模块(type)
	 */
	public String operModel();
}
