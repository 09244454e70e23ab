/*
 * Runtime-retained marker for types, carrying a required form code and a version number that
 * defaults to 0.
 */
package com.nornenix.wfw.frame.siitannotation.reupload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UploadFilter {
    
    String formcode();
    
    /* 版本号-默认值 */
    int version() default 0;
}
