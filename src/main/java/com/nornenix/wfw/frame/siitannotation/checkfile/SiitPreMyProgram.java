package com.nornenix.wfw.frame.siitannotation.checkfile;

import java.lang.instrument.Instrumentation;

/*
 * premain 方法是在调用 main() 方法前被调用的;
 * Jar 文件的 Manifest 属性中, 需要指定 Premain-Class 属性;
 * 要在命令行中指定 VM 选项 -javaagent:xxx.jar 来加载代理.
 */

public class SiitPreMyProgram {

	/** JVM 首先尝试在代理类上调用以下方法 */
	public static void premain(String agentOps, Instrumentation inst){
		System.out.println("====premain 方法执行");
		System.out.println(agentOps);
	}

	/** 如果代理类没有 public static void premain(String agentArgs, Instrumentation inst) 方法， 
	 * JVM 将尝试调用该方法 */
	public static void premain(String agentOps) {
		System.out.println("====premain方法执行2====");
		System.out.println(agentOps);
	}

	public static void main(String[] args) {
		
	}
}
