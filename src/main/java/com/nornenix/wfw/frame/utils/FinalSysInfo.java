/*
 * Exposes the system version through a static getVersion accessor.
 */
package com.nornenix.wfw.frame.utils;

/**
 * 系统版本信息
 */
public class FinalSysInfo {
	public static String getVersion() {
		return "";
	}
}
