package com.nornenix.wfw.frame.siitannotation.singlesign;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Description: [自定义获取自己的登录信息插件]
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE })
public @interface LoginInfo {
    
    /** 版本号-默认值 */
    int version() default 0;
    
}
