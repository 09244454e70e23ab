/*
 * Small local-file helpers plus a PDF and image to OFD converter. file2Ofd turns the input into a
 * list of page images with sizes in millimetres; writeOfd packs them into a ZIP holding OFD.xml,
 * one Content.xml and one image per page, DocumentRes.xml listing the images, and Document.xml
 * listing the pages. putEntry writes each XML part as UTF-8, matching the encoding declared in
 * XML_HEAD.
 */
package com.nornenix.wfw.frame.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * 本地文件工具
 */
public class FileUtil {

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** PDF 转 OFD 时每页渲染的分辨率 */
	private static final int PDF_DPI = 150;
	/** 图片转 OFD 时的页宽（毫米，A4 宽） */
	private static final double IMAGE_PAGE_WIDTH = 210;

	private FileUtil() {
	}

	public static byte[] getBytes(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * 把输入流写到本地文件（自动建目录），写完关闭输入流
	 */
	public static void writeInputStreamToLocal(InputStream in, String path) throws IOException {
		// try-with-resources closes the caller's stream even when the copy fails.
		try (InputStream input = in) {
			FileUtils.copyInputStreamToFile(input, new File(path));
		}
	}

	/**
	 * 删除文件，或删除文件夹及其下所有文件
	 */
	public static void deleteFileAndDir(String path) {
		FileUtils.deleteQuietly(new File(path));
	}

	/**
	 * 把 PDF 或图片（jpg/jpeg/png/bmp/gif/tif 等 ImageIO 可读格式）转换为 OFD（GB/T 33190）：
	 * 每个 PDF 页面按 150dpi 渲染为 JPG、每张图片按 A4 页宽等比放置，各占一页，作为图像对象写入 OFD 包。
	 * 其他类型抛出 IOException（调用方保留原文件）。
	 */
	public static byte[] file2Ofd(byte[] bytes, String filename) throws IOException {
		// Lower-casing lets "PDF" or "JPG" match; anything other than pdf, including a name with
		// no extension, goes to the image branch.
		String ext = FilenameUtils.getExtension(filename).toLowerCase(Locale.ROOT);
		List<Object[]> pages = new ArrayList<>(); // {图片字节, 扩展名, 宽mm, 高mm}
		if ("pdf".equals(ext)) {
			try (PDDocument doc = PDDocument.load(bytes)) {
				PDFRenderer renderer = new PDFRenderer(doc);
				for (int i = 0; i < doc.getNumberOfPages(); i++) {
					BufferedImage img = renderer.renderImageWithDPI(i, PDF_DPI);
					// Pixels become millimetres at 25.4 per inch: an A4 page rendered at 150 dpi
					// is about 1240 px wide, giving 1240 × 25.4 / 150 ≈ 210 mm.
					pages.add(new Object[] { toImageBytes(img, "jpg"), "jpg", img.getWidth() * 25.4 / PDF_DPI,
							img.getHeight() * 25.4 / PDF_DPI });
				}
			}
		} else {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) {
				throw new IOException("不支持转换为OFD的文件：" + filename);
			}
			// JPG, JPEG and PNG bytes are kept as they are; any other readable format, such as
			// BMP, is re-encoded as PNG, and jpeg files are stored under a .jpg name.
			boolean keep = "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext);
			String type = keep && !"png".equals(ext) ? "jpg" : "png";
			// Height keeps the aspect ratio against the fixed 210 mm width: a 1000 × 1414 px image
			// gets 210 × 1414 / 1000 ≈ 296.9 mm.
			pages.add(new Object[] { keep ? bytes : toImageBytes(img, "png"), type, IMAGE_PAGE_WIDTH,
					IMAGE_PAGE_WIDTH * img.getHeight() / img.getWidth() });
		}
		// Only a PDF with zero pages can leave the list empty, since the image branch adds one
		// page or throws.
		if (pages.isEmpty()) {
			throw new IOException("文件没有页面：" + filename);
		}
		return writeOfd(pages);
	}

	private static byte[] toImageBytes(BufferedImage img, String type) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, type, out);
		return out.toByteArray();
	}

	private static byte[] writeOfd(List<Object[]> pages) throws IOException {
		String ns = " xmlns:ofd=\"http://www.ofdspec.org/2016\"";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			// DocID is a fresh random UUID on each call, so converting the same input twice gives
			// different bytes.
			putEntry(zip, "OFD.xml", XML_HEAD + "<ofd:OFD" + ns + " Version=\"1.0\" DocType=\"OFD\"><ofd:DocBody><ofd:DocInfo><ofd:DocID>"
					+ UUID.randomUUID().toString().replace("-", "") + "</ofd:DocID><ofd:CreationDate>" + LocalDate.now()
					+ "</ofd:CreationDate></ofd:DocInfo><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
			StringBuilder pageList = new StringBuilder();
			StringBuilder medias = new StringBuilder();
			// Each page takes four consecutive IDs for page, resource, layer and image object:
			// page 0 uses 1 to 4 and page 1 uses 5 to 8, so MaxUnitID ends as four times the page
			// count.
			int id = 0;
			for (int i = 0; i < pages.size(); i++) {
				Object[] page = pages.get(i);
				String media = "Image_" + i + "." + page[1];
				// Locale.ROOT keeps a dot as the decimal separator whatever the default locale;
				// the casts need the size entries to be Double, as file2Ofd supplies them.
				String box = String.format(Locale.ROOT, "0 0 %.3f %.3f", (Double) page[2], (Double) page[3]);
				String ctm = String.format(Locale.ROOT, "%.3f 0 0 %.3f 0 0", (Double) page[2], (Double) page[3]);
				int pageId = ++id, resId = ++id, layerId = ++id, objId = ++id;
				pageList.append("<ofd:Page ID=\"").append(pageId).append("\" BaseLoc=\"Pages/Page_").append(i).append("/Content.xml\"/>");
				medias.append("<ofd:MultiMedia ID=\"").append(resId).append("\" Type=\"Image\"><ofd:MediaFile>").append(media)
						.append("</ofd:MediaFile></ofd:MultiMedia>");
				putEntry(zip, "Doc_0/Pages/Page_" + i + "/Content.xml", XML_HEAD + "<ofd:Page" + ns + "><ofd:Area><ofd:PhysicalBox>" + box
						+ "</ofd:PhysicalBox></ofd:Area><ofd:Content><ofd:Layer ID=\"" + layerId + "\"><ofd:ImageObject ID=\"" + objId
						+ "\" ResourceID=\"" + resId + "\" Boundary=\"" + box + "\" CTM=\"" + ctm
						+ "\"/></ofd:Layer></ofd:Content></ofd:Page>");
				// The entry path is Doc_0 plus DocumentRes's BaseLoc of Res plus the media name
				// listed there, so these must change together.
				zip.putNextEntry(new ZipEntry("Doc_0/Res/" + media));
				zip.write((byte[]) page[0]);
				zip.closeEntry();
			}
			putEntry(zip, "Doc_0/DocumentRes.xml", XML_HEAD + "<ofd:Res" + ns + " BaseLoc=\"Res\"><ofd:MultiMedias>" + medias
					+ "</ofd:MultiMedias></ofd:Res>");
			putEntry(zip, "Doc_0/Document.xml", XML_HEAD + "<ofd:Document" + ns + "><ofd:CommonData><ofd:MaxUnitID>" + id
					+ "</ofd:MaxUnitID><ofd:PageArea><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea>"
					+ "<ofd:DocumentRes>DocumentRes.xml</ofd:DocumentRes></ofd:CommonData><ofd:Pages>" + pageList
					+ "</ofd:Pages></ofd:Document>");
		}
		// Read only after the try block closes the ZipOutputStream, which writes the ZIP's central
		// directory; reading earlier gives an incomplete archive.
		return bos.toByteArray();
	}

	private static void putEntry(ZipOutputStream zip, String name, String xml) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(xml.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
