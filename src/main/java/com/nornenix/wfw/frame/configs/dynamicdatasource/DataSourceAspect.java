/*
 * Around advice for @DataSource methods. Before the call it pushes the method's data source name
 * onto DynamicContextHolder, and in finally it pops it. Nested annotated calls therefore restore
 * the outer name whether the inner call returns or throws.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @description 多数据源切面: @DataSource 标注的方法内走指定数据源, 方法结束后恢复原数据源
 */
@Aspect
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class DataSourceAspect {

    @Pointcut("@annotation(com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource)")
    private void dataSourcePointcut() {
    }

    @Around("dataSourcePointcut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // Read from the intercepted method, so the pushed name is that method's own value.
        DataSource dataSource = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(DataSource.class);
        DynamicContextHolder.push(dataSource.value());
        try {
            return joinPoint.proceed();
        } finally {
            DynamicContextHolder.poll();
        }
    }
}
