package com.nornenix.wfw.frame.utils;

import java.util.Base64;

/**
 * BASE64 工具
 */
public class BASE64Utils {

	private BASE64Utils() {
	}

	/**
	 * BASE64 文本还原为字节（容忍换行，如开具方 XBRL 文件内容）
	 */
	public static byte[] getFromBASE64A(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}
}
