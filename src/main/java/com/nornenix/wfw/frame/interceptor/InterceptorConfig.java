/*
 * Configures Spring MVC: registers request interceptors looked up by bean name, maps Swagger UI
 * and webjars requests to classpath resources, and adds a fastjson body converter. One exclusion
 * list keeps documentation, error and external service paths away from the general API
 * interceptor, and the service paths get their own interceptors when those beans exist.
 */
package com.nornenix.wfw.frame.interceptor;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 拦截器设置
 */
@Configuration
public class InterceptorConfig implements WebMvcConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(InterceptorConfig.class) ;
    @Autowired
    private ApplicationContext applicationContext;
    //不拦截的URL
    @Value("${ignoreurls:''}")
    private String ignoreurls;
    @Value("${childsignoreurls:''}")
    private String childsignoreurls;

    /**
     * 拦截器设置
     *
     * @param registry
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The /siitservice and /siitncc prefixes are listed so that those requests are checked
        // only by the dedicated interceptors registered below.
        List<String> list = new ArrayList<>() ;

        list.add("/error") ;
        list.add("/swagger-ui.html/**") ;
        list.add("/configuration/ui") ;
        list.add("/swagger-resources/**") ;
        list.add("/configuration/security") ;
        list.add("/v2/api-docs") ;
        list.add("/error") ;
        list.add("/webjars/**") ;
        list.add("/**/favicon.ico") ;
        list.add("*/swagger-resources/*") ;
        list.add("/siitservice/**") ;
        list.add("/services/**") ;
        list.add("/siitncc/**");


        // This lookup is not inside a try block, unlike the two below, so an unknown bean name
        // makes getBean throw out of addInterceptors.
        Object obj = applicationContext.getBean("APIInterceptor");
        if(obj!=null){
            registry.addInterceptor((HandlerInterceptor) obj).addPathPatterns("/**").excludePathPatterns(list);
        }
        try {
            //暴露外部调用的拦截器
            Object serviceobj = applicationContext.getBean("ExInterFaceceptor");
            if(serviceobj!=null){
                // Each * matches one path segment, so /siitservice/a/b is intercepted but
                // /siitservice/a and /siitservice/a/b/c are not.
                registry.addInterceptor((HandlerInterceptor) serviceobj).addPathPatterns("/siitservice/*/*");
            }
        } catch (Exception ex) {
            logger.error("未加载ExInterFaceceptor过滤器!");
        }
        try {
            Object NCCInterFaceceptor = applicationContext.getBean("NCCInterFaceceptor");
            if(NCCInterFaceceptor!=null){
                // Only one segment may follow the prefix, so /siitncc/x is intercepted but
                // /siitncc/x/y is not.
                registry.addInterceptor((HandlerInterceptor) NCCInterFaceceptor).addPathPatterns("/siitncc/*");
            }
        } catch (Exception ex) {
            logger.error("未加载NCCInterFaceceptor过滤器!");
        }

    }

    /**
     * swagger静态资源映射
     *
     * @param registry
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("swagger-ui.html")
                .addResourceLocations("classpath:/META-INF/resources/");
        registry.addResourceHandler("/webjars/**")
                .addResourceLocations("classpath:/META-INF/resources/webjars/");
    }

    //使用fastjson输出，null字段按空值/默认值序列化
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Spring MVC adds its default converters only when this list is still empty after this
        // method, so this converter takes their place.
        FastJsonHttpMessageConverter fastConverter = new FastJsonHttpMessageConverter();
        // With these features a null String field is written as "", a null Number as 0, a null
        // Boolean as false and a null List as [].
        fastConverter.setFeatures(
                SerializerFeature.WriteNullStringAsEmpty,
                SerializerFeature.WriteNullNumberAsZero,
                SerializerFeature.WriteNullBooleanAsFalse,
                SerializerFeature.WriteNullListAsEmpty
        );
        converters.add(fastConverter);
    }
}
