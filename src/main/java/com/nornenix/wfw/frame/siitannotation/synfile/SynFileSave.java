package com.nornenix.wfw.frame.siitannotation.synfile;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 同步持久化文件服务注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SynFileSave {
    /**
     * 版本号，支持兼容和升级
     * @return
     */
    int version() default 0;

    /**
     * 适用的流程编码
     * @return
     */
    String formcode();
    /**
     * 所在环境，idc,phys-admin
     * @return
     */
    String datasource();
    /**
     * 其他规则，比如哪些环境,和数据源参数类似格式'and',''=;and'
     * @return
     */
    String otherrule() default "";
}
