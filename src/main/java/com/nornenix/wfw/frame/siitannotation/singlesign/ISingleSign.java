package com.nornenix.wfw.frame.siitannotation.singlesign;

import com.alibaba.fastjson.JSONObject;

/**
 * 
 * <p>
 * Description: [单点登录业务接口]
 * 
 */
public interface ISingleSign {
    /**
     * 
     * 根据登录信息-uuid从登录中心获取详细用户信息 findLoginInfo
     * 
     * @param loginuuid 登录唯一标识
     * @return
     * @throws Exception
     */
    public String findLoginInfo(String loginuuid) throws Exception;
    
    /**
     * 
     * 根据登录信息-uuid从登录中心获取详细用户信息 findLoginInfo
     * 
     * @param loginuuid 登录唯一标识
     * @return
     * @throws Exception
     */
    public JSONObject findLoginInfo(String loginuuid, String urlticket, String time, String ticket) throws Exception;
    
    /**
     * 
     * 删除登录信息uuid deleteLoginUUID
     * 
     * @param loginuuid 登录唯一标识
     * @return
     * @throws Exception
     */
    public boolean deleteLoginUUID(String loginuuid) throws Exception;
    
    /**
     * 
     * 设置登录信息uuid setLoginUUID
     * 
     * @param key
     * @param val
     * @return
     * @throws Exception
     */
    public boolean setLoginUUID(String key, String val) throws Exception;
}
