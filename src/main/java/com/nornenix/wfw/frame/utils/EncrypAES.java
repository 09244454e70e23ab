/*
 * Encrypts text with AES in ECB mode and PKCS5 padding under a key read once from the Spring
 * environment, and returns the ciphertext as upper-case hex.
 */
package com.nornenix.wfw.frame.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * 下载地址 dirPath 的加密。
 * Encrytor16(s) = 大写十六进制( AES/ECB/PKCS5Padding 加密( UTF-8(s) ) )，
 * 密钥为配置项 siit.file.dirpath-key 的 UTF-8 字节（16 字节，AES-128）。
 * 文件服务器解密：十六进制转字节后用它配置的同一密钥 AES/ECB/PKCS5Padding 解密，按 UTF-8 得到文件绝对路径。
 */
public class EncrypAES {

	/**
	 * This runs when the class is first loaded, so the Spring application context must already
	 * exist by then.
	 */
	private static final byte[] KEY = SpringContextUtils.getApplication().getEnvironment().getProperty("siit.file.dirpath-key").getBytes(StandardCharsets.UTF_8);

	private EncrypAES() {
	}

	public static String Encrytor16(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Padding rounds up to whole 16-byte blocks, so a 3-byte input gives one block and 32
			// hex characters.
			return Hex.toHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.ROOT);
		} catch (GeneralSecurityException e) {
			// A key that is not a valid AES length fails here at init and comes out unchecked.
			throw new IllegalStateException(e);
		}
	}
}
