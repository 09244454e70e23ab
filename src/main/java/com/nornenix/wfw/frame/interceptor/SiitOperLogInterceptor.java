/*
 * Wraps each method annotated with SiitOperLog: around records the start time, runs the method,
 * and whether it returns or throws, passes the collected data to saveOperLog from a finally block.
 * saveOperLog adds the annotation's type, description and model, the arguments and result as JSON
 * bytes, URL, client IP and request id from the current HTTP request when one exists, and the
 * current user. It then hands the entry to the ISaveOperLog found by SiitAnnotaionTools.
 * Exceptions while saving are caught and logged, so they do not replace the method's result or
 * exception.
 */
package com.nornenix.wfw.frame.interceptor;

import com.alibaba.fastjson.JSON;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.operlog.ISaveOperLog;
import com.nornenix.wfw.frame.siitannotation.operlog.SiitOperLog;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.GetIPAddress;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * @SiitOperLog 标注的方法每调用一次，经操作日志插件（SiitAnnotaionTools.findOperLog）保存一条操作日志
 */
@Component
@Aspect
public class SiitOperLogInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(SiitOperLogInterceptor.class);

    /**
     * Written as the operation module and also passed to the log saver.
     */
    @Value("${spring.application.name}")
    private String modulename;

    @Autowired
    private SiitAnnotaionTools siitAnnotaionTools;

    /**
     * Matches any method carrying SiitOperLog; around adds a binding of the annotation itself so
     * its attributes can be read.
     */
    @Pointcut("@annotation(com.nornenix.wfw.frame.siitannotation.operlog.SiitOperLog)")
    private void operLogPointcut() {
    }

    @Around("operLogPointcut() && @annotation(siitOperLog)")
    public Object around(ProceedingJoinPoint joinPoint, SiitOperLog siitOperLog) throws Throwable {
        // createdate is set before proceed, so it marks the start of the call, not the moment the
        // entry is saved.
        BaseOperlogVO model = new BaseOperlogVO();
        model.setCreatedate(new Date());
        // Stays null when proceed throws, so a failed call is logged with a null result.
        Object result = null;
        try {
            result = joinPoint.proceed();
            return result;
        } catch (Throwable e) {
            // Only the message is kept in the entry; the exception itself is rethrown unchanged so
            // the caller sees the original failure.
            model.setErrormsg(e.getMessage());
            throw e;
        } finally {
            // Runs on both success and failure, once the result or error is known.
            saveOperLog(model, siitOperLog, joinPoint.getArgs(), result);
        }
    }

    /**
     * Builds and saves one entry; any Exception inside is caught, because this runs in the finally
     * block of around and an escaping exception there would replace the method's result or
     * exception.
     */
    private void saveOperLog(BaseOperlogVO model, SiitOperLog siitOperLog, Object[] args, Object result) {
        try {
            /** 组装操作日志数据 **/
            model.setTabuuid(Convert.getUUID());
            model.setOpermodule(modulename);
            model.setOpertype(siitOperLog.operType());
            model.setOperdesc(siitOperLog.operDesc());
            model.setOperModel(siitOperLog.operModel());
            List<Object> params = new ArrayList<>();
            // Requests, responses and uploaded files are left out; for arguments (request, "abc",
            // file) the stored parameters are ["abc"].
            for (Object arg : args) {
                if (!(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile)) {
                    params.add(arg);
                }
            }
            model.setReqparam(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
            model.setRespparam(JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
            String requestid = "";
            // Null when the call runs outside an HTTP request thread; URL and IP then stay unset.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            if (attributes != null) {
                HttpServletRequest request = attributes.getRequest();
                model.setRequrl(request.getRequestURI());
                model.setOperip(GetIPAddress.getIPAddress(request));
                requestid = Convert.toReadJSONStr(request.getHeader("SIIT-RequestID"));
            }
            // An empty request id, as when there is no current request, is replaced by a new UUID
            // so every entry has one.
            model.setRequestuuid("".equals(requestid) ? Convert.getUUID() : requestid);
            // Without a logged-in user the entry gets the placeholder account OperUser and a fixed
            // no-user name.
            LoginVo user = UserTools.getUser();
            if (user != null) {
                model.setUseraccount(user.getUsername());
                model.setUsername(user.getName());
            } else {
                model.setUseraccount("OperUser");
                model.setUsername("无用户信息");
            }

            // The saver is looked up on each call; a BizOutput with status false is only logged at
            // info level, never raised.
            ISaveOperLog saveoper = siitAnnotaionTools.findOperLog();
            BizOutput biz = saveoper.saveOperLog(model, modulename);
            if (!biz.isStatus()) {
                logger.info("保存操作日志返回错误信息![" + model.getRequestuuid() + "][" + JSON.toJSONString(biz) + "]");
            }
        } catch (Exception e) {
            logger.error("保存操作日志异常!" + model.getRequestuuid(), e);
        }
    }
}
