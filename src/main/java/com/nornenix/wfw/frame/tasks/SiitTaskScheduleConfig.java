/*
 * Gives Spring's scheduled tasks a pool of ten threads, so that several scheduled jobs can run at
 * the same time instead of waiting on one thread.
 */
package com.nornenix.wfw.frame.tasks;

import java.util.concurrent.Executors;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * SpringTask配置  定时任务多线程
 */
@Configuration
public class SiitTaskScheduleConfig implements SchedulingConfigurer {
    /**
     * Spring calls this while it registers scheduled tasks, and the pool set here becomes the
     * scheduler for every scheduled method.
     */
    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        //注意这里的线程池 不能只是单纯的数字，需要另外弄个方法 获取核心线程数
        taskRegistrar.setScheduler(Executors.newScheduledThreadPool(10));
    }
}
