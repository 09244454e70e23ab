package com.nornenix.wfw.frame.siitannotation.appendimage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 补充image到ImageReviewImage自定义注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppendImage {
	/**
	 * 表单编码
	 */
	public String formcode();
	/**
	 * 系统来源
	 */
	public String systemsource() default "ALL" ;
}
