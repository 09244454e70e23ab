/*
 * Encrypts and decrypts strings with SM4 in CBC mode with PKCS5 padding, using a key and IV read
 * once from environment variables and exchanging ciphertext as Base64 text. The public String
 * methods turn text into bytes with the platform default charset and pass them to the private
 * byte[] methods. They log a warning and return null on any exception, including a missing
 * environment variable. SM4 needs a 16-byte key and a 16-byte IV.
 */
package com.nornenix.wfw.frame.utils;

import java.security.Security;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * 国密SM4加解密工具
 */
public class SM4Util {

    private static final Logger log = LoggerFactory.getLogger(SM4Util.class);
    // 密钥 (16字节)，取自环境变量 SIIT_SM4_KEY
    private final static String Key = System.getenv("SIIT_SM4_KEY");
    // 初始化向量 (16字节)，取自环境变量 SIIT_SM4_IV
    private final static String Iv = System.getenv("SIIT_SM4_IV");

    // 添加BouncyCastle提供者
    static {
        // Registering the provider lets Cipher.getInstance find SM4 under the "BC" provider name.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static String encrypt(String data) {
        try {
            // SM4 - 加密
            byte[] key = Key.getBytes();
            // If SIIT_SM4_KEY or SIIT_SM4_IV is unset, the null value throws here, and the catch
            // returns null.
            byte[] iv = Iv.getBytes();
            byte[] dataBytes = data.getBytes();

            byte[] encryptedData = encrypt(key, iv, dataBytes);
            String cipherText =Base64.getEncoder().encodeToString(encryptedData);
            if (cipherText != null && cipherText.trim().length() > 0) {
                // Removes whitespace and line breaks so the ciphertext is a single unbroken token.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");//空白及换行符
                Matcher m = p.matcher(cipherText);
                cipherText = m.replaceAll("");//去除空白字符
            }
            return cipherText;
        } catch (Exception e) {
            log.warn("加密失败"+e.getMessage());
            return null;
        }
    }
    public static String decrypt(String encryptedData) {
        // SM4 - 解密
        try{
            byte[] key = Key.getBytes();
            byte[] iv = Iv.getBytes();

            // The MIME decoder ignores line breaks and other non-Base64 characters, so wrapped
            // ciphertext still decodes.
            byte[] encryptedDataBytes = Base64.getMimeDecoder().decode(encryptedData);
            byte[] decryptedData = decrypt(key, iv, encryptedDataBytes);
            // Uses the default charset, matching the one encrypt used.
            return new String(decryptedData);
        }catch (Exception e){
            log.warn("解密失败"+e.getMessage());
            return null;
        }
    }

    private static byte[] decrypt(byte[] key, byte[] iv, byte[] encryptedData) throws Exception {
        SecretKeySpec sm4Key = new SecretKeySpec(key, "SM4");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // PKCS5 padding rounds up to the next 16-byte block: the 12-byte "example-data" becomes 16
        // bytes, which is 24 Base64 characters.
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, sm4Key, ivSpec);

        return cipher.doFinal(encryptedData);
    }

    private static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        SecretKeySpec sm4Key = new SecretKeySpec(key, "SM4");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, sm4Key, ivSpec);

        return cipher.doFinal(data);
    }

    /**
     * Round-trips a sample string; failures show up as printed nulls.
     */
    public static void main(String[] args) {
        String data = "example-data";

        try {
            String encryptedData = encrypt(data);
            System.out.println("加密后数据：" + encryptedData);

            String decryptedData = decrypt(encryptedData);
            System.out.println("解密后数据：" + decryptedData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
