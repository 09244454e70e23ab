package com.nornenix.wfw.frame.siitannotation.synfile;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**  
 * <p>Title: ExportExcel.java</p>  
 */
@Target(ElementType.METHOD)//声明使用的范围，指注解范围是方法上面,传指：METHOD,TYPE,FIELD
@Retention(RetentionPolicy.RUNTIME)//该类型的Annotation会被虚拟机读取
@Documented//生成 javadoc 时会包含注释，否则为无注释
@Inherited//是指继承标准注解
public @interface ExportExcel {
  
}
