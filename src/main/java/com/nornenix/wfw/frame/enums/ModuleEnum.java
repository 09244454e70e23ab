/*
 * Lists module identifiers with a display label for each. Labels repeat (IMSSC and BORROW share
 * one, as do SERVICE and ARCT), so only module identifies a module uniquely.
 */
package com.nornenix.wfw.frame.enums;

/**
 * 模块名称
 */
public enum ModuleEnum {
	IMSSC("siitcams", "档案模块"),
	BASE("base", "base模块"),
	FORM("siitform", "表单模块"),
	TOOL("siittool", "tool模块"),
	STOREROOM("storeroom", "库房模块"),
	SERVICE("siitservice", "接口模块"),
	ARCT("siitarct", "接口模块"),
	TIMER("siittimer", "定时器模块"),
	SCAN("siitscan", "扫描模块"),
	APP("siitapp", "app后台模块"),
	JSPM("siitjbpm", "流程引擎模块"),
	BORROW("borrow", "档案模块");

	public final String module;
	public final  String  comments;
	ModuleEnum(String module,String comments){
		this.module=module;this.comments=comments;
	}

}
