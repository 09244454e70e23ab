/*
 * Sends a file or byte array to a file server in fixed-size chunks and downloads a file back in
 * ranged pieces. Each chunk goes to httpPostUploadNew as a multipart POST. That request carries an
 * MD5 ticket built from the save path, a timestamp, the save type and VAL_PATH_KEY, and the JSON
 * reply is mapped into an UploadModel. The upload loops record each successful chunk number in a
 * properties file under UPLOAD_DIR and throw on the first failed chunk. downloadFile asks for the
 * size with a HEAD request, then writes ranged GET results at their byte offsets, and
 * getImageReviewUrlNew builds the signed download URL that main passes to it.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.CharsetUtils;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkUpAndDownFile {

  
	private static final Logger log = LoggerFactory.getLogger(ChunkUpAndDownFile.class);
	/**
	 * Resolved once from the application environment while the class initialises, so the Spring
	 * application must already be available when this class is first used.
	 */
	private static final String VAL_ENCODE_KEY = SpringContextUtils.getApplication().getEnvironment().getProperty("siit.file.encode-key");
	/**
	 * Appended as the last part of every MD5 ticket input here (httpPostUploadNew and
	 * getImageReviewUrlNew), so both signatures depend on the same value as UpAndDownFile.
	 */
	public static final String VAL_PATH_KEY = UpAndDownFile.VAL_PATH_KEY;
	private static String LOCAL_CHARSET = "GBK";
	private static String SERVER_CHARSET = "ISO-8859-1";
	private static BitSet dontNeedEncoding = new BitSet(256);
  
    /**
     * Progress files live here: one <uuid>.properties per upload call and a single
     * download.properties shared by every download; saveUploadProperties creates the directory
     * when it is missing.
     */
    private static final String UPLOAD_DIR = "C:\\upload_chunks\\";
  
    /**
     * Passing null protocols and cipher suites keeps the JVM defaults, and the default hostname
     * verifier checks the certificate name against the host.
     */
    private static CloseableHttpClient buildSSLCloseableHttpClient() throws Exception {
    	// 使用默认信任库校验服务端证书
    	SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build();
    	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, 
    			null, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());		
    	return HttpClients.custom().setSSLSocketFactory(sslsf).build();
    }
    
	
    /**
     * 上传文件新接口
     */
    public static UploadModel httpPostUploadNew(String httpUrl, String savepath,String savetype,byte[] buff,String filemd5,String isjm,String downpath,String convertConfig,int chunkNumber,int totalChunks)
    		throws ClientProtocolException, IOException, Exception {
    	// Errors are not thrown but written into msg of this fresh model, whose status stays
    	// unset; on a readable reply the model is replaced wholesale, so status comes only from
    	// the server JSON.
    	UploadModel sresult = new UploadModel();
    	// Only the case of no bytes together with an exactly empty downpath is rejected; a
    	// non-empty downpath lets the request go ahead without file bytes.
    	if(buff == null && "".equals(downpath)) {
    		sresult.setMsg("需要上传的文件不能为空!");
    		return sresult;
    	}
    	// A caller-supplied MD5 is trusted as given; it is computed from the bytes only when
    	// missing or empty.
    	if((filemd5 == null || "".equals(filemd5)) && buff != null) {
    		filemd5 = MD5Util.getFileMD5String(buff);
    	}
    	CloseableHttpClient httpClient = HttpClients.createDefault();
        // The prefix check is case-sensitive, so only URLs starting with lowercase "https" get the
        // SSL-configured client.
        boolean useHttps = httpUrl.startsWith("https");
        if (useHttps) {
            httpClient = buildSSLCloseableHttpClient();
        }
		// The timestamp has second precision, for example 20240604041530, and is sent as the time
		// field so it matches the value inside the ticket.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginTime = format.format(new Date());
		// Ticket = MD5(savepath + time + savetype + "DA" + key); the "DA" literal matches the
		// system field added below.
		String realMd5 = Encryptions.getMD5str(savepath+beginTime+savetype+"DA" + VAL_PATH_KEY);
		try {
			// 300000 ms is five minutes, used for both connecting and waiting between response
			// bytes.
			int timeout = 300000;
           	HttpPost httpPost = new HttpPost(httpUrl);
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(timeout)
                .setConnectTimeout(timeout)
                .build();
	        httpPost.setConfig(requestConfig);
	    	MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	        builder.setCharset(CharsetUtils.get("UTF-8"));
	        // Browser-compatible mode with UTF-8 lets non-ASCII text fields and the file name
	        // travel as a browser form would send them.
	        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addTextBody("savepath",savepath);
			builder.addTextBody("time",beginTime);
			builder.addTextBody("ticket",realMd5);
			builder.addTextBody("savetype",savetype);
			builder.addTextBody("filemd5", filemd5);
			builder.addTextBody("isjm", isjm);
			builder.addTextBody("downpath", downpath);
			builder.addTextBody("convertConfig", convertConfig);
			// Chunk numbers are 1-based, as produced by both uploadFile loops.
			builder.addTextBody("chunkNumber",Convert.toReadStr(chunkNumber));
			builder.addTextBody("totalChunks",Convert.toReadStr(totalChunks));
			builder.addTextBody("system","DA");
			// For "/a/b/111.dmp" this yields "111.dmp"; with no '/' lastIndexOf gives -1, so the
			// whole savepath becomes the file name.
			String filename = savepath.substring(savepath.lastIndexOf("/")+1);
            builder.addBinaryBody("file", buff, ContentType.create("application/octet-stream"), filename);
	        HttpEntity fileEntity = builder.build();
	        httpPost.setEntity(fileEntity);
			log.info("上载文件请求地址: " + httpUrl);
	        CloseableHttpResponse response = httpClient.execute(httpPost);
	        try {
	            HttpEntity resEntity = response.getEntity();
	            if (resEntity != null) {
	                String msg = EntityUtils.toString(resEntity, Charset.forName("UTF-8"));
					JSONObject param = JSONObject.parseObject(msg);
					log.info("HTTP返回结果内容=="+param.toString());
					sresult = (UploadModel)MapperUtil.map(param,UploadModel.class);
	            }
	            EntityUtils.consume(resEntity);
	        } catch (Exception ex1) {
	        	sresult.setMsg("解析文件服务器返回值异常！" + ex1.getMessage());
	        	log.error(sresult.getMsg(),ex1);
	        } finally {
	        	// The response is closed in the inner finally and the client in the outer one, so
	        	// both are released whether parsing, sending or mapping fails.
	        	response.close();
	        }
		} catch (Exception ex2) {
			sresult.setMsg("上传文件服务器异常！" + ex2.getMessage());
        	log.error(sresult.getMsg(),ex2);
		}finally {
			httpClient.close();
		}
		return sresult;
    } 
    
    public static void uploadFile(File file, String uploadURL, int chunkSize) throws IOException {
        // Example: a 25 MiB file with 10 MiB chunks gives ceil(2.5) = 3 chunks of 10, 10 and 5
        // MiB; an empty file gives 0 chunks and sends nothing.
        int totalChunks = (int) Math.ceil((double) file.length() / chunkSize);
        String fileId = UUID.randomUUID().toString();
        File propertiesFile = new File(UPLOAD_DIR, fileId + ".properties");
        // The file name is a new random UUID, so chunks are skipped only when their number is
        // already recorded as "true" in that file.
        Properties properties = loadUploadProperties(propertiesFile);
        String savepathformat ="##ROOT/##YYYYMMDD/2222/##YYYY/##MM/##DD/##HH/##UUID/";
        String savepath =Convert.createPath(savepathformat);
        if(savepath.indexOf("##ROOT")>=0) {
        	savepath = savepath.replace("##ROOT", Convert.toReadJSONStr("/root"));
        }
    	try {
	        try (FileInputStream fileInputStream = new FileInputStream(file)) {
	            for (int chunkNumber = 1; chunkNumber <= totalChunks; chunkNumber++) {
	                // Chunk numbers not present in the properties default to "false", meaning not
	                // yet uploaded.
	                if (!Boolean.parseBoolean(properties.getProperty(String.valueOf(chunkNumber), "false"))) {

	                    byte[] buffer = new byte[chunkSize];

	                    int bytesRead = fileInputStream.read(buffer);
	                    // A short read happens on the last chunk; trimming keeps the MD5 and the
	                    // uploaded body limited to the bytes actually read.
	                    if (bytesRead < chunkSize) {
	                        // 剩余字节数据，重新创建数组
	                        byte[] actualBytesRead = new byte[bytesRead];
	                        System.arraycopy(buffer, 0, actualBytesRead, 0, bytesRead);
	                        buffer = actualBytesRead;
	                	}

		                String filemd5 =MD5Util.getFileMD5String(buffer);
		                // The server path is the fixed prefix + savepath + "111.dmp", so savepath
		                // is expected to end with '/'; savetype "local", isjm "0", empty downpath
		                // and convertConfig "1" are fixed here.
		                UploadModel res = httpPostUploadNew(uploadURL, "/media/siit/data/serverfile"+savepath+"111.dmp", "local", buffer, filemd5, "0", "", "1", chunkNumber, totalChunks);
	                    boolean isSuccess = res.isStatus();
	
	                    if (isSuccess) {
	                        // 更新属性文件，记录已上传的片段
	                        System.out.println("Upload chunkNumber:"+chunkNumber+","+true);
	                        // Progress is saved after each success, so the file always lists every
	                        // chunk confirmed so far.
	                        properties.setProperty(String.valueOf(chunkNumber), "true");
	                        saveUploadProperties(propertiesFile, properties);
	                    } else {
	                        // The first rejected chunk ends the loop; chunks after it are never
	                        // sent.
	                        throw new IOException("Failed to upload chunk " + chunkNumber);
	                    }
	                }
	            }
	        }
    	}catch (Exception e) {
        	e.printStackTrace();
        	// Non-IO failures from httpPostUploadNew are wrapped so the method can declare only
        	// IOException.
        	throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // 删除属性文件
        	if (propertiesFile.exists()) {
                propertiesFile.delete();
            }
        }
    }
    
  //上传文件分割片
    public static UploadModel uploadFile(byte[] fileBytes, String uploadURL, int chunkSize,String savepath,String savetype,String encryp,String config) throws Exception {
        // Slices come straight from the array: chunk n spans start = (n-1)*chunkSize to
        // min(start+chunkSize, length), e.g. length 25 with chunkSize 10 gives chunk 3 = bytes 20
        // to 24.
        int totalChunks = (int) Math.ceil((double) fileBytes.length / chunkSize);
        String fileId = UUID.randomUUID().toString();
        File propertiesFile = new File(UPLOAD_DIR, fileId + ".properties");
        UploadModel sresult = new UploadModel();
        // If fileBytes is empty there are no chunks, and the method returns status true without
        // any request.
        sresult.setStatus(false);
        Properties properties = loadUploadProperties(propertiesFile);

        for (int chunkNumber = 1; chunkNumber <= totalChunks; chunkNumber++) {
            if (!Boolean.parseBoolean(properties.getProperty(String.valueOf(chunkNumber), "false"))) {
			    int start = (chunkNumber - 1) * chunkSize;
			    int end = Math.min(start + chunkSize, fileBytes.length);
			    byte[] buffer = new byte[end - start];
			    System.arraycopy(fileBytes, start, buffer, 0, buffer.length);
            
            	String filemd5 =MD5Util.getFileMD5String(buffer);
		        log.info("Upload chunkNumber: " + chunkNumber+", savepath: "+savepath);
		        // Each reply replaces sresult, so the returned model is the last chunk's server
		        // reply.
		        sresult = httpPostUploadNew(uploadURL, savepath, savetype, buffer, filemd5, encryp, "", config, chunkNumber, totalChunks);
                if (sresult.isStatus()) {
                    // 更新属性文件，记录已上传的片段
                    log.info("Upload chunkNumber: " + chunkNumber+", true");
					System.out.println("Upload chunkNumber: " + chunkNumber+", true");

                    properties.setProperty(String.valueOf(chunkNumber), "true");
                    saveUploadProperties(propertiesFile, properties);
                } else {
                    throw new IOException("Failed to upload chunk " + chunkNumber);
                }
            }
        }
        // 如果所有片段上传完成，删除属性文件
        if (propertiesFile.exists()) {
            propertiesFile.delete();
        }
         // Status is forced to true because reaching here means each chunk reported success.
         sresult.setStatus(true);
        return sresult;
    }
    
    public static void downloadFile(String fileURL, String savePath, int chunkSize) throws IOException {
        // One fixed progress file serves every download, so two downloads running at the same time
        // would share it.
        File propertiesFile = new File(UPLOAD_DIR, "download.properties");
        Properties properties = loadUploadProperties(propertiesFile);
    
        // Mode "rw" creates the target if absent and lets each chunk be written at its own offset
        // in any order.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(savePath, "rw")) {
            // getContentLengthLong returns -1 when the length is unknown, which makes
            // ceil(-1/chunkSize) cast to 0 chunks, so nothing is fetched.
            long fileSize = getFileSizeFromServer(fileURL);
            long totalChunks = (long) Math.ceil((double) fileSize / chunkSize);
            // Resuming starts after the count of recorded chunks, which assumes they were recorded
            // contiguously from chunk 1.
            long downloadedChunks = properties.size(); // Already downloaded chunks count
    
            for (long chunkNumber = downloadedChunks + 1; chunkNumber <= totalChunks; chunkNumber++) {
                if (!properties.containsKey(String.valueOf(chunkNumber))) {
                    long startByte = (chunkNumber - 1) * chunkSize;
                    // The range is inclusive: with 10 MiB chunks, chunk 2 asks for bytes 10485760
                    // to 20971519, and HTTP servers clamp an end past the file to its last byte.
                    long endByte = chunkNumber * chunkSize - 1;

                    byte[] chunkData = downloadChunk(fileURL, startByte, endByte);
                    if (chunkData != null) {
                        // Seeking to startByte places each chunk at its file position regardless
                        // of the order chunks arrive in.
                        randomAccessFile.seek(startByte);
                        randomAccessFile.write(chunkData);
                        properties.setProperty(String.valueOf(chunkNumber), "true");
                        saveUploadProperties(propertiesFile, properties);
                    } else {
                        throw new IOException("Failed to download chunk " + chunkNumber);
                    }
                }
            }
        } finally {
            if (propertiesFile.exists()) {
                propertiesFile.delete();
            }
        }
    }
    
    private static long getFileSizeFromServer(String fileURL) throws IOException {
        // Assume the server provides a header or endpoint to get the file size
        URL url = new URL(fileURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("HEAD");
        connection.connect();
        // The size comes from the HEAD response's Content-Length header.
        return connection.getContentLengthLong();
    }
    
    private static byte[] downloadChunk(String fileURL, long startByte, long endByte) throws IOException {
        URL url = new URL(fileURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // If the server ignores Range and answers 200 with the full body, that full body is what
        // gets returned.
        connection.setRequestProperty("Range", "bytes=" + startByte + "-" + endByte);
        connection.connect();
    
        try (InputStream inputStream = connection.getInputStream();
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] temp = new byte[1024];
            int bytesRead;
            // Reads 1 KiB at a time until end of stream; an HTTP error status makes getInputStream
            // throw IOException instead.
            while ((bytesRead = inputStream.read(temp)) != -1) {
                buffer.write(temp, 0, bytesRead);
            }
            return buffer.toByteArray();
        }
    }
    
    // 以multipart形式上传单个文件片段
    private static boolean uploadChunk(String uploadURL, byte[] chunkData, int chunkNumber, int totalChunks, String fileId) throws IOException {
        // Sends one chunk as a multipart POST containing the file part plus chunkNumber,
        // totalChunks and fileId text fields.
        URL url = new URL(uploadURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=--");
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            out.writeBytes("\r\n--\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"chunk\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            out.write(chunkData);
            out.writeBytes("\r\n--\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"chunkNumber\"\r\n\r\n" + chunkNumber + "\r\n--\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"totalChunks\"\r\n\r\n" + totalChunks + "\r\n--\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"fileId\"\r\n\r\n" + fileId + "\r\n--\r\n");
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as success; other 2xx codes such as 201 or 204 return false.
            return responseCode == HttpURLConnection.HTTP_OK;
        }
    }
    
    // 读取上传进度属性文件
    private static Properties loadUploadProperties(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        // A missing file yields empty Properties, which the callers read as no chunks done.
        if (propertiesFile.exists()) {
            try (FileInputStream fis = new FileInputStream(propertiesFile)) {
                properties.load(fis);
            }
        }
        return properties;
    }

    // 保存上传进度属性文件
    private static void saveUploadProperties(File propertiesFile, Properties properties) throws IOException {
        if (!propertiesFile.getParentFile().exists()) {
            propertiesFile.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(propertiesFile)) {
            // store rewrites the whole file each time, replacing earlier contents with the full
            // current map.
            properties.store(fos, null);
        }
    }
    
    public static String getImageReviewUrlNew(String path, String isencryp,boolean isThumbnail, String filename) {
		String currTime = Convert.formatDate(new Date(), "yyyyMMddHHmmss");
		// The ticket is computed over the plain path before it is transformed, with savetype
		// "local" and system "DA" matching the query fields added below.
		String vals = Encryptions.getMD5str(path + currTime + Convert.toReadStr("local") + "DA" + VAL_PATH_KEY);
		path = EncrypAES.Encrytor16(path);
		try {
			StringBuffer url = new StringBuffer("http://files.example:9080/filecenter/downFile");
			// The transformed path is URL-encoded as UTF-8; a null filename becomes an empty
			// downfilename.
			url.append("?dirPath=").append(URLEncoder.encode(path, "UTF-8"));
			url.append("&time=").append(currTime);
			url.append("&vls=").append(vals);
			url.append("&savetype=").append(Convert.toReadStr( "local"));
			url.append("&oper=").append(isencryp);
			url.append("&downfilename=").append(URLEncoder.encode(filename != null ? filename : "", "UTF-8"));
			// smallimage=1 is added only when a thumbnail is requested.
			if (isThumbnail)
				url.append("&smallimage=1");
			url.append("&system=").append("DA");

			return url.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this null return is not
			// expected in practice.
			return null;
		}
	}
    
    public static void main(String[] args) {
        try {
            File fileToUpload = new File("C:\\upload_chunks\\111.dmp");
            String uploadURL = "http://files.example:9080/filecenter/uploadFile";
            int chunkSize = 10 * 1024 * 1024; // 10 MB
            // Example usage
            String fileURL = getImageReviewUrlNew("/media/siit/data/serverfile/root/20240604/2222/2024/06/04/04/d2629b002d5e4a58bd607aeb56aa80d5/111.dmp", "0", false, "111.dmp");
            String savePath = "C:\\upload_chunks\\222.dmp";

            downloadFile(fileURL, savePath, chunkSize);
            System.out.println("Upload complete!");
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Upload failed: " + e.getMessage());
        }
    }
 
}
