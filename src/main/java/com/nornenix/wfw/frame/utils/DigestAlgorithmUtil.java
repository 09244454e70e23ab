/*
 * Applies a digest algorithm, picked by name from a static map, to text or bytes through static
 * encrypt methods. The name is read on first use from the DIGEST_ALGORITHM setting through the
 * "configUtils" Spring bean. It defaults to SM3 when that setting is empty and is then kept for
 * the life of the class.
 */
package com.nornenix.wfw.frame.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 后续走UI的摘要算法请调用此类
 *
 */
public class DigestAlgorithmUtil {

    private static final Map<String, DigestStrategy> strategyMap = new HashMap<>();

    private static final DigestAlgorithmUtil instance = new DigestAlgorithmUtil();

    /**
     * Empty means not yet resolved, so isSm3 returns false until an encrypt call has run.
     */
    private static String algType = "";

    private ConfigUtils configUtils;

    static {
        strategyMap.put("SM3", new SM3Util());
        strategyMap.put("MD5", new MD5());
    }

    private DigestAlgorithmUtil() {
    }

    public static DigestAlgorithmUtil getInstance() {
        return instance;
    }

    public static String encrypt(String text) {
        DigestStrategy digestStrategy = getInstance().getStrategy();
        return digestStrategy.doEncrypt(text);
    }

    public static String encrypt(byte[] data) {
        DigestStrategy digestStrategy = getInstance().getStrategy();
        return digestStrategy.doEncrypt(data);
    }

    public static boolean isSm3(){
       return "SM3".equals(algType);
    }

    /**
     * Only "SM3" and "MD5" are map keys, so any other configured name makes this return null.
     */
    private DigestStrategy getStrategy() {
        if(Convert.isNullOrEmpty(algType)) {
            if(configUtils == null) {
                // The bean is fetched lazily because this singleton is not Spring-managed and
                // needs a started application context.
                configUtils = (ConfigUtils) SpringContextUtils.getApplication().getBean("configUtils");
            }
            String val = configUtils.getConfig("DIGEST_ALGORITHM");
            if (Convert.isNullOrEmpty(val)) {
                algType = "SM3";
            } else {
                algType = val;
            }
        }
        return strategyMap.get(algType);
    }

    public static void main(String[] args) {
        System.out.println(encrypt("测试下"));
        System.out.println(encrypt("测试下"));
        System.out.println(encrypt("测试下"));
    }
}
