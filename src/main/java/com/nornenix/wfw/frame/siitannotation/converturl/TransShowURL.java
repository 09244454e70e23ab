package com.nornenix.wfw.frame.siitannotation.converturl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实现图片显示自定义url转换放到自定义注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransShowURL {
	/**
	 * 文件类型
	 */
	public String filetype();
	/**
	 * 系统来源
	 */
	public String systemsource();
}
