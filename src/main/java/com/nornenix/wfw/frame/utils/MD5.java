/*
 * Implements DigestStrategy by delegating strings to MD5Util.getStringMD5 and byte arrays to
 * getFileMD5String.
 */
package com.nornenix.wfw.frame.utils;

public class MD5 implements  DigestStrategy{
    @Override
    public String doEncrypt(String agr1) {
        return MD5Util.getStringMD5(agr1);
    }

    @Override
    public String doEncrypt(byte[] agr1) {
        return MD5Util.getFileMD5String(agr1);
    }
}
