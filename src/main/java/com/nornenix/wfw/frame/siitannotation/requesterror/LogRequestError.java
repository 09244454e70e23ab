/*
 * Records unauthorised access for each request-security check result. A request with no
 * Authorization header or parameter, whose URI is not on the configured ignore list, becomes an
 * operation-log record. That record is saved through the operation-log implementation returned by
 * SiitAnnotaionTools. Only if the save reports success does SiitToolsClient get asked to send a
 * mail with the client IP and URL. The ignore list is parsed from two semicolon-separated
 * properties into a static list on first use and reused by later checks.
 */
package com.nornenix.wfw.frame.siitannotation.requesterror;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.ctools.CheckSpaceFilter;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.operlog.ISaveOperLog;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

@Component
@RequestErrorPlug(version = 1)
public class LogRequestError implements IRequestError {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(CheckSpaceFilter.class);

	/** The ignoreurls. */
	@Value("${ignoreurls:''}")
	private String ignoreurls;

	/** The childsignoreurls. */
	@Value("${childsignoreurls:''}")
	private String childsignoreurls;

	/** The modulename. */
	@Value("${spring.application.name}")
	private String modulename;

	/** The siit annotaion tools. */
	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;

	/** The siit tools client. */
	@Resource
	private SiitToolsClient siitToolsClient;

	/** The Constant startcheckurl. */
	private static List<String> startcheckurl = new ArrayList<>();

	/**
	 * Check user.
	 *
	 * @param requrl the requrl
	 * @return true, if successful
	 */
	private boolean checkUser(String requrl) {
		// Returns false when the URL matches an ignore entry, which suppresses logging, and true
		// otherwise; the first matching entry ends the loop.
		logger.info("url:" + requrl);
		boolean result = true;
		if (startcheckurl.size() == 0) {
			List<String> myurls = new ArrayList<>();
			if (StringUtils.isNotBlank(ignoreurls)) {
				String[] urls = ignoreurls.split(";");
				for (String url : urls) {
					myurls.add(url);
				}
			}
			if (StringUtils.isNotBlank(childsignoreurls)) {
				String[] urls = childsignoreurls.split(";");
				for (String url : urls) {
					myurls.add(url);
				}
			}
			startcheckurl = myurls;
		}
		for (String checkurl : startcheckurl) {
			if (checkurl.endsWith("**")) {
				String enscheck = checkurl.replaceAll("\\*\\*", "");
				if (!requrl.startsWith(enscheck)) {
					continue;
				} else {
					result = false;
					break;
				}
			} else if (checkurl.endsWith(requrl)) {
				result = false;
				break;
			} else {
				continue;
			}
		}
		return result;
	}

	@Override
	public void requestAOP(JSONObject rejosn, HttpServletRequest request) {
		logger.info("请求安全参数校验结果:" + rejosn.toJSONString());
		String url = request.getRequestURI();
		// The header is tried first, then the request parameter; when the parameter is absent the
		// token is set to "111", the value the check below treats as no credentials.
		String token = Convert.toReadJSONStr(request.getHeader("Authorization"));
		if (token == null || "".equals(token)) {
			token = request.getParameter("Authorization") == null ? "111"
					: Convert.toReadJSONStr(request.getParameter("Authorization"));
		}
		// Evaluated for every request, so the ignore list is built on the first call even when a
		// token is present.
		boolean qiangkong = checkUser(url);
		if ("111".equals(token) && qiangkong) {
			logger.info("非授权访问:" + url);
			RequestContextHolder.getRequestAttributes();
			BaseOperlogVO model = new BaseOperlogVO();
			// If building fails, the partly filled model keeps the exception message in errormsg
			// and is still passed to the save step below.
			try {
				/** 组装操作日志默认数据信息 **/
				model.setCreatedate(new Date());
				model.setOperdesc(Convert.toReadJSONStr("非授权访问"));
				model.setOperip(getIPAddress(request));
				model.setOpermodule(this.modulename);
				model.setOpertype("非授权访问");
				model.setOperModel("非授权访问");
				model.setReqparam(JSONObject.toJSONString(new JSONObject()).getBytes());
				// Reuses the caller's request id so log rows can be matched to one request,
				// generating a UUID only when the header reads as empty.
				String requestid = Convert.toReadJSONStr(request.getHeader("SIIT-RequestID"));
				if ("".equals(requestid)) {
					requestid = Convert.getUUID();
				}
				model.setRequestuuid(requestid);
				model.setRequrl(request.getRequestURI());
				model.setRespparam(JSONObject.toJSONString(new JSONObject()).getBytes());
				model.setTabuuid(Convert.getUUID());
				LoginVo user = UserTools.getUser();
				// Without a logged-in user, placeholder account and name values keep both fields
				// filled.
				if (user != null) {
					model.setUseraccount(user.getUsername());
					model.setUsername(user.getName());
				} else {
					model.setUseraccount("OperUser");
					model.setUsername("无用户信息");
				}
			} catch (Exception e) {
				logger.error("创建操作日志对象异常!", e);
				model.setErrormsg(e.getMessage());
			} catch (Throwable e) {
				logger.error("创建操作日志对象异常!Throwable", e);
				model.setErrormsg(e.getMessage());
			}

			// Kept in its own try so a save or mail failure is only logged and never reaches the
			// request handling that called requestAOP.
			try {
				ISaveOperLog saveoper = siitAnnotaionTools.findOperLog();
				BizOutput biz = saveoper.saveOperLog(model, this.modulename);
				// Mail is sent only after a successful save; an unsuccessful mail result is not
				// logged.
				if (biz.isStatus()) {
					JSONObject param = new JSONObject();
					param.put("userip", model.getOperip());
					param.put("requstUrl", model.getRequrl());
					BizOutput sendMailBiz = siitToolsClient.sendMail(param);
					if (sendMailBiz.isStatus()) {
						logger.info("发送邮件成功!");
					}
				} else {
					logger.info(
							"保存操作日志返回错误信息![" + model.getRequestuuid() + "][" + JSONObject.toJSONString(biz) + "]");
				}
			} catch (Exception e) {
				logger.error("保存操作日志异常!" + model.getRequestuuid(), e);
			} catch (Throwable e) {
				logger.error("保存操作日志异常!Throwable" + model.getRequestuuid(), e);
			}
		}
	}

	/**
	 * <p>
	 * Description:取得真实IP地址[兼容Nginx代理]
	 *
	 * @param request
	 *            请求对象
	 * @return 获取用户真实IP地址
	 */
	private String getIPAddress(HttpServletRequest request) {
		// Tries X-Forwarded-For, Proxy-Client-IP, WL-Proxy-Client-IP, HTTP_CLIENT_IP and X-Real-IP
		// in that order, keeping the first that is neither empty nor "unknown".
		String ip = "";
		String ipAddresses = request.getHeader("X-Forwarded-For");
		if (ipAddresses == null || ipAddresses.length() == 0 || "unknown".equalsIgnoreCase(ipAddresses)) {
			ipAddresses = Convert.toReadStr(request.getHeader("Proxy-Client-IP"));
		}
		if (ipAddresses == null || ipAddresses.length() == 0 || "unknown".equalsIgnoreCase(ipAddresses)) {
			ipAddresses = Convert.toReadStr(request.getHeader("WL-Proxy-Client-IP"));
		}
		if (ipAddresses == null || ipAddresses.length() == 0 || "unknown".equalsIgnoreCase(ipAddresses)) {
			ipAddresses = Convert.toReadStr(request.getHeader("HTTP_CLIENT_IP"));
		}
		if (ipAddresses == null || ipAddresses.length() == 0 || "unknown".equalsIgnoreCase(ipAddresses)) {
			ipAddresses = Convert.toReadStr(request.getHeader("X-Real-IP"));
		}
		if (ipAddresses != null && ipAddresses.length() != 0) {
			ip = Convert.toReadStr(ipAddresses.split(",")[0]);
		}
		// Falls back to the socket's remote address when no header produced an address.
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ipAddresses)) {
			ip = Convert.toReadStr(request.getRemoteAddr());
		}
		return ip;
	}
}
