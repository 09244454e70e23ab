/*
 * An annotation for types, kept at runtime, that binds an implementation to a form code and a
 * default bill-code rule; its version number is 0 when omitted.
 */
package com.nornenix.wfw.frame.siitannotation.newbill;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NewBillAnnotion {
    /**
     * 绑定关系js编码format编码
     */
    public String formcode();
    /**
     * 绑定单据编码规则默认规则
     */
    public String barcoderule();
    /**
     * 使用版本信息
     */
    public int version() default 0;
}
