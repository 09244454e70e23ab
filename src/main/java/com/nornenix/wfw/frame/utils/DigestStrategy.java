/*
 * Contract for digest strategies that turn text or bytes into strings.
 */
package com.nornenix.wfw.frame.utils;

public interface DigestStrategy {
	
    public String doEncrypt(String text);

    public String doEncrypt(byte[] data);
}
