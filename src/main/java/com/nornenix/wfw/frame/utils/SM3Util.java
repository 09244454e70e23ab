/*
 * Computes SM3 digests with Bouncy Castle as lowercase hex, and serves both DigestStrategy
 * overloads through them.
 */
package com.nornenix.wfw.frame.utils;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class SM3Util implements DigestStrategy{

    // SM3哈希计算
    public static String sm3Hash(byte[] data) {
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(data, 0, data.length);
        // SM3 yields 32 bytes, so the hex result is always 64 characters.
        byte[] result = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(result, 0);
        return Hex.toHexString(result);
    }

    // SM3哈希计算，输入字符串
    public static String sm3Hash(String text) {
        // Text is encoded with the platform default charset, so non-ASCII input can hash
        // differently on machines with different defaults.
        return sm3Hash(text.getBytes());
    }

    // 示例
    public static void main(String[] args) {
        // 待计算的字符串
        String testStr = "Hello, SM3!";

        // 计算哈希
        String hash = sm3Hash(testStr);
        System.out.println("原文: " + testStr);
        System.out.println("SM3杂凑值: " + hash);
    }

    @Override
    public String doEncrypt(String agr1) {
        return sm3Hash(agr1);
    }

    @Override
    public String doEncrypt(byte[] agr1) {
        return sm3Hash(agr1);
    }
}
