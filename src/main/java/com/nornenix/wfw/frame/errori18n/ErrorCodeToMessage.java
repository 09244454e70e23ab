/*
 * Keeps one static map from keys of the form code_language to messages, shared by every instance.
 * Subclasses add entries through addSysErrorCode inside an overridden initErrorCode. The
 * constructor runs loadSysCode and then initErrorCode, and the first errorMsg call runs both
 * again, guarded by the static isload flag. Lookups take the language from UserTools.getLanguage
 * or from the caller, and fall back to zh_CN when it is null or empty. A later put for the same
 * key replaces the earlier one.
 */
package com.nornenix.wfw.frame.errori18n;

import com.nornenix.wfw.frame.utils.UserTools;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：错误编码与多语言错误信息的对应
 */
public class ErrorCodeToMessage {
    private static Logger log = LoggerFactory.getLogger(ErrorCodeToMessage.class);

    /**
     * Each key is the error code, an underscore, then the language value; for example, SYS_00002
     * in English is stored under SYS_00002_en_US.
     */
    private static Map<String, String> errorlist = new HashMap<String, String>();

    /**
     *
     * 描述：添加系统错误编码
     * @param language
     * @param errorcode
     * @param errorMsg
     */
    protected void addSysErrorCode(SiitLanguage language, String errorcode, String errorMsg) {
        errorlist.put(errorcode + "_" + SiitLanguage.languageVal(language), errorMsg);
    }

    /**
     *
     * 描述：添加系统错误编码
     * @param errorcode
     * @param zhcnErrmsg
     * @param enusErrmsg
     */
    protected void addSysErrorCode(String errorcode, String zhcnErrmsg, String enusErrmsg) {
        // Stores the same code once per supported language, so one call covers both zh_CN and
        // en_US.
        errorlist.put(errorcode + "_" + SiitLanguage.languageVal(SiitLanguage.ZH_CN), zhcnErrmsg);
        errorlist.put(errorcode + "_" + SiitLanguage.languageVal(SiitLanguage.EN_US), enusErrmsg);
    }

    /**
     * Reads the map without loading it, so it returns null until some instance has been
     * constructed, and also for any unregistered code or language.
     */
    public static String getMsg(String errorcode) {
        String language = UserTools.getLanguage();
        if (language == null || "".equals(language)) {
            language = "zh_CN";
        }
        return errorlist.get(errorcode + "_" + language);
    }

    public ErrorCodeToMessage() {
        loadSysCode();
        initErrorCode();
    }

    public String errorMsg(String errorcode) {
        loadErrorCode();
        String language = UserTools.getLanguage();
        if (language == null || "".equals(language)) {
            language = "zh_CN";
        }
        // Delegates to the two-argument form, whose own loadErrorCode call does nothing because
        // the flag is already set.
        return errorMsg(errorcode, language);
    }

    public String errorMsg(String errorcode, String language) {
        loadErrorCode();
        if (language == null || "".equals(language)) {
            language = "zh_CN";
        }
        String result = errorlist.get(errorcode + "_" + language);
        return result;
    }

    /**
     * Static, so it is set only once per class. The constructor fills the map without setting it,
     * so the first errorMsg call loads both sets again and writes the same values over the same
     * keys.
     */
    private static boolean isload = false;

    private void loadErrorCode() {
        if (isload == false) {
            isload = true;
            this.loadSysCode();
            try {
                // A failure in subclass initialization is logged and not rethrown, so the system
                // codes still resolve. The flag is already true, so initialization is not retried.
                this.initErrorCode();
            } catch (Exception ex) {
                log.error("加载自定义错误编码异常!", ex);
            }
        }
    }

    public void initErrorCode() {

    }

    /**
     *
     * 描述：加载平台系统异常
     */
    private void loadSysCode() {
        log.info("---------------------------------------------开始加载系统错误编码-----------------------------------------------");
        // The [%s] placeholders stay in the stored text for the caller to fill with String.format.
        addSysErrorCode("SYS_00001", "尊敬的用户，您的登录已经失效，请重新登录![%s]", "Logon is invalid  Please login again.[%s]");
        addSysErrorCode("SYS_00002", "登录标记不能为空![%s]", "Login token cannot be empty![%s]");
        addSysErrorCode("SYS_00003", "请求校验位校验不通过![%s]", "Request check ticket error![%s]");
    }
}
