/*
 * Holds mutable static switches for invoice verification, OCR, the app channel and watermarking,
 * plus account strings; each starts disabled or empty.
 */
package com.nornenix.wfw.frame.utils;

public class SNRoleItemTools {
	
	public static boolean CheckInvoice=false;//是否启用发票验真
	
	public static String CheckInvoiceAccount="";//发票验真账号
	
	public static boolean ISOCR=false;//是否启用OCR
	
	public static String OCRAccount="";//OCR账号
	
	public static String OCRType="";//OCR使用方
	
	public static boolean AppOpen=false;//是否启用APP公众号业务
	
	public static boolean WaterOpen=false;//是否启用水印开关
	
	
}
