/*
 * Supplies single-sign-on login information by asking AuthClient about a login UUID and returning
 * the response data as JSON text. Both lookups are skipped when the application name is
 * daSiitBaseService. The UUID delete and set methods change nothing and report success. The class
 * is registered with LoginInfo version 0.
 */
package com.nornenix.wfw.frame.siitannotation.singlesign;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>Description: [返回登录信息]</p>
 * 
 */
@Component
@LoginInfo(version = 0)
public class DefaultLoginInfo implements ISingleSign {
    
    private static final Logger logger = LoggerFactory.getLogger(DefaultLoginInfo.class);
    
    @Value("${spring.application.name}")
    private String modulename;
    
    @Autowired
    private AuthClient authClient;
    
    /**
     * 
     * findLoginInfo
     * @param loginuuid 登录唯一标识
     * @return
     * @throws Exception
     */
    @Override
    public String findLoginInfo(String loginuuid ) throws Exception {
        // Stays empty when the module is the base service, the client call throws, the status is
        // false or the data is null; exceptions are logged, not rethrown.
        String userinfo = "";
        if(!"daSiitBaseService".equals(modulename)) {
            BizOutput dto = null;
            try {
                dto = authClient.findLoginByUUID(loginuuid);
            
            } catch (Exception ex ) {
                logger.error("单点登录异常[BASE]",ex);   
            }
            if(dto != null && dto.isStatus() && dto.getData() != null) {
                userinfo = JSON.toJSONString(dto.getData());
            }
        }
        return userinfo;
    }
    
    @Override
    public JSONObject findLoginInfo(String loginuuid,String urlticket, String time,String ticket ) throws Exception {
        // Ends holding either a "userinfo" JSON string or an errorcode/errormsg pair: 001 for the
        // base service, 002 when the call threw, 003 for a null response with no earlier error.
        JSONObject userinfo = new JSONObject();
        if( !"daSiitBaseService".equals(modulename)) {
            BizOutput dto = null;
            try {
                dto  = authClient.findLoginByUUIDRID(loginuuid,urlticket,time,ticket);
            } catch (Exception ex ) {
                userinfo.put("errormsg","登录异常[BASE]");
                userinfo.put("errorcode","FRAME_SINGLELOGIN_002");
                logger.error("单点登录异常[BASE]",ex);   
            }
            if(dto != null) {
                if(dto != null && dto.isStatus() && dto.getData() != null) {
                    userinfo.put("userinfo",JSON.toJSONString(dto.getData()));
                } else {
                    // A non-null response without success status or data passes the remote error
                    // message and code through unchanged.
                    userinfo.put("errormsg",dto.getErrorMessage());
                    userinfo.put("errorcode",dto.getErrorCode());
                }
                
            } else {
                // After an exception dto stays null, so this check keeps code 002 instead of
                // overwriting it with 003.
                if("".equals(Convert.toReadStr(userinfo.getString("errorcode")))) {
                  userinfo.put("errormsg","返回为NULL[BASE]");
                  userinfo.put("errorcode","FRAME_SINGLELOGIN_003");
                }
            }
        } else {
            userinfo.put("errorcode","FRAME_SINGLELOGIN_001");
            userinfo.put("errormsg","siitBaseService");
        }
        return userinfo;
    }
    
 
    @Override
    public boolean deleteLoginUUID(String loginuuid ) throws Exception {
        // Returns true without removing anything.
        return true;
    }
    
    @Override
    public boolean setLoginUUID(String key, String val ) throws Exception {
        // Returns true without storing the key or value.
        return true;
    }
}
