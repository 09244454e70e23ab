/*
 * Computes MD5 digests as lowercase hex; the string and file variants both reduce to bytes and
 * share the byte-array method.
 */
package com.nornenix.wfw.frame.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

/**
 * MD5摘要工具。
 * 算法：MD5（java.security.MessageDigest "MD5"）；字符串按 UTF-8 取字节；结果为 32 位小写十六进制。
 * - getStringMD5(s)：MD5(UTF-8(s))，用于请求校验码 SIIT-RequestTicket = MD5("WEBROOT"+URI+token+SIIT-RequestID)、上传页 ticket 等；
 * - getFileMD5String(bytes/file)：文件内容的 MD5，即上传文件服务器时的 filemd5 参数。
 */
public class MD5Util {

	private MD5Util() {
	}

	public static String getStringMD5(String text) {
		return getFileMD5String(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String getFileMD5String(byte[] bytes) {
		try {
			return Hex.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this is not expected in practice;
			// it is rethrown unchecked so callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	public static String getFileMD5String(File file) throws IOException {
		// Reads the whole file into memory first.
		return getFileMD5String(Files.readAllBytes(file.toPath()));
	}
}
