/*
 * Holds nothing but a private constructor, so it can serve only as a name.
 */
package com.nornenix.wfw.frame.ctools;

/**
 * 请求安全参数校验的日志类别：请求被拒绝时的处理（LogRequestError）以本类名记日志，
 * 便于按 com.nornenix.wfw.frame.ctools.CheckSpaceFilter 单独配置其日志级别。
 */
public final class CheckSpaceFilter {

	private CheckSpaceFilter() {
	}
}
