/*
 * Sends one image to a remote image-library service, either to add it or to search with it, and
 * returns the file_id from the JSON reply, or an empty string on any failure. Both public static
 * methods call one private method on a static instance that Spring did not create. That instance
 * reads its endpoint prefix and keys from configuration through getConfig, then builds a signed
 * JSON parameter. It posts that parameter together with the image as a multipart request and walks
 * the reply down to data.result.file_id. The main method runs the same search request over every
 * file in a local directory and prints the file_id for each name.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.utils.http.FileEntity;
import com.nornenix.wfw.frame.utils.http.HttpClient;
import com.nornenix.wfw.frame.utils.http.HttpResult;

import java.io.File;
import java.io.FileInputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchImageUtil {
    private static final Logger logger = LoggerFactory.getLogger(SearchImageUtil.class);
    /**
     * Built with new rather than by Spring, so configUtils is never injected on this object and
     * getConfig has to fetch it from the context.
     */
    private static SearchImageUtil instance = new SearchImageUtil();
    private static final String PUSH_IMAGE_LIBRARY_URL = "/siitapi/imagesearch/add/v1";
    private static final String SEARCH_IMAGE_LIBRARY_URL = "/siitapi/imagesearch/search/v1";
    private static final String CAN_SEARCH_TYPE = "jpg,jpeg,png";
    @Autowired
    private ConfigUtils configUtils;

    /**
     * 推送图片到图库
     *
     * @param filename  图片文件名
     * @param fileBytes 图片字节码
     * @return 图片存档ID
     */
    public static String pushImageLibrary(String filename, byte[] fileBytes){
        return instance.doPostImageLibrary(PUSH_IMAGE_LIBRARY_URL, filename, fileBytes);
    }

    /**
     * 搜图
     *
     * @param filename  图片文件名
     * @param fileBytes 图片字节码
     * @return 图片存档ID
     */
    public static String searchImageLibrary(String filename, byte[] fileBytes) {
        // Differs from pushImageLibrary only in the endpoint path; the request and the reply
        // handling are the same.
        return instance.doPostImageLibrary(SEARCH_IMAGE_LIBRARY_URL, filename, fileBytes);
    }

    /**
     * Looks up the bean named configUtils on first use and stores it in the field, so later calls
     * skip the context lookup.
     */
    public String getConfig(String key){
        if(configUtils == null){
            configUtils = (ConfigUtils) SpringContextUtils.getApplication().getBean("configUtils");
        }
        return configUtils.getConfig(key);
    }

    /**
     * 调用图库接口，传图
     *
     * @param url       接口  "/siitapi/imagesearch/add/v1"
     * @param filename  图片文件名
     * @param fileBytes 图片字节码
     * @return 图片存档ID
     */
    private String doPostImageLibrary(String url, String filename, byte[] fileBytes) {
        try {
            // Takes the text after the last dot, so a name without a dot is tested as a whole;
            // contains is a substring test on the comma list, so photo.JPEG passes as jpeg and
            // a.gif returns an empty string.
            String ext = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
            if (!CAN_SEARCH_TYPE.contains(ext)) {
                return "";
            }

            // The value must hold at least three parts separated by semicolons: URL prefix, user
            // key and private key. With fewer parts configs[2] throws, and the catch below returns
            // an empty string.
            String[] configs = instance.getConfig("IMAGE_LIBRARY_CONFIG").split(";");
            String urlPrefix = configs[0];
            String user_key = configs[1];
            String private_key = configs[2];
            List<FileEntity> fileEntities = new ArrayList<>();
            fileEntities.add(new FileEntity(filename, filename, fileBytes));
            long timestamp = Instant.now().getEpochSecond();
            JSONObject paramJson = new JSONObject();
            paramJson.put("user_key", user_key);
            paramJson.put("timestamp", timestamp);
            paramJson.put("data", new JSONObject());
            // The token is the MD5 of user key, private key and epoch seconds joined as text; for
            // keys a and b at time 100 it is the MD5 of ab100.
            paramJson.put("token", MD5Util.getStringMD5(user_key + private_key + timestamp));
            paramJson.put("app_id", "your-app-id");
            // The whole JSON goes as one form field named param, and the image goes as a multipart
            // file part.
            Map param = new HashMap();
            param.put("param", paramJson.toJSONString());

            HttpResult httpResult = HttpClient.httpPost(urlPrefix + url, param, null, fileEntities, "", "UTF-8");
            // Only status 200 is parsed; any other status is logged and gives an empty string.
            if (httpResult.getStatusCode() == 200) {
                JSONObject result = JSONObject.parseObject(new String(httpResult.getContent(), "UTF-8"));
                // A reply missing data or data.result falls through to the error log with the full
                // reply.
                if (result.containsKey("data")) {
                    JSONObject data = result.getJSONObject("data");
                    if (data.containsKey("result")) {
                        String fileId = data.getJSONObject("result").getString("file_id");
                        return fileId;
                    }
                }
                logger.error("调用搜图库返回异常！返回：" + result);
                return "";
            }
            logger.error("调用搜图库异常！");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("调用搜图库返回异常！", e);
            return "";
        }
    }

    /**
     * Uses fixed keys and a fixed endpoint instead of configuration, and stops at the first reply
     * that is not 200 or lacks data.result, without printing what it has collected.
     */
    public static void main(String[] args) throws Exception {
        long timestamp = Instant.now().getEpochSecond();
        JSONObject paramJson = new JSONObject();
        paramJson.put("user_key", "1");
        paramJson.put("timestamp", timestamp);
        paramJson.put("data", new JSONObject());
        paramJson.put("token", MD5Util.getStringMD5("11" + timestamp));
        paramJson.put("app_id", "your-app-id");
        JSONObject addJSOn = new JSONObject();
        File test = new File("E:\\app\\");
        File[] tests = test.listFiles();
        for(int i=0;i<tests.length;i++){
            String filename = tests[i].getName();
            List<FileEntity> fileEntities = new ArrayList<>();
            fileEntities.add(new FileEntity(filename, filename, IOUtils.toByteArray(new FileInputStream(tests[i]))));
            Map param = new HashMap();
            param.put("param", paramJson.toJSONString());
            HttpResult httpResult = HttpClient.httpPost("http://192.168.0.206:9012/siitapi/imagesearch/search/v1", param, null, fileEntities, "", "UTF-8");
            if (httpResult.getStatusCode() == 200) {
                JSONObject result = JSONObject.parseObject(new String(httpResult.getContent(), "UTF-8"));
                if (result.containsKey("data")) {
                    JSONObject data = result.getJSONObject("data");
                    if (data.containsKey("result")) {
                        String fileId = data.getJSONObject("result").getString("file_id");
                        addJSOn.put(filename, fileId);
                    }else{
                        logger.error("调用搜图库返回异常！返回：" + result);
                        return;
                    }
                }else{
                    logger.error("调用搜图库返回异常！返回：" + result);
                    return;
                }
            }else{
                logger.error("调用搜图库异常！");
                return;
            }
        }
        System.out.println(addJSOn);
    }

}
