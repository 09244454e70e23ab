/*
 * Marks a method whose calls should use a named data source. It is kept at runtime so
 * DataSourceAspect can read it when the method is intercepted.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多数据源注解: 方法内的调用走 value 指定的数据源
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface DataSource {
	// The name pushed onto DynamicContextHolder for the duration of the annotated call.
	String value() default "";
}
