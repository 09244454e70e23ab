package com.nornenix.wfw.frame.utils;

import lombok.Setter;

/**
 * 上传结果中的单个文件（如 PDF 逐页转成的图片），UploadModel.listfile 的元素
 */
@Setter
public class UploadFileItem {
	/** 文件MD5 */
	private String filemd5;
	/** 图片高 */
	private String fileheigth;
	/** 图片宽 */
	private String filewidth;
	/** 文件大小 */
	private String filesize;
	/** 保存的相对路径 */
	private String savepath;
	/** 是否加密 1 加密 0 不加密 */
	private String isjm;
}
