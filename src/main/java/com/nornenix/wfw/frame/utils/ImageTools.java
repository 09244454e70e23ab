/*
 * Reads an image file and writes a resized JPG copy, reporting the outcome as a message string
 * rather than an exception.
 */
package com.nornenix.wfw.frame.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片读取与压缩（如 BMP 转 JPG）
 */
public class ImageTools {

	/**
	 * 读取图片文件，无法识别为图片时返回 null
	 */
	public BufferedImage getContent(String path) throws IOException {
		return ImageIO.read(new File(path));
	}

	/**
	 * 把图片按 JPG 写到 outputFile；width/height 为 0 时保持原尺寸，只给一个时按比例缩放。
	 * 成功返回""，失败返回原因。
	 */
	public String compressPic(BufferedImage image, int width, int height, String outputFile) {
		if (image == null) {
			return "不是可识别的图片";
		}
		// Integer math: an 800 × 600 image with width 400 and height 0 becomes 400 × 300; when
		// both are given, the aspect ratio is not kept.
		int w = width > 0 ? width : (height > 0 ? image.getWidth() * height / image.getHeight() : image.getWidth());
		int h = height > 0 ? height : (width > 0 ? image.getHeight() * width / image.getWidth() : image.getHeight());
		// JPG 不支持透明，绘制到白底 RGB 图上
		BufferedImage out = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		// Sides were clamped to at least 1 px: a 1000 × 3 image scaled to width 100 gets 3 × 100 /
		// 1000 = 0, which BufferedImage would refuse.
		Graphics2D g = out.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), Color.WHITE, null);
		} finally {
			g.dispose();
		}
		try {
			File file = new File(outputFile);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// ImageIO.write returns false when no writer handles the format; that case is reported
			// as a message instead of thrown.
			if (!ImageIO.write(out, "jpg", file)) {
				return "无JPG编码器";
			}
		} catch (IOException e) {
			return "写入压缩图片失败:" + e.getMessage();
		}
		return "";
	}
}
