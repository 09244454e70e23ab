/*
 * Spring calls setApplicationContext when it creates this component, storing the context in a
 * static field that getApplication reads from anywhere; before that it returns null.
 */
package com.nornenix.wfw.frame.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态取得 Spring 容器（非 Spring 管理的类中取 Bean，或取本 Bean 的代理以使事务生效）
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplication() {
		return applicationContext;
	}
}
