/*
 * Declares one abstract lookup; subclasses choose where each key's value is read.
 */
package com.nornenix.wfw.frame.utils;

/**
 * 配置读取的约定：ConfigUtils 按键取配置值（带"."的键取自配置文件，其余取自公共配置）
 */
public abstract class ConfigUtilsBase {

	public abstract String getConfig(String ckey);
}
