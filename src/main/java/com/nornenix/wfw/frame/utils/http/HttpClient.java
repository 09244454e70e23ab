/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns the status code, body
 * bytes and response headers as an HttpResult. Every public httpPost overload funnels into the
 * six-argument httpPost, which picks one body type: multipart when files are given, otherwise a
 * raw string body, otherwise a URL-encoded form. Both GET and POST set 60-second timeouts and
 * apply headers with setHeaders. Each call builds its own client, runs the request through
 * getHttpResult and closes the client in a finally block, so no connection state is shared between
 * calls.
 */
package com.nornenix.wfw.frame.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http 请求工具
 * 
 */
public class HttpClient {
	
	
	
	/**
	 * Private so the class is only used through its static methods.
	 */
	private HttpClient(){
		
	}
	
	/**
	 * http get 方法
	 *
	 * @param url
	 * @param params
	 * @param hearder
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static HttpResult httpGet(String url, Map<String, String> params, Map<String, String> hearder) throws IOException, URISyntaxException {
		// Parses the base URL, including any query string it already has, so params can be merged
		// into it.
		URIBuilder uriBuilder = new URIBuilder(url);
		if(params != null) {
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				// setParameter replaces an existing parameter of the same name, including one
				// already in the URL's query, rather than adding a second one.
				uriBuilder.setParameter(entry.getKey(), entry.getValue());
			}
		}

		HttpGet httpGet = new HttpGet(uriBuilder.build());
		// 60*1000 gives 60000 ms, used for both the connect timeout and the socket read timeout.
		httpGet.setConfig(RequestConfig.custom().setSocketTimeout(60*1000).setConnectTimeout(60*1000).build());
		setHeaders(httpGet, hearder);
		// A new client is created per call, so no connection pool is reused across requests.
		CloseableHttpClient httpclient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			// getHttpResult runs the request and copies the body into memory before returning.
			return getHttpResult(response, httpclient, httpGet);
		} finally {
			if (response != null)
				response.close();
			// The client is closed only after the result is built, which is safe because the body
			// has already been read into a byte array.
			httpclient.close();
		}
	}

	/**
	 * get 请求数据
	 * 
	 * @param url
	 * @param params
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpGet(String url, Map<String, String> params) throws IOException, URISyntaxException {
		// Same as the three-argument GET with no extra headers.
		return httpGet(url, params, null);
	}

	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param headers
	 * @param fileEntities
	 * @param stringParam
	 * @param charsetName
	 *            请求编码，null为UTF-8
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, Map<String, String> headers,
									  List<FileEntity> fileEntities, String stringParam, String charsetName) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setConfig(RequestConfig.custom().setSocketTimeout(60*1000).setConnectTimeout(60*1000).build());
		
		// Body precedence: a non-null fileEntities list wins, and param is then sent as text parts
		// of the multipart body; stringParam is used only when there are no files.
		if (fileEntities != null) {
			setMultiPartParams(httpPost, param, fileEntities, charsetName);
		} else if (stringParam != null) {
			setStringParams(httpPost, stringParam, charsetName);
		} else {
			// With no files and no string body, param is form-encoded; if param is also null,
			// setParams sets no entity and the POST has an empty body.
			setParams(httpPost, param, charsetName);
		}
		
		setHeaders(httpPost, headers);
		CloseableHttpClient httpclient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			return getHttpResult(response, httpclient, httpPost);
		} finally {
			if (response != null)
				response.close();
			httpclient.close();
		}

	}

	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param) throws IOException {
		// The cast makes the null match the headers overload rather than the List or String ones.
		return httpPost(url, param, (Map<String, String>) null);
	}
	
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param charsetName 请求编码，null为UTF-8
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, String charsetName) throws IOException {
		return httpPost(url, param, (Map<String, String>) null, charsetName);
	}

	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param headers
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, Map<String, String> headers) throws IOException {
		// Continues the chain with a null charset, which later falls back to UTF-8.
		return httpPost(url, param, headers, (String) null);
	}
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param headers
	 * @param charsetName 请求编码，null为UTF-8
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, Map<String, String> headers, String charsetName) throws IOException {
		// Passes null files and null string body, so the request ends up form-encoded.
		return httpPost(url, param, headers, null, null, charsetName);
	}

	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param fileEntities
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, List<FileEntity> fileEntities) throws IOException {
		// The null third argument resolves to the (url, param, headers, fileEntities) overload,
		// giving a multipart request with no headers.
		return httpPost(url, param, null, fileEntities);
	}
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param param
	 * @param headers
	 * @param fileEntities
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param,  Map<String, String> headers, List<FileEntity> fileEntities) throws IOException {
		return httpPost(url, param, headers, fileEntities, null, null);
	}


	/**
	 * post 提交数据
	 *
	 * @param url
	 * @param param
	 * @param fileEntities
	 * @param charsetName
	 *            请求编码，null为UTF-8
	 * @return http 请求结果
	 * @throws IOException
	 */
	public static HttpResult httpPost(String url, Map param, List<FileEntity> fileEntities, String charsetName) throws IOException {
		return httpPost(url, param, null, fileEntities, null, charsetName);
	}

	/**
	 * post 提交数据
	 *
	 * @param url
	 * @param bodyParam
	 * @return http 请求结果
	 * @throws IOException 
	 */
	public static HttpResult httpPost(String url, String bodyParam) throws IOException {
		// The cast selects the string-body overload that takes a charset.
		return httpPost(url, bodyParam, (String)null);
	}
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param bodyParam
	 * @param charsetName 请求编码，null为UTF-8
	 * @return http 请求结果
	 * @throws IOException 
	 */
	public static HttpResult httpPost(String url, String bodyParam, String charsetName) throws IOException {
		return httpPost(url, bodyParam, charsetName, null);
	}
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param bodyParam
	 * @param headers
	 * @return http 请求结果
	 * @throws IOException 
	 */
	public static HttpResult httpPost(String url, String bodyParam, Map<String, String> headers) throws IOException {
		return httpPost(url, bodyParam, null, headers);
	}
	
	/**
	 * post 提交数据
	 * 
	 * @param url
	 * @param bodyParam
	 * @param charsetName 请求编码，null为UTF-8
	 * @param headers
	 * @return http 请求结果
	 * @throws IOException 
	 */
	public static HttpResult httpPost(String url, String bodyParam, String charsetName, Map<String, String> headers) throws IOException {
		
		// param and fileEntities are null here, so the six-argument method sends bodyParam as a
		// raw string entity.
		return httpPost(url, null, headers, null, bodyParam, charsetName);
	}
	

	public static void setHeaders(HttpRequestBase requestBase, Map<String, String> headers) {
		if (headers != null) {
			for (Iterator<String> it = headers.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				// setHeader replaces any header of the same name already on the request, so the
				// map's value wins.
				requestBase.setHeader(name, headers.get(name));
			}
		}
	}

	public static void setParams(HttpEntityEnclosingRequestBase requestBase, Map<String, Object> params, String charsetName)
			throws UnsupportedEncodingException {
		if (params != null) {
			if (charsetName == null) {
				// A null charset defaults to UTF-8 for the form encoding.
				charsetName = "UTF-8";
			}
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String name = entry.getKey();
				// String values are added as-is, String[] values become one pair per element under
				// the same name (for example a=[x,y] sends a=x&a=y), other objects use toString(),
				// and null values are skipped.
				if (entry.getValue() instanceof String) {
					nvps.add(new BasicNameValuePair(name, (String) entry.getValue()));
				} else if (entry.getValue() instanceof String[]) {
					String[] array = (String[]) entry.getValue();
					if (array != null) {
						for (String v : array) {
							nvps.add(new BasicNameValuePair(name, v));
						}
					}
				} else if (entry.getValue() != null) {
					nvps.add(new BasicNameValuePair(name, entry.getValue().toString()));
				}
			}

			// Encodes all pairs as an application/x-www-form-urlencoded body in the chosen
			// charset.
			requestBase.setEntity(new UrlEncodedFormEntity(nvps, charsetName));
		}
	}

	public static void setStringParams(HttpEntityEnclosingRequestBase requestBase, String stringParam, String charsetName)
			throws UnsupportedEncodingException {
		if(stringParam != null) {
			if (charsetName == null) {
				charsetName = "UTF-8";
			}
			// An unknown charset name makes Charset.forName throw an unchecked exception rather
			// than UnsupportedEncodingException.
			StringEntity entity = new StringEntity(stringParam, Charset.forName(charsetName));
			requestBase.setEntity(entity);
		}
	}
	
	public static void setMultiPartParams(HttpEntityEnclosingRequestBase requestBase, Map<String, Object> params,
			List<FileEntity> fileEntities, String charsetName) throws UnsupportedEncodingException {
		if (fileEntities != null) {
			if (charsetName == null) {
				charsetName = "UTF-8";
			}
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName(charsetName));
			// Browser-compatible mode writes part headers the way web browsers do for file
			// uploads.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			for(FileEntity f : fileEntities) {
				// Each file becomes a binary part named by getName(), typed
				// application/octet-stream and carrying getFilename() as its file name.
				builder.addBinaryBody(f.getName(), f.getBytes(), ContentType.create(ContentType.APPLICATION_OCTET_STREAM.getMimeType()), f.getFilename());
			}
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String name = entry.getKey();
					if (entry.getValue() instanceof String) {
						// Non-file parameters follow the same String, String[] and toString rules
						// as setParams, each sent as a text part with the chosen charset.
						builder.addTextBody(name, (String) entry.getValue(), 
								ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(), charsetName));
					} else if (entry.getValue() instanceof String[]) {
						if (entry.getValue() != null) {
							for (String v : (String[]) entry.getValue()) {
								builder.addTextBody(name, v, 
										ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(), charsetName));
							}
						}
					} else if (entry.getValue() != null) {
						builder.addTextBody(name, entry.getValue().toString(), 
								ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(), charsetName));
					}

				}

			}
			// Builds the multipart body only after all file and text parts have been added.
			requestBase.setEntity(builder.build());
		}
	}
	
	/**
	 * 参数传递服务端 可做流操作
	 * 
	 * @param requestBase
	 * @param inputStream
	 * @throws UnsupportedEncodingException
	 */
	public static void setParams(HttpEntityEnclosingRequestBase requestBase, InputStream inputStream)
			throws UnsupportedEncodingException {
		
		// A length of -1 marks the length as unknown, so the stream is sent without a fixed
		// Content-Length; the caller keeps ownership of the stream.
		InputStreamEntity streamEntity = new InputStreamEntity(inputStream, -1,
                ContentType.APPLICATION_OCTET_STREAM);
		
		requestBase.setEntity(streamEntity);
	}

	public static HttpResult getHttpResult(CloseableHttpResponse response, CloseableHttpClient httpClient,
			HttpRequestBase requestBase) throws IOException {
		// The response parameter is overwritten here, so the value the caller passes in is not
		// used.
		response = httpClient.execute(requestBase);
		if (response != null && response.getStatusLine() != null) {
			byte[] content = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The whole body is read into memory, which also consumes the entity so the
				// connection can be released.
				content = EntityUtils.toByteArray(entity);
			}
			Map<String, String> header = new HashMap<>();
			for (Header h : response.getAllHeaders()) {
				// Headers go into a HashMap, so when a name repeats only the last value is kept;
				// for example two Set-Cookie headers leave just the second.
				header.put(h.getName(), h.getValue());
			}
			return new HttpResult(response.getStatusLine().getStatusCode(), content, header);
		}
		// Reached only when execute returns no response or no status line, giving a result with
		// code 500 and no body or headers.
		return new HttpResult(500);
	}

}
