/*
 * Stand-in support: seed data of the stand-in services (classpath seed/<service>.json, or the folder given by the
 * setting stub.seed-dir) and the BizOutput envelope {status, data, errorCode, errorMessage} the Feign callers decode.
 * Every scalar handed out is a string (the callers cast data to Map<String,String> and compare with "1".equals).
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class Store {

	@Value("${server.port:18080}")
	private String port;

	@Value("${stub.seed-dir:}")
	private String seedDir;

	private final Map<String, JSONObject> seeds = new ConcurrentHashMap<>();

	/** The seed document of one service; "${port}" in it becomes this stand-in's port. */
	public JSONObject seed(String name) {
		return seeds.computeIfAbsent(name, n -> {
			try {
				byte[] bytes;
				Path p = seedDir.isEmpty() ? null : Paths.get(seedDir, n + ".json");
				if (p != null && Files.exists(p)) {
					bytes = Files.readAllBytes(p);
				} else {
					try (InputStream in = Store.class.getResourceAsStream("/seed/" + n + ".json")) {
						bytes = in == null ? "{}".getBytes() : in.readAllBytes();
					}
				}
				String text = new String(bytes, StandardCharsets.UTF_8).replace("${port}", port);
				return (JSONObject) str(JSON.parseObject(text, Feature.OrderedField));
			} catch (Exception e) {
				throw new IllegalStateException("seed " + n + ": " + e.getMessage(), e);
			}
		});
	}

	/** A seeded list as a mutable, thread-safe list of records. */
	public List<JSONObject> list(String service, String key) {
		List<JSONObject> out = Collections.synchronizedList(new ArrayList<>());
		JSONArray arr = seed(service).getJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				out.add(arr.getJSONObject(i));
			}
		}
		return out;
	}

	/** A seeded list indexed by one of its fields. */
	public Map<String, JSONObject> index(String service, String key, String field) {
		Map<String, JSONObject> out = new ConcurrentHashMap<>();
		for (JSONObject o : list(service, key)) {
			out.put(o.getString(field), o);
		}
		return out;
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", true);
		m.put("data", data);
		m.put("errorCode", "");
		m.put("errorMessage", null);
		return m;
	}

	public static Map<String, Object> fail(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", false);
		m.put("data", null);
		m.put("errorCode", code);
		m.put("errorMessage", message);
		return m;
	}

	/** Copy of a parsed JSON value with every number/boolean turned into a string. */
	public static Object str(Object o) {
		if (o instanceof Map) {
			JSONObject out = new JSONObject(true);
			((Map<?, ?>) o).forEach((k, v) -> out.put(String.valueOf(k), str(v)));
			return out;
		}
		if (o instanceof Collection) {
			JSONArray out = new JSONArray();
			for (Object v : (Collection<?>) o) {
				out.add(str(v));
			}
			return out;
		}
		if (o instanceof BigDecimal) {
			return ((BigDecimal) o).toPlainString();
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		return o;
	}

	/** A JSON object body (strings only); empty when there is none. */
	public static JSONObject obj(String body) {
		Object o = body == null || body.isBlank() ? null : JSON.parse(body, Feature.OrderedField);
		return o instanceof Map ? (JSONObject) str(o) : new JSONObject(true);
	}

	/** A JSON array body (strings only); empty when there is none. */
	public static JSONArray arr(String body) {
		Object o = body == null || body.isBlank() ? null : JSON.parse(body, Feature.OrderedField);
		return o instanceof Collection ? (JSONArray) str(o) : new JSONArray();
	}

	/** A raw text body (@RequestBody String on the Feign side); a JSON-quoted string is unquoted. */
	public static String raw(String body) {
		String s = body == null ? "" : body.trim();
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
			s = JSON.parseObject(s, String.class);
		}
		return s;
	}

	public static String s(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** Epoch milliseconds (as fastjson writes dates) or text: the date as yyyy-MM-dd HH:mm:ss. */
	public static String time(Object o) {
		String v = s(o);
		if (v.matches("\\d{11,}")) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(v)));
		}
		return v.isEmpty() ? now() : v;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Upper-case hex MD5 of the UTF-8 bytes of a text. */
	public static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records whose field equals the value. */
	public static List<JSONObject> where(Collection<JSONObject> records, String field, String value) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (records) {
			for (JSONObject o : records) {
				if (value != null && value.equals(o.getString(field))) {
					out.add(o);
				}
			}
		}
		return out;
	}
}
