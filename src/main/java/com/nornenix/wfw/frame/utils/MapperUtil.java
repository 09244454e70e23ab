/*
 * Converts objects to a target type by writing them to a fastjson string and parsing that back, so
 * properties match by name.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象映射：按属性名把 Bean / Map / JSONObject 转为目标类型的新对象（经 fastjson 序列化后按属性名反序列化）
 */
public class MapperUtil {

	private MapperUtil() {
	}

	public static <T> T map(Object source, Class<T> clazz) {
		if (source == null) {
			return null;
		}
		// Shared references are written in full, not as $ref markers.
		return JSON.parseObject(JSON.toJSONString(source, SerializerFeature.DisableCircularReferenceDetect), clazz);
	}

	public static <T> List<T> mapList(List<?> sources, Class<T> clazz) {
		if (sources == null) {
			return null;
		}
		List<T> result = new ArrayList<>(sources.size());
		for (Object source : sources) {
			// Null elements stay null.
			result.add(map(source, clazz));
		}
		return result;
	}

	/**
	 * 以每行 key 列的值为键，把列表转为 Map（键重复时保留后一行）
	 */
	public static Map<String, Map<String, Object>> listToMap(List<Map<String, Object>> list, String key) {
		Map<String, Map<String, Object>> result = new LinkedHashMap<>();
		if (list != null) {
			for (Map<String, Object> row : list) {
				// A repeated key keeps its first position in the LinkedHashMap order; e.g. rows A,
				// B, A give keys A, B, with A holding the third row.
				result.put(Convert.toReadStr(row.get(key)), row);
			}
		}
		return result;
	}
}
