/*
 * Sends files to a remote file server as multipart HTTP POST requests and turns the replies into
 * results: a plain string for httpPostUpload, or an UploadModel mapped from the JSON reply for the
 * other upload methods. Each request is signed with an MD5 ticket built from the save path, a
 * yyyyMMddHHmmss timestamp, the fixed system code and the configured path key, and that same
 * timestamp travels in the request. The two config keys are read from the Spring environment when
 * the class is first loaded, so SpringContextUtils must already hold the application at that
 * point. The PDF method renders each page to JPEG and uploads it through httpPostUploadNew.
 * urlEncode and hasUrlEncoded share the character set built in the static block, and httpDownFile
 * fetches a URL into a JSON object with msg and data keys.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.CharsetUtils;
import org.apache.http.util.EntityUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 连接远程服务器上传下载工具
 */
@SuppressWarnings("deprecation")
public class UpAndDownFile {
	/**
	 * Fixed system code: it is sent as the "system" field and is hashed into every ticket, so both
	 * ends must agree on it.
	 */
	public static final String system="DA";	
	private static final Logger log=LoggerFactory.getLogger(UpAndDownFile.class);
	
		/**
	 * 验证上传常量值（配置项 siit.file.encode-key）
	 */
	private static final String VAL_ENCODE_KEY=SpringContextUtils.getApplication().getEnvironment().getProperty("siit.file.encode-key");
	/**
	 * Token密钥串，需要接收服务器保持一致（配置项 siit.file.path-key）
	 */
	public static final String VAL_PATH_KEY=SpringContextUtils.getApplication().getEnvironment().getProperty("siit.file.path-key");


	/**
	 * Field LOCAL_CHARSET. (value is “GBK”)
	 */
	private static String LOCAL_CHARSET = "GBK";

	/**
	 * Field SERVER_CHARSET. (value is ""ISO-8859-1"")
	 */
	private static String SERVER_CHARSET = "ISO-8859-1";
	/** 不需要编码的字符放到集合中 **/
	private static BitSet dontNeedEncoding;

	static {
		// 256 bits cover char codes 0 to 255; BitSet.get returns false for any higher code, so
		// hasUrlEncoded treats all such characters as still needing encoding.
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		// URLEncoder leaves '-', '_', '.' and '*' unchanged and turns spaces into '+', so a string
		// it has already encoded holds only these marks besides letters, digits and %XX escapes.
		dontNeedEncoding.set('+');
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
	}

	/**
	 * httppost的方式上传文件数据流
	 * 
	 * @param httpUrl
	 * @param targetPath
	 * @param buff
	 * @param name
	 * @param file
	 * @param filemd5
	 * @return
	 */
	public static String httpPostUpload(String httpUrl, String targetPath, byte[] buff, String name, File file,
			String filemd5) throws ClientProtocolException, IOException, Exception {
		// Every call builds its own client and closes it in the outer finally, so no connection
		// state is shared between calls.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// The prefix match is case-sensitive, so a URL starting with "HTTPS" keeps the default
		// client.
		boolean useHttps=httpUrl.startsWith("https");
		if(useHttps) {
			httpClient = buildSSLCloseableHttpClient();
		}
		// "0" is returned when the server sends no response body; either catch block replaces it
		// with an error message.
		String result = "0";

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		// The header ticket is the MD5 of targetPath + timestamp + "DA" + path key. For targetPath
		// "/a/b.jpg" and timestamp T, the hashed text is "/a/b.jpg" + T + "DA" + key.
		String realMd5 = Encryptions.getMD5str(targetPath + beginTime+system + VAL_PATH_KEY);
		try {
			// The targetpath, vls and time headers carry the path, the ticket and the exact
			// timestamp that went into the ticket.
			Header[] headers = {new BasicHeader("targetpath", new String(targetPath.getBytes("UTF-8"), "UTF-8")),
					new BasicHeader("vls", realMd5), new BasicHeader("time", beginTime)};
			HttpPost httpPost = new HttpPost(httpUrl);
			// 设置参数
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000).setConnectTimeout(60000)
					.build();
			httpPost.setConfig(requestConfig);

			// 把文件转换成流对象FileBody
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// 重点（上传文件形式都是 二进制流）
			if (buff != null) {
				// Byte uploads use the "multipartFile" field in browser-compatible mode; File
				// uploads use "upfile" in the default mode, so a receiver must accept both field
				// names.
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addBinaryBody("multipartFile", buff, ContentType.create("application/octet-stream"), name);
			} else {
				builder.addBinaryBody("upfile", file, ContentType.create("application/octet-stream"), name);
			}
			String p = new String(targetPath.getBytes("UTF-8"), "UTF-8");
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			// 配置发送数据参数，发送的数据参数要能在后台收到
			StringBody stringBody = new StringBody(p, contentType);
			builder.addPart("savePath", stringBody);
			// The body carries a second time in a different format, taken from a fresh Date, so it
			// can differ from the header time by the seconds that pass between the two calls.
			DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timen = dateformat.format(new Date());
			builder.addTextBody("time", timen);
			// timeMd5 is the MD5 of the body time + save path + encode key, which is a different
			// key and order from the header ticket.
			String iMd5 = Encryptions.getMD5str(timen + p + VAL_ENCODE_KEY);

			builder.addTextBody("timeMd5", iMd5);
			builder.addTextBody("fileMd5", filemd5);
			builder.addTextBody("system", system);
			// The charset is applied when build() runs, so setting it after the parts have been
			// added still takes effect.
			builder.setCharset(CharsetUtils.get("UTF-8")); // 设置请求的编码格式
			HttpEntity fileEntity = builder.build();// 生成 HTTP POST 实体
			httpPost.setEntity(fileEntity);// 设置请求参数
			httpPost.setHeaders(headers);
			log.info("发起请求的页面地址: " + httpPost.getRequestLine());
			// A failure in execute, such as a timeout, is caught by the outer catch and returns
			// the "OLD上传…" message.
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();// 获取响应对象
				if (resEntity != null) {
					log.info("响应长度: " + resEntity.getContentLength());
					String msg = EntityUtils.toString(resEntity,Charset.forName("UTF-8"));// 这里可获取服务器返回的内容
					// Every "result:" substring is removed, so a reply of "result:1" yields "1",
					// which is the value httpPostUploadByFile checks for.
					result = msg.replaceAll("result:", "");
					log.info("HTTP返回结果内容==" + result);
				}
				EntityUtils.consume(resEntity);// 销毁实体
			} catch (Exception ex) {
				// The random UUID in the message ties the returned string to its log entry.
				String msg = UUID.randomUUID().toString();
				result = "OLD解析文件服务器返回值异常！[" + msg + "]";
				log.error(result, ex);
			} finally {
				// The response is closed here, before the client is closed in the outer finally.
				response.close();
			}
		} catch (Exception ex) {
			String uuid = UUID.randomUUID().toString();
			result = "OLD上传文件到服务器异常！[" + uuid + "]";
			log.error(result, ex);
		} finally {
			httpClient.close();
		}
		return result;
	}
	
	/**
	 * 新版本检查，上传文件的方法
	 * @param httpUrl 服务器接口地址
	 * @param savepath 保存文件的相对路径 应用服务器需要以项目名称开始 小写 如：/zhzf/电子档案/案件归档/xxx.jpg （也可以以项目的权限节点开始：如2020/201/案件号.ZH/xxxx.jpg）
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param buff 文件内容
	 * @param filemd5 文件的md5
	 * @return
	 */
	public static UploadModel httpPostUploadNew(String httpUrl, String savepath, String savetype, byte[] buff, String filemd5) throws ClientProtocolException, IOException, Exception {
		// Same as the six-argument overload with isjm fixed at "0".
		return httpPostUploadNew(httpUrl,savepath,savetype, buff,filemd5,"0");
	}
	
	/**
	 * 新版本检查，上传文件的方法
	 * @param httpUrl 服务器接口地址
	 * @param savepath 保存文件的相对路径 应用服务器需要以项目名称开始 小写 如：/zhzf/电子档案/案件归档/xxx.jpg （也可以以项目的权限节点开始：如2020/201/案件号.ZH/xxxx.jpg）
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param buff 文件内容
	 * @param filemd5 文件的md5
	 * @return
	 */
	public static UploadModel httpPostUploadToPdf(String httpUrl, String savepath, String savetype, byte[] buff, String filemd5, String downloadpath, String convertConfig) throws ClientProtocolException, IOException, Exception {
		// Routes to the eight-argument overload with isjm "0", passing the download path and the
		// conversion settings on.
		return httpPostUploadNew(httpUrl,savepath,savetype, buff,filemd5,"0",downloadpath,convertConfig);
	}
	
	/**
	 * 新版本检查，上传文件的方法
	 * @param httpUrl 服务器接口地址
	 * @param savepath 保存文件的相对路径 应用服务器需要以项目名称开始 小写 如：/zhzf/电子档案/案件归档/xxx.jpg （也可以以项目的权限节点开始：如2020/201/案件号.ZH/xxxx.jpg）
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param buff 文件内容
	 * @param filemd5 文件的md5
	 * @param isjm 是否加密（ 1 加密 ，0不加密）
	 * @return
	 */
	public static UploadModel httpPostUploadNew(String httpUrl, String savepath, String savetype, byte[] buff, String filemd5, String isjm) throws ClientProtocolException, IOException, Exception {
		UploadModel sresult = new UploadModel();
		// An empty or null filemd5 is replaced with the MD5 of buff, so the server always receives
		// a checksum.
		if(filemd5==null||"".equals(filemd5)) {
			filemd5=MD5Util.getFileMD5String(buff);
		}
		CloseableHttpClient httpClient = HttpClients.createDefault();
		boolean useHttps=httpUrl.startsWith("https");
		if(useHttps) {
			httpClient = buildSSLCloseableHttpClient();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		// Unlike httpPostUpload, this ticket also includes savetype: MD5(savepath + timestamp +
		// savetype + "DA" + path key). The same beginTime is sent as the "time" field.
		String realMd5 = Encryptions.getMD5str(savepath+ beginTime+savetype+system + VAL_PATH_KEY);
		try {
			// 大文件延长超时时间
			int timeout=60000;
			// Bodies over 20,000,000 bytes get 300,000 ms (5 minutes) for both the connect and
			// socket timeouts; smaller ones get 60,000 ms. When filemd5 is given and buff is null,
			// the failure here is reported through the outer catch.
			if(buff.length>20000000) timeout=300000;
			HttpPost httpPost = new HttpPost(httpUrl);
			// 设置参数
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).build();
			httpPost.setConfig(requestConfig);
			
			//设置上传文件
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(CharsetUtils.get("UTF-8")); // 设置请求的编码格式
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); //解决中文文件名乱码问题
			
			//设置参数
			builder.addTextBody("savepath", savepath);
			builder.addTextBody("time", beginTime);
			builder.addTextBody("ticket", realMd5);
			builder.addTextBody("savetype", savetype);
			builder.addTextBody("downpath", "");
			builder.addTextBody("filemd5", filemd5);
			builder.addTextBody("isjm", isjm);
			builder.addTextBody("system", system);
			
			// The upload file name is the text after the last '/': "/zhzf/a/b.jpg" gives "b.jpg",
			// and a path with no '/' is used whole, because lastIndexOf returns -1.
			String filename=savepath.substring(savepath.lastIndexOf("/")+1);
			builder.addBinaryBody("file", buff, ContentType.create("application/octet-stream"), filename);
			
			HttpEntity fileEntity = builder.build();// 生成 HTTP POST 实体
			httpPost.setEntity(fileEntity);// 设置请求参数
			log.info("上载文件请求地址: " + httpUrl);
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();// 获取响应对象
				if (resEntity != null) {
					String msg = EntityUtils.toString(resEntity,Charset.forName("UTF-8"));// 这里可获取服务器返回的内容
					// A reply that is not JSON throws here and is reported by the inner catch,
					// with the message set on the empty sresult.
					JSONObject param = JSONObject.parseObject(msg);
					log.info("HTTP返回结果内容==" + param.toString());
					//转换为对象
					sresult=(UploadModel)MapperUtil.map(param, UploadModel.class);
				}
				EntityUtils.consume(resEntity);// 销毁实体
			} catch (Exception ex) {
				// The server or parse error text is appended, so callers can tell a bad reply from
				// a failed request.
				sresult.setMsg("解析文件服务器返回值异常！"+ex.getMessage());
				log.error(sresult.getMsg(),ex);
			} finally {
				response.close();
			}
		} catch (Exception ex) {
			sresult.setMsg("上传文件服务器异常！"+ex.getMessage());
			log.error(sresult.getMsg(),ex);
		} finally {
			httpClient.close();
		}
		return sresult;
	}
	
	/**
	 * 新版本检查，上传文件的方法
	 * @param httpUrl 服务器接口地址
	 * @param savepath 保存文件的相对路径 应用服务器需要以项目名称开始 小写 如：/zhzf/电子档案/案件归档/xxx.jpg （也可以以项目的权限节点开始：如2020/201/案件号.ZH/xxxx.jpg）
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param buff 文件内容
	 * @param filemd5 文件的md5
	 * @param isjm 是否加密（ 1 加密 ，0不加密）
	 * @param downpath 下载原文件的连接地址地址（当文件buff为空时生效）
	 * @param convertConfig 转换为pdf的配置参数
	 * @return
	 */
	public static UploadModel httpPostUploadNew(String httpUrl, String savepath, String savetype, byte[] buff, String filemd5, String isjm, String downpath,String convertConfig) throws ClientProtocolException, IOException, Exception {
		UploadModel sresult = new UploadModel();
		// The request is refused only when there is no buff and downpath is exactly ""; a null
		// downpath does not stop it here.
		if(buff==null && "".equals(downpath)){
			sresult.setMsg("需要上传的文件不能为空!");
			return sresult;
		}
		// With no buff there are no bytes to hash, so filemd5 is sent as given.
		if((filemd5==null||"".equals(filemd5)) && buff!=null) {
			filemd5=MD5Util.getFileMD5String(buff);
		}
		CloseableHttpClient httpClient = HttpClients.createDefault();
		boolean useHttps=httpUrl.startsWith("https");
		if(useHttps) {
			httpClient = buildSSLCloseableHttpClient();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		String realMd5 = Encryptions.getMD5str(savepath+ beginTime+savetype+system + VAL_PATH_KEY);
		try {
			// 大文件延长超时时间
			int timeout=60000;
			// Same size-based timeout as the six-argument overload, but this check also works when
			// buff is null.
			if(buff!=null&&buff.length>20000000) timeout=300000;
			HttpPost httpPost = new HttpPost(httpUrl);
			// 设置参数
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).build();
			httpPost.setConfig(requestConfig);
			
			//设置上传文件
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(CharsetUtils.get("UTF-8")); // 设置请求的编码格式
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); //解决中文文件名乱码问题
			
			//设置参数
			builder.addTextBody("savepath", savepath);
			builder.addTextBody("time", beginTime);
			builder.addTextBody("ticket", realMd5);
			builder.addTextBody("savetype", savetype);
			builder.addTextBody("filemd5", filemd5);
			builder.addTextBody("isjm", isjm);
			builder.addTextBody("downpath", downpath);
			builder.addTextBody("convertConfig", convertConfig);
			builder.addTextBody("system", system);
			
			String filename=savepath.substring(savepath.lastIndexOf("/")+1);
			// Without buff no file part is attached, and the request carries only the text fields,
			// among them downpath and convertConfig.
			if(buff!=null) builder.addBinaryBody("file", buff, ContentType.create("application/octet-stream"), filename);
			
			HttpEntity fileEntity = builder.build();// 生成 HTTP POST 实体
			httpPost.setEntity(fileEntity);// 设置请求参数
			log.info("上载文件请求地址: " + httpUrl);
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();// 获取响应对象
				if (resEntity != null) {
					String msg = EntityUtils.toString(resEntity,Charset.forName("UTF-8"));// 这里可获取服务器返回的内容
					JSONObject param = JSONObject.parseObject(msg);
					log.info("HTTP返回结果内容==" + param.toString());
					//转换为对象
					sresult=(UploadModel)MapperUtil.map(param, UploadModel.class);
				}
				EntityUtils.consume(resEntity);// 销毁实体
			} catch (Exception ex) {
				sresult.setMsg("解析文件服务器返回值异常！"+ex.getMessage());
				log.error(sresult.getMsg(),ex);
			} finally {
				response.close();
			}
		} catch (Exception ex) {
			sresult.setMsg("上传文件服务器异常！"+ex.getMessage());
			log.error(sresult.getMsg(),ex);
		} finally {
			httpClient.close();
		}
		return sresult;
	}
	
	/**
	 * 上传PDF转图片的方法，如果不知道图片位置地址
	 * @param httpUrl  上传或下载的接口地址
	 * @param saveroot 需要保存文件的相对路径 应用服务器需要以项目名称开始 小写 如：/zhzf/电子档案/案件归档  （也可以以项目的权限节点开始：如2020/201/案件号.ZH）
	 * @param savefolder 保存文件夹地址，如果不设置，会放到saveroot下面 如：/222/222/ （）
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param buff PDF文件内容
	 * @param isjm 是否加密（ 1 加密 ，0不加密）
	 * @return
	 */
	public static UploadModel httpPostUploadNewPDFToImage(String httpUrl, String saveroot, String savefolder, String savetype, byte[] buff, String isjm) throws ClientProtocolException, IOException {
		// Loads the PDF, renders each page, uploads each image as its own file and gathers
		// UploadFileItem entries. listfile is attached only if the final status is true.
		UploadModel sresult = new UploadModel();
		//加载PDF文档
		PDDocument doc=null;
		try {
			// A load failure is only printed; the null doc then leads to the error message below.
			doc = PDDocument.load(buff);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(doc==null){
			sresult.setMsg("加载需要处理的PDf文件异常!");
		}else{
			List<UploadFileItem> listfile=new ArrayList<UploadFileItem>();
			// One UUID is the base name for every page, so the pages become <uuid>_0.jpg,
			// <uuid>_1.jpg and so on, in page order.
			String filename=Convert.getUUID();
			PDFRenderer renderer = new PDFRenderer(doc);
			int pageCount = doc.getNumberOfPages();
			if(pageCount<=0){
				sresult.setMsg("PDF为空白!");
			}else{
				try {
					// 逐页读取PDF，转图片并输出
					for (int i = 0; i < pageCount; i++) {
						BufferedImage image = null;
						try {
							// 缩放比例越大转换后越清晰，相对转换速度越慢
							image = renderer.renderImage(i, 2.5f);
						} catch (IOException e) {
							sresult.setMsg("转影像异常!["+i+"]"+e.getMessage());
							sresult.setStatus(false);
							break;
						}
						if (image != null) {
							//上传文件
							//将图片转成二进制上传
							byte[] file = imageToBytes(image,"JPEG");
							if (file==null) {
								sresult.setMsg("PDF转影像错误!["+i+"]");
								sresult.setStatus(false);
								break;
							} else {
								String upath="";
								// Both "/222/" and "/222" give "/222/<uuid>_0.jpg" for page 0. A
								// null savefolder throws here and ends in the generic "PDF转影像异常!"
								// message.
								if(savefolder.endsWith("/")){
									upath=savefolder+filename+"_"+i+".jpg";
								}else{
									upath=savefolder+"/"+filename+"_"+i+".jpg";
								}
								//上传文件进入指定位置
								UploadModel fileitem=httpPostUploadNew(httpUrl, saveroot+"/"+upath, savetype, file, "", isjm);
								if(!fileitem.isStatus()){
									sresult.setMsg("上传文件失败!["+i+"]"+fileitem.getMsg());
									sresult.setStatus(false);
									break;
								}else{
									//上传成功之后再构建对象
									UploadFileItem model=new UploadFileItem();
									model.setFilemd5(fileitem.getFilemd5());
									model.setFileheigth(Integer.toString(image.getHeight()));//图片的高
									model.setFilewidth(Integer.toString(image.getWidth()));//图片的宽
									// The size reported by the server is preferred; otherwise the
									// local JPEG byte count is used.
									if(fileitem.getFilesize() != null && !"".equals(fileitem.getFilesize())){
										model.setFilesize(fileitem.getFilesize());//图片的大小
									}else{
										model.setFilesize(Integer.toString(file.length));//图片的大小
									}
									// Only upath, without saveroot, is stored, so the caller must
									// add saveroot back to locate the file.
									model.setSavepath(upath);//图片保存的相对路径 或者FTP所需要的绝对路径
									model.setIsjm(isjm);
									listfile.add(model);
									sresult.setStatus(true);
								}
							}
						} 
					}
				} catch (Exception e) {
					// This message does not include the exception, so the cause appears only in
					// the stack trace printed elsewhere.
					sresult.setMsg("PDF转影像异常!");
					sresult.setStatus(false);
				}
			}
			if(sresult.isStatus()){
				sresult.setListfile(listfile);
			}
		}
		
		return sresult;
	}
	
	
	// 将BufferedImage转换为byte[],format表明图片的类型 如 "JPEG"为jpg
	public static byte[] imageToBytes(BufferedImage bImage, String format) {
		// If the write fails or no writer exists for the format, the bytes written so far,
		// possibly none, are returned instead of null.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bImage, format, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	
	/**
	 * 以URL方式 上传文件 url http 所以为空 当需要上传的文件需要调用自定义的下载协议
	 * @param httpUrl url 也可以由接口自己调用自定义的http工作调用,只是工作量大一些,通用性强0
	 * @param savepath 保存文件的相对路径
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param downpath 自定义需要调用的协议下载地址
	 * @return 上传的文件信息
	 */
	public static UploadModel urlHttpPostUpload(String httpUrl,String savepath,String savetype,String downpath) throws ClientProtocolException, IOException {
		UploadModel sresult = new UploadModel();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		// Same ticket form as httpPostUploadNew. This method uses the default client for any URL
		// scheme.
		String realMd5 = Encryptions.getMD5str(savepath+ beginTime+savetype+system + VAL_PATH_KEY);
		try {
			HttpPost httpPost = new HttpPost(httpUrl);
			// 设置参数
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000).setConnectTimeout(60000).build();
			httpPost.setConfig(requestConfig);
			
			//设置上传文件
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			//设置参数
			builder.addTextBody("savepath", savepath);
			builder.addTextBody("time", beginTime);
			builder.addTextBody("ticket", realMd5);
			builder.addTextBody("savetype", savetype);
			// The download address is query-encoded first; an exception from urlEncode is caught
			// by the outer catch.
			builder.addTextBody("downpath", urlEncode(downpath)); //下载所需要的地址进行编码
			builder.addTextBody("system", system);
			builder.setCharset(CharsetUtils.get("UTF-8")); // 设置请求的编码格式
			
			HttpEntity fileEntity = builder.build();// 生成 HTTP POST 实体
			httpPost.setEntity(fileEntity);// 设置请求参数
			log.info("发起请求的页面地址: " + httpPost.getRequestLine());
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();// 获取响应对象
				if (resEntity != null) {
					log.info("响应长度: " + resEntity.getContentLength());
					String msg = EntityUtils.toString(resEntity,Charset.forName("UTF-8"));// 这里可获取服务器返回的内容
					JSONObject param = JSONObject.parseObject(msg);
					log.info("HTTP返回结果内容==" + param.toString());
					//转换为对象
					sresult=(UploadModel)MapperUtil.map(param, UploadModel.class);
				}
				EntityUtils.consume(resEntity);// 销毁实体
			} catch (Exception ex) {
				sresult.setMsg("解析文件服务器返回值异常！");
				log.error(sresult.getMsg(),ex);
			} finally {
				response.close();
			}
		} catch (Exception ex) {
			sresult.setMsg("上传文件服务器异常！");
			log.error(sresult.getMsg(),ex);
		} finally {
			httpClient.close();
		}
		return sresult;
	}
	
	/**
	 * 以URL方式 上传文件 url http 所以为空 当需要上传的文件需要调用自定义的下载协议
	 * @param httpUrl url 也可以由接口自己调用自定义的http工作调用,只是工作量大一些,通用性强0
	 * @param savepath 保存文件的相对路径
	 * @param savetype 保存文件的方式 local 本地，upload ftp等
	 * @param downpath 自定义需要调用的协议下载地址
	 * @param convertConfig 转换为pdf的配置参数
	 * @return 上传的文件信息
	 */
	public static UploadModel urlHttpPostUpload(String httpUrl, String savepath, String savetype, String downpath, String convertConfig) throws ClientProtocolException, IOException {
		UploadModel sresult = new UploadModel();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		// Same ticket as the four-argument version; the only difference is the extra convertConfig
		// field.
		String realMd5 = Encryptions.getMD5str(savepath+ beginTime+savetype+system + VAL_PATH_KEY);
		try {
			HttpPost httpPost = new HttpPost(httpUrl);
			// 设置参数
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(60000).setConnectTimeout(60000).build();
			httpPost.setConfig(requestConfig);
			
			//设置上传文件
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			//设置参数
			builder.addTextBody("savepath", savepath);
			builder.addTextBody("time", beginTime);
			builder.addTextBody("ticket", realMd5);
			builder.addTextBody("savetype", savetype);
			builder.addTextBody("downpath", urlEncode(downpath)); //下载所需要的地址进行编码
			builder.addTextBody("convertConfig", convertConfig);
			builder.addTextBody("system", system);
			builder.setCharset(CharsetUtils.get("UTF-8")); // 设置请求的编码格式
			
			HttpEntity fileEntity = builder.build();// 生成 HTTP POST 实体
			httpPost.setEntity(fileEntity);// 设置请求参数
			log.info("发起请求的页面地址: " + httpPost.getRequestLine());
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();// 获取响应对象
				if (resEntity != null) {
					log.info("响应长度: " + resEntity.getContentLength());
					String msg = EntityUtils.toString(resEntity,Charset.forName("UTF-8"));// 这里可获取服务器返回的内容
					JSONObject param = JSONObject.parseObject(msg);
					log.info("HTTP返回结果内容==" + param.toString());
					// 转换为对象
					sresult = (UploadModel) MapperUtil.map(param, UploadModel.class);
				}
				EntityUtils.consume(resEntity);// 销毁实体
			} catch (Exception ex) {
				sresult.setMsg("解析文件服务器返回值异常！");
				log.error(sresult.getMsg(), ex);
			} finally {
				response.close();
			}
		} catch (Exception ex) {
			sresult.setMsg("上传文件服务器异常！");
			log.error(sresult.getMsg(), ex);
		} finally {
			httpClient.close();
		}
		return sresult;
	}

	/**
	 * url 编码
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String urlEncode(String url) throws Exception {
		if(!hasUrlEncoded(url)) {
			url.split("\\?");
			// A URL with '?' at index 0, with no '?', or with nothing after the '?' is returned
			// unchanged.
			if(url.indexOf("?")>0) {
				String beforeurl=url.substring(0, url.indexOf("?")+1);
				String afterurl=url.substring(url.indexOf("?")+1);
				if(afterurl!=null&&!"".equals(afterurl)) {
					afterurl=URLEncoder.encode(afterurl, "utf-8");
					afterurl=afterurl.replaceAll("%3D", "=");
					return beforeurl+afterurl;
				}
				else {
					return url;
				}
			}
			else {
				return url;
			}
		}
		else {
			return url;
		}
	}
	
	/**
	 * Returns true only when every character is in dontNeedEncoding or begins a %XX escape with
	 * uppercase hex digits. Any full URL fails on ':' or '/', so urlEncode always encodes its
	 * query. An empty string returns true.
	 */
	public static boolean hasUrlEncoded(String str) {
		boolean needEncode = false;
		for (int i = 0; i < str.length(); i++) {

			char c = str.charAt(i);
			if (dontNeedEncoding.get((int) c)) {
				continue;
			}
			if (c == '%' && (i + 2) < str.length()) {
				// 判断是否符合urlEncode规范
				char c1 = str.charAt(++i);
				char c2 = str.charAt(++i);
				if (isDigit16Char(c1) && isDigit16Char(c2)) {
					continue;
				}
			}
			// 其他字符，肯定需要urlEncode
			needEncode = true;
			break;
		}
		return !needEncode;
	}

	private static boolean isDigit16Char(char c) {
		// Only uppercase A–F count, so "%2f" is treated as text that still needs encoding.
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'F';
	}

	/**
	 * 下载指定的文件
	 * @param url
	 * @return
	 */
	public static JSONObject httpDownFile(String url) {
		// Returns a JSON object whose "msg" is empty on success and whose "data" holds the body
		// bytes, or null when the request fails.
		byte[] file = null;
		BufferedReader in = null;
		String res="";
		// 创建httpClient实例
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			// An empty builder leaves every timeout at the library default.
			RequestConfig config = RequestConfig.custom().build();
			HttpGet httpGet = new HttpGet(url);
			httpGet.setConfig(config);
			
			HttpResponse respone = client.execute(httpGet);
			HttpEntity entity = respone.getEntity();

			if (entity != null) {
				file = EntityUtils.toByteArray(entity);
			}
			else{
				// If there is no entity, file stays null and this message is overwritten below
				// with the empty-file message.
				res="请求出现异常！";
			}
			if(file==null||file.length<=0){
				res="文件为空或下载失败！";
			}
			// The status is checked after the body has been read, so the entity is fully consumed
			// before the client is closed.
			int statusCode = respone.getStatusLine().getStatusCode();
			// A 404 clears data and sets msg to "请求出现异常！[404]", replacing any empty-file message.
			if(statusCode<200||statusCode>=300){
				file=null;
				res="请求出现异常！["+statusCode+"]";
			}
		} catch (Exception ex) {
			log.error("发送GET请求出现异常！[url="+url+"]", ex);
			res="发送GET请求出现异常！"+ex;
		}
		finally {
			// 关闭连接,释放资源
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(in!=null) {
					in.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject json=new JSONObject();
		json.put("msg",res);
		json.put("data",file);
		return json;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param folderPath
	 */
	public static void newFolder(String folderPath) {
		try {
			// mkdirs also creates missing parent folders. Its false return is not reported; only
			// thrown exceptions reach the log.
			File myFilePath = new File(folderPath);
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
		} catch (Exception e) {
			log.error("新建目录操作出错", e);
		}
	}

	/**
	 * Sample call that reads a local file into bytes and sends it through the byte branch of
	 * httpPostUpload.
	 */
	public void httpPostUploadByByte() throws Exception {

		String Url = "http://localhost:8086/filecenter/fileupload";// action指定的访问路径
		String targetPath = "F:\\ftproot";
		String name = "baidu3.gif";
		File file = new File("F:\\\\ftproot\\\\baidu.gif");
		try {
			byte[] b = IOUtils.toByteArray(new FileInputStream(file));
			httpPostUpload(Url, targetPath, b, name, null, MD5Util.getFileMD5String(b));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sample call that uses the File branch of httpPostUpload and prints whether the server
	 * answered "1".
	 */
	public void httpPostUploadByFile() throws Exception {
		String Url = "http://localhost:8086/filecenter/fileupload";// action指定的访问路径
		String targetPath = "F:\\ftproot";
		String name = "baidu2.gif";
		File file = new File("F:\\\\ftproot\\\\baidu.gif");
		try {
			String result = httpPostUpload(Url, targetPath, null, name, file, MD5Util.getFileMD5String(file));
			System.out.println(result.equals("1"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建使用平台默认证书验证的SSLContext
	 * 
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
	public static SSLContext createIgnoreVerifySSL() throws NoSuchAlgorithmException, KeyManagementException { 
        // init with three nulls uses the platform default key managers, trust managers and random
        // source, so server certificates are checked against the default trust store.
        SSLContext sc = SSLContext.getInstance("TLS"); 
 
        // 使用平台默认的TrustManager进行证书验证 
        sc.init(null, null, null); 
        return sc; 
    } 
	/**
	 * Only the second value assigned to url is downloaded; the result is logged.
	 */
	public static void main(String[] aa) {
		try {
			String url="http://192.168.0.214:8888/filecenter/downFile?dirPath=82BB75F6A00BCBB810EEDDD1E061B34104A76A74A6907BCA8BC616B808C72CDE23046907CD07D67D6F349E0CD2D2D6550B687041E9C01E9C7585812D95121A7AA4D150600ED5DC74DDF40FAB86DD6A72BFFDBEEA6E67E6B1A158FF4599CBCBCA&time=20200826155106&vls=5C2287CEFE6E75E7C7FF7BBF649B9CB0&savetype=local&oper=0&smallimage=1";
			url="https://t8.baidu.com/it/u=1484500186,1503043093&fm=79&app=86&size=h300&n=0&g=4n&f=jpeg?sec=1599035859&t=6646f9d8f8ec1701fe66dcca423a256e";
			JSONObject parm = httpDownFile(url);
			log.info("返回值：" + parm);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// allow SSL
	private static CloseableHttpClient buildSSLCloseableHttpClient() throws Exception {
		// The library's default socket factory uses the default SSL context and hostname
		// verification, so certificates are checked as they are with the default client.
		SSLConnectionSocketFactory  sslsf = SSLConnectionSocketFactory.getSocketFactory();
		return HttpClients.custom().setSSLSocketFactory(sslsf).build();
    }
}
