/*
 * Loads JSON configuration files from paths relative to the working directory and keeps the parsed
 * objects in a static map keyed "type/key". Lookups check the map first and read from disk only on
 * a miss. Writes go to the lov folder and replace the same map entry, so later reads with type
 * "lov" return the written object without reloading.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadSelViewUtil {

	private final static Logger logger = LoggerFactory.getLogger(JSONFileTools.class);

	/**
	 * Keys take the form type + "/" + key, so readSelView("city","lov") caches under "lov/city",
	 * the same entry that putSelView("city", obj) overwrites.
	 */
	private static Map<String,JSONObject> alllovconfig=new HashMap<String,JSONObject>(); 
	
	//从工作目录下controls/{type}/{key}.json读取配置并缓存
	public static JSONObject readSelView(String key,String type) throws Exception {
		JSONObject obj=alllovconfig.get(type+"/"+key);
		if(obj==null) {
			String json=readJsonData(key,type);
			// A missing or empty file leaves obj null and adds nothing to the map, so the next
			// call for that key reads the disk again.
			if(json!=null&&!"".equals(json)) {
				obj= JSONObject.parseObject(json);
				alllovconfig.put(type+"/"+key, obj);
			}
		}
		return obj;
	}

	public static void putSelView(String key,JSONObject obj) throws IOException {
		File file = new File("controls/lov/"+key+".json");
		if (file == null || (file != null && !file.exists())) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// FileOutputStream truncates an existing file, so the whole JSON text is replaced, not
		// appended.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(obj.toString().getBytes("UTF-8"));
		fos.close();
		
		// Updating the map after the write keeps cached reads in step with the file.
		alllovconfig.put("lov/"+key, obj);
	}
	
	private static String readJsonData(String key,String type) throws IOException {
		StringBuilder strbuffer = new StringBuilder();
		File file = new File("controls/"+type+"/"+key+".json");
		if (!file.exists()) {
			return "";
		}
		InputStream inputStream =new FileInputStream(file);
		InputStreamReader read = new InputStreamReader(inputStream, "UTF-8");
		try {
			BufferedReader bufferedReader = new BufferedReader(read);
			String txt = null;
			// readLine strips line breaks, so the lines are joined with no separator between them.
			while ((txt = bufferedReader.readLine()) != null) {
				strbuffer.append(txt);
			}
			bufferedReader.close();
			return strbuffer.toString();
		} catch (Exception ex) {
			throw ex;
		}finally {
			try {
				read.close();
				inputStream.close();
			}catch(Exception e) {}
		}
	}
	
	
	/**
	 * Takes a full path rather than type and key, logs it, and returns "" when the file is absent.
	 */
	public static String readJsonData(String path) throws IOException {
		logger.info("开始加载LOV组件本地文件："+path);
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		StringBuffer strbuffer = new StringBuffer();
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader read = new InputStreamReader(fis, "UTF-8");
		try {
			BufferedReader bufferedReader = new BufferedReader(read);
			String txt = null;
			while ((txt = bufferedReader.readLine()) != null) {
				strbuffer.append(txt);
			}
			bufferedReader.close();
			return strbuffer.toString();
		} catch (Exception ex) {
			throw ex;
		}finally {
			try {
				read.close();
				fis.close();
			}catch(Exception e) {}
		}
	}
}
