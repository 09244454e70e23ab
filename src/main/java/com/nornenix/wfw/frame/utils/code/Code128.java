/*
 * Serves a Code 128 barcode PNG: ZXing turns the barcode parameter into one boolean per module,
 * and each module is painted as a MODULE-pixel-wide, full-height column.
 */
package com.nornenix.wfw.frame.utils.code;

import com.google.zxing.oned.Code128Writer;
import com.nornenix.wfw.frame.utils.Convert;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Code 128 条码图片：请求参数 barcode 为条码内容（ASCII），输出 PNG。
 * 编码（起始符、字符集切换、校验位、终止符）交给 ZXing 的 Code128Writer，这里按模块宽度画成黑白条，两侧各留 10 个模块的静区。
 */
public class Code128 {

	/** 一个模块的像素宽 */
	private static final int MODULE = 2;
	/** 条高（像素） */
	private static final int HEIGHT = 60;
	/** 两侧静区（模块数） */
	private static final int QUIET = 10;

	public void showBarcode(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String barcode = Convert.toReadStr(request.getParameter("barcode"));
		boolean[] bars;
		try {
			// An empty value shares the catch with contents the writer rejects, so both answer
			// 400.
			if ("".equals(barcode)) {
				throw new IllegalArgumentException("empty");
			}
			bars = new Code128Writer().encode(barcode);
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "barcode: " + e.getMessage());
			return;
		}
		// Width counts the quiet zones on both sides; e.g. 57 modules give (57 + 20) * 2 = 154
		// pixels.
		BufferedImage image = new BufferedImage((bars.length + 2 * QUIET) * MODULE, HEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < image.getWidth(); x++) {
			// With MODULE 2 and QUIET 10, x = 20 is module 0; pixels left of that or past the bars
			// fall outside the array and stay white.
			int module = x / MODULE - QUIET;
			int rgb = module >= 0 && module < bars.length && bars[module] ? 0x000000 : 0xFFFFFF;
			for (int y = 0; y < HEIGHT; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache");
		OutputStream out = response.getOutputStream();
		ImageIO.write(image, "png", out);
		out.flush();
	}
}
