/*
 * Runtime-retained class annotation naming the source keys it applies to, plus the sort columns
 * and directions for an export order-by clause.
 */
package com.nornenix.wfw.frame.siitannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 导出件排序注解，如果该单据有导出件排序，这里可以新增一个注解，注解其中的order by 字段
 * 根据sourcekeys 寻找对应的导出件排序方式，按照需求拼装成sql。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExpExcelSortFilter {
    //适用的来源键
    String[] sourcekeys();
    // Matched by index with orders; both are empty by default.
    String[] colnames() default {};
    String[] orders() default {};
}
