/*
 * Stand-in for the file server (utils/UpAndDownFile, utils/ChunkUpAndDownFile, utils/http/HttpClient of the service;
 * the file-server record's serviceaddress points here). Upload: POST /filecenter/uploadFile (multipart: file, savepath,
 * time, ticket, savetype, filemd5, isjm, downpath, convertConfig, system [, chunkNumber, totalChunks]) with
 * ticket = upper-hex MD5(savepath + time + savetype + system + ticket key); chunks are assembled by chunkNumber.
 * Download: GET /filecenter/downFile?dirPath=<upper-hex AES/ECB/PKCS5 of the absolute path>&time&vls&savetype&oper
 * [&downfilename][&smallimage=1]&system with vls = upper-hex MD5(path + time + savetype + system + ticket key) - the
 * algorithms of the service's utils/Encryptions and utils/EncrypAES. Files are kept on disk under stub.file-dir.
 * It converts nothing (topdfflag "0"); thumbnails and watermarks are served as the stored file.
 */
package stub;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.*;
import org.springframework.web.multipart.MultipartFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RestController
@RequestMapping("/filecenter")
public class FileStub {

	private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private final Path root;
	private final String ticketKey;
	private final byte[] dirpathKey;

	public FileStub(@Value("${stub.file-dir:${java.io.tmpdir}/wfw-stubs-files}") String dir,
			@Value("${stub.ticket-key:com.nornenix.image.showimage_}") String ticketKey,
			@Value("${stub.dirpath-key:SIIT-DIRPATH-KEY}") String dirpathKey) throws IOException {
		this.root = Files.createDirectories(Paths.get(dir)).toAbsolutePath().normalize();
		this.ticketKey = ticketKey;
		this.dirpathKey = dirpathKey.getBytes(StandardCharsets.UTF_8);
	}

	/** The stored file of an absolute file-server path; null if it would leave the storage folder. */
	private Path file(String path) {
		Path p = root.resolve(path.replace('\\', '/').replaceAll("^/+", "")).normalize();
		return p.startsWith(root) ? p : null;
	}

	private static Map<String, Object> failed(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", false);
		m.put("msg", msg);
		m.put("pages", "0");
		return m;
	}

	/** Page count: PDF page objects, OFD page entries, otherwise 1. */
	static String pages(byte[] bytes, String name) {
		int n = 0;
		if (name.toLowerCase().endsWith(".pdf")) {
			Matcher m = PDF_PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
			while (m.find()) {
				n++;
			}
		} else if (name.toLowerCase().endsWith(".ofd")) {
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
					n += e.getName().matches(".*/Pages/Page_\\d+/Content\\.xml") ? 1 : 0;
				}
			} catch (IOException e) {
				n = 0;
			}
		}
		return String.valueOf(Math.max(n, 1));
	}

	@PostMapping("/uploadFile")
	public Map<String, Object> uploadFile(@RequestParam(required = false) MultipartFile file, @RequestParam String savepath,
			@RequestParam String time, @RequestParam String ticket, @RequestParam(defaultValue = "") String savetype,
			@RequestParam(defaultValue = "") String filemd5, @RequestParam(defaultValue = "DA") String system,
			@RequestParam(defaultValue = "1") int chunkNumber, @RequestParam(defaultValue = "1") int totalChunks) throws IOException {
		if (!Store.md5(savepath + time + savetype + system + ticketKey).equalsIgnoreCase(ticket)) {
			return failed("ticket校验失败");
		}
		if (file == null || file.isEmpty()) {
			return failed("上传文件为空");
		}
		byte[] bytes = file.getBytes();
		if (!filemd5.isEmpty() && !Store.md5(bytes).equalsIgnoreCase(filemd5)) {
			return failed("文件MD5不一致");
		}
		Path target = file(savepath);
		if (target == null || chunkNumber < 1 || chunkNumber > totalChunks) {
			return failed("保存路径或分片序号不正确");
		}
		Files.createDirectories(target.getParent());
		if (totalChunks > 1) {
			Path parts = root.resolve(".chunks").resolve(Store.md5(savepath));
			Files.createDirectories(parts);
			Files.write(parts.resolve(String.valueOf(chunkNumber)), bytes);
			for (int i = 1; i <= totalChunks; i++) {
				if (!Files.exists(parts.resolve(String.valueOf(i)))) {
					return uploaded(bytes, target.getFileName().toString(), "0");
				}
			}
			try (OutputStream out = Files.newOutputStream(target)) {
				for (int i = 1; i <= totalChunks; i++) {
					Files.copy(parts.resolve(String.valueOf(i)), out);
					Files.delete(parts.resolve(String.valueOf(i)));
				}
			}
			Files.delete(parts);
			bytes = Files.readAllBytes(target);
		} else {
			Files.write(target, bytes);
		}
		return uploaded(bytes, target.getFileName().toString(), pages(bytes, target.getFileName().toString()));
	}

	private static Map<String, Object> uploaded(byte[] bytes, String name, String pages) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", true);
		m.put("filemd5", Store.md5(bytes).toLowerCase());
		m.put("filesize", String.valueOf(bytes.length));
		m.put("topdfflag", "0");
		m.put("filename", name);
		m.put("filemd5pdf", "");
		m.put("pages", pages);
		return m;
	}

	private String decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dirpathKey, "AES"));
		return new String(cipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
	}

	@GetMapping("/downFile")
	public ResponseEntity<byte[]> downFile(@RequestParam String dirPath, @RequestParam String time, @RequestParam String vls,
			@RequestParam(defaultValue = "") String savetype, @RequestParam(defaultValue = "DA") String system,
			@RequestParam(required = false) String downfilename) throws IOException {
		String path;
		try {
			path = decrypt(dirPath);
		} catch (Exception e) {
			return text(HttpStatus.BAD_REQUEST, "dirPath无法解密");
		}
		if (!Store.md5(path + time + savetype + system + ticketKey).equalsIgnoreCase(vls)) {
			return text(HttpStatus.FORBIDDEN, "vls校验失败");
		}
		Path f = file(path);
		if (f == null || !Files.isRegularFile(f)) {
			return text(HttpStatus.NOT_FOUND, "文件不存在");
		}
		String name = downfilename == null || downfilename.isEmpty() ? f.getFileName().toString() : downfilename;
		String type = URLConnection.guessContentTypeFromName(name);
		return ResponseEntity.ok().contentType(MediaType.parseMediaType(type == null ? "application/octet-stream" : type))
				.header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.inline().filename(name, StandardCharsets.UTF_8).build().toString())
				.body(Files.readAllBytes(f));
	}

	private static ResponseEntity<byte[]> text(HttpStatus status, String msg) {
		return ResponseEntity.status(status).contentType(new MediaType("text", "plain", StandardCharsets.UTF_8))
				.body(msg.getBytes(StandardCharsets.UTF_8));
	}
}
