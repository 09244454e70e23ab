package com.nornenix.wfw.frame.utils;

import java.util.Locale;

/**
 * 文件服务器校验串。
 * getMD5str(s) = MD5(UTF-8(s)) 的 32 位大写十六进制（即 MD5Util.getStringMD5 转大写）。用法：
 * - 上传 ticket = getMD5str(savepath + time + savetype + "DA" + "com.nornenix.image.showimage_")；
 * - 下载 vls    = getMD5str(path + time + savetype + "DA" + "com.nornenix.image.showimage_")，path 为加密前的绝对路径；
 * 其中 time 为 yyyyMMddHHmmss。文件服务器按同样算法校验（比较时可不分大小写）。
 */
public class Encryptions {

	private Encryptions() {
	}

	public static String getMD5str(String text) {
		return MD5Util.getStringMD5(text).toUpperCase(Locale.ROOT);
	}
}
