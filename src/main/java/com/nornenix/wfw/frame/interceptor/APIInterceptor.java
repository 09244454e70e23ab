/*
 * Spring MVC interceptor that, before each handler runs, decides whether the request URL needs a
 * logged-in user and, if it does, finds that user or rejects the request with a JSON error.
 * preHandle calls checkUser for the strictness flag and checks the signed request headers. It then
 * looks for the user first in the session, next through the primary single-sign plugin, and last
 * through the default plugin. A user that is found is passed to UserTools; postHandle and
 * afterCompletion do nothing.
 */
package com.nornenix.wfw.frame.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.requesterror.IRequestError;
import com.nornenix.wfw.frame.siitannotation.singlesign.ISingleSign;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component
@Scope("prototype")
public class APIInterceptor implements HandlerInterceptor {
    private static Logger log = LoggerFactory.getLogger(APIInterceptor.class);

    @Value("${ignoreurls:''}")
    private String ignoreurls;

    @Value("${childsignoreurls:''}")
    private String childsignoreurls;

    /**
     * Static, so every prototype instance shares one list, built from both properties the first
     * time checkUser sees it empty.
     */
    private static List<String> startcheckurl = new ArrayList<String>();

    @Autowired
    private SiitAnnotaionTools siitAnnotaionTools;

    // 返回 true 表示该地址需要登录校验，命中忽略列表时返回 false
    private boolean checkUser(String requrl) {
        log.info("url:" + requrl);
        boolean result = true;
        // If both properties are blank the list stays empty and this block runs again on each
        // call, still finding nothing.
        if (startcheckurl.size() == 0) {
            List<String> myurls = new ArrayList<String>();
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
                if (requrl.startsWith(enscheck)) {
                    result = false;
                    break;
                }
            } else {
                if (checkurl.equals(requrl)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        BizOutput rejosn = new BizOutput();
        String methodtype = request.getMethod();
        // Preflight requests pass before any header or login check.
        if ("OPTIONS".equalsIgnoreCase(methodtype)) {
            return true;
        }

        String lang = request.getHeader("Language");
        if (lang != null && !"".equals(lang)) {
            UserTools.setLanguage(lang);
        }

        String url = request.getRequestURI();
        // The header wins. If the header is empty, the "Authorization" request parameter is used,
        // and "111" is used when that parameter is absent.
        String token = Convert.toReadJSONStr(request.getHeader("Authorization"));
        if (token == null || "".equals(token)) {
            token = request.getParameter("Authorization") == null ? "111"
                    : Convert.toReadJSONStr(request.getParameter("Authorization"));
        }
        // True means a missing user rejects the request. False means the request goes on even
        // without a user, and plugin errors are ignored.
        boolean qiangkong = checkUser(url);
        boolean isroot = false;
        // 请求序列号
        String requestid = Convert.toReadJSONStr(request.getHeader("SIIT-RequestID"));
        // 本次请求校验码
        String requestticket = Convert.toReadJSONStr(request.getHeader("SIIT-RequestTicket"));
        // 时间戳校验码
        String requesttiimeticket = Convert.toReadJSONStr(request.getHeader("SIIT-RequestTimeTicket"));

        if ("111".equals(token)) {
            token = "";
        }
        // isroot is set only when the time-ticket header is non-empty and the request ticket
        // equals the MD5 of this string. For url "/a", an empty token and request id "9", the
        // input is "WEBROOT/a9".
        String m = "WEBROOT" + url + token + requestid;
        String t1 = MD5Util.getStringMD5(m);
        if (!"".equals(requesttiimeticket) && t1.equals(requestticket)) {
            isroot = true;
        }

        // A user already in the session skips every lookup below, and UserTools.addUser is not
        // called for it here.
        LoginVo userinfo = request.getSession().getAttribute("SIIT_SESSION_USERINFO") == null ? null
                : (LoginVo) request.getSession().getAttribute("SIIT_SESSION_USERINFO");

        if (userinfo == null) {
            String userjsongstr = "";
            if (!"111".equals(token) && !"".equals(token)) {
                ISingleSign usertools = siitAnnotaionTools.findSingleLoginInfo();
                if (usertools == null) {
                    log.info("单点登录插件对象为空[" + isroot + "]!");
                } else {
                    log.info("单点登录插件对象[" + isroot + "]:" + usertools.getClass().getName());
                }
                // With isroot the four-argument lookup returns JSON holding errorcode, errormsg
                // and userinfo. Without isroot the one-argument lookup returns the user JSON
                // string directly.
                if (usertools != null && isroot == true) {
                    JSONObject ckuserinfo = usertools.findLoginInfo(token,
                            Convert.toReadJSONStr(request.getHeader("SIIT-RequestTicket")),
                            Convert.toReadJSONStr(request.getHeader("SIIT-RequestTime")),
                            Convert.toReadJSONStr(request.getHeader("SIIT-RequestTimeTicket")));
                    String ercode = Convert.toReadJSONStr(ckuserinfo.getString("errorcode"));
                    // On a non-strict URL an error code leaves userjsongstr empty, so the default
                    // plugin below is tried next.
                    if (!"".equals(ercode)) {
                        if (qiangkong) {
                            rejosn.setErrorCode(ercode, Convert.toReadJSONStr(ckuserinfo.getString("errormsg")));
                            response.getWriter().write(JSONObject.toJSONString(rejosn));
                            return false;
                        }
                    } else {
                        userjsongstr = Convert.toReadStr(ckuserinfo.getString("userinfo"));
                    }

                } else if (usertools != null) {
                    userjsongstr = usertools.findLoginInfo(token);
                }
                // 未取到登录信息时改用默认单点登录插件
                if ("".equals(Convert.toReadJSONStr(userjsongstr))) {
                    usertools = siitAnnotaionTools.findDefaultSingleLoginInfo();
                    if (usertools != null) {
                        if (isroot == true) {
                            JSONObject ckuserinfo = usertools.findLoginInfo(token,
                                    Convert.toReadJSONStr(request.getHeader("SIIT-RequestTicket")),
                                    Convert.toReadJSONStr(request.getHeader("SIIT-RequestTime")),
                                    Convert.toReadJSONStr(request.getHeader("SIIT-RequestTimeTicket")));
                            String ercode = Convert.toReadJSONStr(ckuserinfo.getString("errorcode"));
                            if (!"".equals(ercode)) {
                                if (qiangkong) {
                                    rejosn.setErrorCode(ercode, Convert.toReadJSONStr(ckuserinfo.getString("errormsg")));
                                    response.getWriter().write(JSONObject.toJSONString(rejosn));
                                    return false;
                                }
                            } else {
                                userjsongstr = Convert.toReadStr(ckuserinfo.getString("userinfo"));
                            }

                        } else {
                            userjsongstr = usertools.findLoginInfo(token);
                        }
                    }
                }
            }
            log.info("Filter读取到的登录信息：" + userjsongstr);
            // Trims and parses the JSON into LoginVo with fastjson. A null parse result leaves
            // userinfo null, which rejects the request on strict URLs.
            if (userjsongstr != null && !"".equals(userjsongstr)) {
                LoginVo t = JSON.parseObject(userjsongstr.trim(), LoginVo.class);
                if (t != null) {
                    userinfo = t;
                }
            }
            if (qiangkong && userinfo == null) {
                log.info("登录信息为null![" + url + "]");
                // The message is the URL followed by ",true", because this branch runs only when
                // qiangkong is true.
                rejosn.setErrorCode("SYS_00001", url + "," + qiangkong);
                response.getWriter().write(JSONObject.toJSONString(rejosn));
                // The optional request-error hook gets the same error body as JSON along with the
                // request, after the response has already been written.
                IRequestError requestError = siitAnnotaionTools.findRequestError();
                if (requestError != null) {
                    requestError.requestAOP((JSONObject) JSONObject.toJSON(rejosn), request);
                }
                // Returning false stops the handler chain, so the written JSON is the whole reply.
                return false;
            }
            if (userinfo != null) {
                // On ignored URLs a request with no user reaches here with userinfo null, and no
                // user is added.
                UserTools.addUser(userinfo);
            }
        }
        return true;
    }

    /**
     * Does nothing after the handler runs; all checks happen in preHandle.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {

    }

    /**
     * No cleanup runs when the request completes.
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
    }

}
