/*
 * Reads JSON config files from the classpath and caches parsed results for the life of the
 * process. readSelView maps a type and key to controls/{type}/{key}.json, reads it via
 * readJsonData and parses it with fastjson.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * 从类路径（jar 内）读取控件配置 JSON，如 controls/lov/{key}.json；工作目录下的同名文件由 ReadSelViewUtil 读取
 */
public class JSONFileTools {

	private static final Logger logger = LoggerFactory.getLogger(JSONFileTools.class);

	/**
	 * Keyed by "type/key"; entries are never removed, and absent files are never stored, so they
	 * are looked up again on each call.
	 */
	private static final Map<String, JSONObject> SEL_VIEWS = new ConcurrentHashMap<>();

	private JSONFileTools() {
	}

	/**
	 * 读取类路径下的文件内容（UTF-8），文件不存在时返回""
	 */
	public static String readJsonData(String path) throws IOException {
		ClassPathResource resource = new ClassPathResource(path);
		if (!resource.exists()) {
			return "";
		}
		logger.info("加载类路径文件：" + path);
		try (InputStream in = resource.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/**
	 * 读取类路径下 controls/{type}/{key}.json 并缓存，不存在时返回 null
	 */
	public static JSONObject readSelView(String key, String type) throws IOException {
		String cachekey = type + "/" + key;
		JSONObject obj = SEL_VIEWS.get(cachekey);
		if (obj == null) {
			String json = readJsonData("controls/" + type + "/" + key + ".json");
			// Whitespace-only content also yields null.
			if (!"".equals(json.trim())) {
				obj = JSONObject.parseObject(json);
				SEL_VIEWS.put(cachekey, obj);
			}
		}
		// Callers share the cached instance, so changes to it reach later callers.
		return obj;
	}
}
