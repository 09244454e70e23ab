/*
 * Keeps the current user, language and an NCC parameter in ThreadLocals, so code running on the
 * same thread can read them without passing them along. Each value is visible only to the thread
 * that set it. removeUser clears all three; a reused thread would otherwise still see the values
 * from its earlier work.
 */
package com.nornenix.wfw.frame.utils;

import com.nornenix.wfw.frame.dto.LoginVo;

public class UserTools {
    
    private static final ThreadLocal<LoginVo> requestuser = new ThreadLocal<LoginVo>();
    private static final ThreadLocal<String> requestLanger = new ThreadLocal<String>();
    private static final ThreadLocal<String> nccparam = new ThreadLocal<String>();

    /**
     * 存储当前线程user
     * 
     * @param user the user
     */
    public static void addUser(LoginVo user) {
        // A null user is ignored, so any user stored earlier on this thread stays in place.
        if (user != null) {
            requestuser.set(user);
        }
    }

    /**
     * 存储当前线程语言
     * 
     * @param language the string
     */
    public static void setLanguage(String language) {
        requestLanger.set(language);
    }

    /**
     * 存储当前线程NCC参数
     * 
     * @param param the string
     */
    public static void addNccParam(String param) {
        nccparam.set(param);
    }

    /**
     * 获取当前线程对应的user，未设置语言时默认为zh_CN
     */
    public static LoginVo getUser() {
        LoginVo user = requestuser.get();
        if (user != null) {
            // Fills in zh_CN on the stored object itself, so the default persists; the separate
            // language ThreadLocal is left unchanged.
            if (user.getLanguage() == null || "".equals(user.getLanguage())) {
                user.setLanguage("zh_CN");
            }
        }
        return user;
    }

    /**
     * 获取当前线程对应的语言
     */
    public static String getLanguage() {
        return requestLanger.get();
    }

    /**
     * 获取当前线程NCC参数
     */
    public static String getNccParam() {
        return nccparam.get();
    }

    /**
     * 移除当前线程的用户、语言和NCC参数
     */
    public static void removeUser() {
        requestuser.remove();
        requestLanger.remove();
        nccparam.remove();
    }
}
