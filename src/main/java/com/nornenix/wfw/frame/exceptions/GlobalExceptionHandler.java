/*
 * Turns any exception that escapes a controller into a BizOutput, which @ResponseBody writes as
 * the response body. The single handler tests the exception type in a fixed order. Business and
 * service exceptions return the BizOutput they carry. Binding, nested servlet and upload size
 * errors map to fixed codes, and any other exception is logged and mapped to a generic code.
 */
package com.nornenix.wfw.frame.exceptions;

import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.util.NestedServletException;

/**
 * @className: GlobalExceptionHandler
 * @description: 全局异常处理器，(@ResponseBody 返回JSON格式 @ControllerAdvice 控制器增强)
 */
@ControllerAdvice
@ResponseBody
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);
	@Autowired
	private Environment environment;

	 @ExceptionHandler({Exception.class})
	public BizOutput exceptionHandler(HttpServletRequest request,Exception e)  {
		if(e instanceof BussException) {
			return  ((BussException)e).getError();
		}  
    	 if(e instanceof ServiceException) {   		   
    		 return  ((ServiceException)e).getError();
    	 } 
    	 // Only the first binding error is logged, and the response carries a fixed code rather
    	 // than the field message.
    	 if(e instanceof BindException) {
    		 BindException ex=(BindException)e;
    		 List<ObjectError> errors = ex.getAllErrors();
    		 ObjectError error = errors.get(0);
    		 String msg = error.getDefaultMessage();
    		 log.error(String.format(msg, msg));
    		 return BizOutput.error("FRAME_SYS_001");
    	 }
    	 //Caused by: java.lang.OutOfMemoryError: Java heap space
    	 if(e instanceof NestedServletException) {
    		 String msg=Convert.toReadStr(e.getMessage());
    		 // The message text is what separates heap exhaustion from other nested servlet
    		 // failures; other failures pass their raw message along with their code.
    		 if(msg.indexOf("Java heap space")>=0) {
    			 return BizOutput.error("FRAME_SYS_003");
    		 }
    		 return BizOutput.error("FRAME_SYS_006",e.getMessage());
    	 }
    	 //MaxUploadSizeExceededException
    	 if(e instanceof MaxUploadSizeExceededException) {
    		 // The configured max-file-size property is passed as the message argument so the
    		 // response can state the limit.
    		 return BizOutput.error("FRAME_SYS_005",Convert.toReadJSONStr(environment.getProperty("spring.servlet.multipart.max-file-size")));
    	 }
    	 
    	 // Only this fallback branch logs the full stack trace.
    	 log.error("未知异常: ",e);
    	 return BizOutput.error("FRAME_SYS_002");
	}

}
