/*
 * Checks the barcode image endpoint end to end. A request with a text parameter and the test token
 * must come back as a PNG that a Code 128 reader decodes to the same text. An empty text must be
 * refused with status 400.
 */
package com.nornenix.wfw.frame.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.nornenix.wfw.frame.JobTestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** A Code 128 image of the text sent */
class BarcodeImageJobTest extends JobTestBase {

	/**
	 * Sends the GET through the shared MockMvc with the Authorization token, so the controller
	 * runs behind its normal request handling, and returns the raw response for the status, type
	 * and body checks.
	 */
	private MockHttpServletResponse show(String barcode) throws Exception {
		return mvc.perform(get("/web/barcodeImage/showBarcode").param("barcode", barcode).header("Authorization", TOKEN))
				.andReturn().getResponse();
	}

	@Test
	void showBarcodeStreamsAnImageAReaderDecodesToTheTextSent() throws Exception {
		// The nanoTime part makes the text differ on each run, and the slash and space check that
		// characters other than letters and digits survive the query parameter and the encoding.
		String text = "BAR-" + System.nanoTime() + "/ab c";
		MockHttpServletResponse r = show(text);
		assertTrue(r.getContentType().startsWith("image/png"), r.getContentType());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.getContentAsByteArray()));
		int w = img.getWidth(), h = img.getHeight();
		// getRGB packs the whole image row by row, with scan width w, into ARGB ints. The hybrid
		// binarizer turns these into the black and white bitmap that the one-dimensional reader
		// scans.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))));
		assertEquals(text, new Code128Reader().decode(bitmap).getText());

		assertEquals(400, show("").getStatus()); // nothing to draw
	}
}
