/*
 * Declares an annotation for types that carries one string, aftertype, and is kept at runtime so
 * reflection can read it.
 */
package com.nornenix.wfw.frame.siitannotation.afterwards;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * fill接口的自定义注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Afterwardsfills {
	/**
	 * A type that omits aftertype reads back "DEFAULT".
	 */
	public String aftertype() default "DEFAULT";
}
