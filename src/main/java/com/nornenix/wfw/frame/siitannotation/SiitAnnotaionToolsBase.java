/*
 * Spring-injected helper whose lookup scans the application context on each call, so a subclass
 * must be a container-managed bean for context to be set.
 */
package com.nornenix.wfw.frame.siitannotation;

import com.nornenix.wfw.frame.siitannotation.requesterror.IRequestError;
import com.nornenix.wfw.frame.siitannotation.requesterror.RequestErrorPlug;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 注解工具基类：按注解版本号找插件实现类
 */
public class SiitAnnotaionToolsBase {

    @Autowired
    private ApplicationContext context;

    /**
     * 找到 @RequestErrorPlug 版本最高的请求拒绝处理插件，没有时返回 null
     */
    public IRequestError findRequestError() {
        IRequestError result = null;
        // Starting at -1 means a version of 0 or more is needed; with strict >, the first bean
        // seen among equal versions wins, in the map's iteration order.
        int version = -1;
        for (Object model : context.getBeansWithAnnotation(RequestErrorPlug.class).values()) {
            RequestErrorPlug mm = AnnotationUtils.findAnnotation(model.getClass(), RequestErrorPlug.class);
            if (mm != null && mm.version() > version && model instanceof IRequestError) {
                version = mm.version();
                result = (IRequestError) model;
            }
        }
        return result;
    }
}
