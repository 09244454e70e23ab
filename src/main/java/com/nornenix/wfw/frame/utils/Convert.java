/*
 * Static helpers that turn loosely typed input into strings, numbers and dates, returning defaults
 * such as "", 0 or null instead of failing. They also expand placeholder tokens in barcode rules
 * and storage paths, build file-server links carrying a time and a digest, copy OCR JSON results
 * into flat keys, and assemble UPDATE and INSERT SQL from maps. Most methods use toReadStr to turn
 * null into "" and trim. Dates are formatted through formatDate or getDateFormat, which create a
 * new SimpleDateFormat on each call. The only static state is the logger and the precompiled
 * Patterns, so calls need no set order. The SQL builders fill the caller's param map as a side
 * effect, and the returned SQL refers to those names.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.LoginVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Convert {

	/**
	 * Used only by getImageReviewUrlNew, to log the joined storage path before it is transformed.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Convert.class);


	/**
	 * Null or blank input gives 0; otherwise the trimmed text is parsed, and any exception also
	 * gives 0. So " 42 " becomes 42, while "12.5", "abc" or a value outside the int range become
	 * 0.
	 */
	public static Integer findInteger(Object obj) {
		Integer re = 0;
		if (obj != null ) {
			if("".equals(Convert.toReadStr(obj.toString()))) {
				return re;
			}
			try {

				re =  Integer.parseInt(obj.toString().trim());

			} catch (Exception e) {
				re =  0;
			}
		}
		return re;
	}
	/**
	 * 
	 * @param str_newbarcode
	 *            USER(username) 用户名 USER(branchcode)机构编码
	 *            DATE(YYYYMMDD) 年月日 DATE(YYYYMM) 年月 DATE(YYYY) 年
	 *            DATE(YYMMDD) 年月日 DATE(YYMM) 年月 DATE(YY) 年
	 *            DATE(YYYYMMDDHH) 年月日时 DATE(YYMMDDHH) 年月日时
	 *            NUM(4) 流水号 BILL(BRANCHCODE) 单据机构编码
	 * @param user
	 * @return
	 */
	public static String finalBarcodeRule(String str_newbarcode, LoginVo user,
			String branchcode) {
		// The rule string is a '+'-separated list of tokens. Each token either expands to a value
		// or is copied as is, so "DATE(YY)+-+NUM(4)" yields the two-digit year, a literal "-" and
		// then "--num--4".
		StringBuffer result = new StringBuffer();
		if (str_newbarcode == null || "".equals(str_newbarcode)) {
			return result.toString();
		}

		// split takes a regular expression, so '+' must be escaped to split on the literal plus
		// sign.
		String[] rules = str_newbarcode.split("\\+");

		for (String ruleitem : rules) {
			// The user object is only dereferenced for the two USER tokens, so rules without them
			// may pass a null user.
			if (ruleitem.equals("USER(username)")) {
				result.append(user.getUsername());
			} else if (ruleitem.equals("USER(branchcode)")) {
				result.append(user.getUserBranch().getSfcode());
			} else if (ruleitem.equals("DATE(YYYYMMDD)")) {
				// Each DATE token calls new Date() separately and formats it with the
				// SimpleDateFormat pattern shown.
				result.append(formatDate(new Date(), "yyyyMMdd"));
			} else if (ruleitem.equals("DATE(YYYYMM)")) {
				result.append(formatDate(new Date(), "yyyyMM"));
			} else if (ruleitem.equals("DATE(YYYY)")) {
				result.append(formatDate(new Date(), "yyyy"));
			} else if (ruleitem.equals("DATE(YYMMDD)")) {
				result.append(formatDate(new Date(), "yyMMdd"));
			} else if (ruleitem.equals("DATE(YYMM)")) {
				result.append(formatDate(new Date(), "yyMM"));
			} else if (ruleitem.equals("DATE(YY)")) {
				result.append(formatDate(new Date(), "yy"));
			} else if (ruleitem.equals("DATE(YYYYMMDDHH)")) {
				result.append(formatDate(new Date(), "yyyyMMddHH"));
			} else if (ruleitem.equals("DATE(YYMMDDHH)")) {
				result.append(formatDate(new Date(), "yyMMddHH"));
			} else if (ruleitem.startsWith("NUM(")) {
				// NUM(n) is not expanded here: it becomes the marker "--num--" followed by the
				// text between the parentheses, so NUM(4) appends "--num--4".
				result.append("--num--"
						+ ruleitem.substring(4, ruleitem.length() - 1));
			} else if (ruleitem.startsWith("BILL(BRANCHCODE)")) {
				result.append(branchcode);
			} else {
				result.append(ruleitem);
			}
						

		}
		return result.toString();
	}
	public static String createPath(String str_defalutpath){
		// Same expansion as the two-argument overload, using the current time.
		return createPath(str_defalutpath, new Date());
	}
	/**
	 * ##YYYYMMDD ##YYYYMM ##YYYY ##YYMMDD ##YYMM ##YY ##MMDD ##MM ##DD ##HH ##
	 * MI ##UUID
	 * 
	 * @param str_defalutpath
	 * @return
	 */
	public static String createPath(String str_defalutpath,Date date) {
		// The path is split on '/', empty segments are dropped, and a '/' is appended after every
		// kept segment. So "/upload//##YYYY/##MMDD" becomes "upload/<yyyy>/<MMdd>/": there is
		// never a leading slash and always a trailing one. Blank input returns "".
		StringBuffer result = new StringBuffer();
		if ("".equals(Convert.toReadStr(str_defalutpath))) {
			return result.toString();
		}



		String[] mats = str_defalutpath.split("/");

		for (String item : mats) {
			if ("".equals(item))
				continue;
			// Tokens match only a whole segment; a segment such as "##YYYY-a" is copied literally.
			if ("##YYYYMMDD".equals(item)) {
				result.append(formatDate(date, "yyyyMMdd"));
			} else if ("##YYYYMM".equals(item)) {
				result.append(formatDate(date, "yyyyMM"));
			} else if ("##YYYY".equals(item)) {
				result.append(formatDate(date, "yyyy"));
			} else if ("##YYMMDD".equals(item)) {
				result.append(formatDate(date, "yyMMdd"));
			} else if ("##YYMM".equals(item)) {
				result.append(formatDate(date, "yyMM"));
			} else if ("##YY".equals(item)) {
				result.append(formatDate(date, "yy"));
			} else if ("##MM".equals(item)) {
				result.append(formatDate(date, "MM"));
			} else if ("##DD".equals(item)) {
				result.append(formatDate(date, "dd"));
			} else if ("##HH".equals(item)) {
				result.append(formatDate(date, "HH"));
			} else if ("##MI".equals(item)) {
				// Minutes use the pattern "mm"; uppercase "MM" would be the month in
				// SimpleDateFormat.
				result.append(formatDate(date, "mm"));
			} else if ("##UUID".equals(item)) {
				result.append(getUUID());
			} else if ("##MMDD".equals(item)) {
				result.append(formatDate(date, "MMdd"));
			}  else{
				result.append(item);
			}
			result.append("/");
		}
		return result.toString();
	}
	/**
	 * Constructor
	 * 
	 */
	private Convert() {
		// Throwing here blocks instantiation even through reflection; every member is static.
		throw new IllegalStateException("Convert class");
	}

	/**
	 * Null becomes "", anything else is trimmed; this behaves like trim(String) below.
	 */
	public static String readPar(String str) {
		if (str == null) {
			return "";
		} else {
			return str.trim();
		}
	}

	public static String getUUID() {
		// A random UUID is 36 characters with four hyphens, so the result is 32 hexadecimal
		// characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 将普通对象转换为可比较的字符
	 */
	public static String toReadStr(Object src) {
		// Central normaliser used throughout the class: null gives "", any other object gives its
		// trimmed toString(), so callers can test emptiness with "".equals.
		String s = "";
		if (src != null) {
			s = src.toString().trim();
		}
		return s;
	}

	/**
	 * 将普通对象转换为官方转换
	 */
	public static String toReadJSONStr(Object src) {
		// Behaves exactly like toReadStr.
		String s = "";
		if (src != null) {
			s = src.toString().trim();
		}

		return s;
	}

	/**
	 * 将实体Bean 或 普通对象 中的字段值与DataSet兼容，引号转为自动转换
	 */
	public static String toWriteStr(String src) {
		// After trimming, ASCII double quotes, single quotes and commas are replaced by their
		// full-width forms, so the result contains none of those three ASCII characters. None of
		// them is special in a regex, so replaceAll matches them literally.
		String s = "";
		if (src != null) {
			s = src.trim();
			s = s.replaceAll("\"", "“");
			s = s.replaceAll("'", "’");
			s = s.replaceAll(",", "，");
		}
		return s;
	}

	/**
	 * 将普通对象转换为整型数字（很灵活的转换）
	 */
	public static Integer toInteger(Object src) {
		// Unlike findInteger, only NumberFormatException is caught. "7 " gives 7, while "1,000" or
		// values beyond the int range give 0.
		String s = toReadStr(src);
		Integer i = 0;
		if (!"".equals(s)) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * 将普通对象转换为长整型数字
	 */
	public static Long toLong(Object src) {
		// Only the exact empty string is skipped up front; a whitespace-only string trims to "",
		// which parseLong rejects, so it still gives 0L.
		Long i = 0L;
		if (src != null && !"".equals(src)) {
			try {
				i = Long.parseLong(toReadStr(src));
			} catch (NumberFormatException e) {
				i = 0L;
			}
		}
		return i;
	}

	/**
	 * 将普通对象转换为双精度浮点型数字
	 */
	public static Double toDouble(Object src) {
		// All commas are removed before parsing, so "1,234.5" gives 1234.5; unparseable text gives
		// 0.0.
		Double d = 0.0;
		String s = toReadStr(src).trim();
		if (!"".equals(s)) {
			try {
				d = Double.parseDouble(s.replaceAll(",", ""));
			} catch (NumberFormatException e) {
				d = 0.0;
			}
		}
		return d;
	}

	public static Long[] toLongArray(String[] src) {
		// Entries equal to "" or "0" are skipped, so {"3","0","","7"} gives [3, 7]. One
		// unparseable entry makes the whole call return the empty array, dropping values already
		// parsed. Null elements are not checked, and s.equals throws NullPointerException, which
		// the catch does not handle.
		Long[] l = {};
		if (src == null) {
			return l;
		}
		List<Long> list = new ArrayList<>();
		try {
			for (String s : src) {
				if (!s.equals("")) {
					if (!s.equals("0")) {
						list.add(Long.parseLong(s));
					}
				}
			}
			return list.toArray(l);
		} catch (NumberFormatException e) {
			return l;
		}
	}

	/**
	 * 四舍五入保留两位小数
	 */
	public static Double roundDouble(Double src) {
		// Null gives 0.0. Otherwise the value is scaled by 100, rounded half up with Math.round,
		// and scaled back: 3.14159 → 314.159 → 314 → 3.14. The scaled value must fit in an int, so
		// this only holds for magnitudes up to about 21,474,836.
		if (src == null) {
			return 0.00;
		}
		Double a = src;
		int b = (int) Math.round(a * 100);
		a = (double) b / 100;
		return a;
	}

	/**
	 * 判断对象是否为空
	 */
	public static Boolean isNullOrEmpty(Object src) {
		// Besides null, the text "null" and blank toString() results count as empty. Empty List,
		// Map and Set need their own branches because their toString() is "[]" or "{}", which is
		// not blank. Empty arrays and other collection types give false.
		Boolean b = false;
		if (src == null) {
			b = true;
		} else if (src.toString().trim().equals("") || src.toString().trim().equals("null")) {
			b = true;
		} else if (src instanceof List && ((List<?>) src).isEmpty()) {
			b = true;
		} else if (src instanceof Map && ((Map<?, ?>) src).isEmpty()) {
			b = true;
		} else if (src instanceof Set && ((Set<?>) src).isEmpty()) {
			b = true;
		}
		return b;
	}

	/**
	 * 将长整型日期对象转换为日期字符
	 */
	public static String formatDate(Date date) {
		// Null gives ""; otherwise the fixed pattern yyyy-MM-dd HH:mm:ss is used.
		if (date == null) {
			return "";
		}
		DateFormat format = getDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 将长整型日期对象转换为日期字符
	 */
	public static String formatDate(Timestamp date) {
		// Timestamp extends Date, so the same pattern applies and fractional seconds are not
		// printed.
		if (date == null) {
			return "";
		}
		DateFormat format = getDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 序列化日期字符 参数只可为：yyyy-MM-dd，yyyy-MM-dd HH:mm或yyyy-MM-dd HH:mm:ss 格式
	 */
	public static Date parseDate(String src) {
		// The pattern is chosen by string length: 16 characters gets minutes, 19 gets seconds, any
		// other length of 10 or more gets date only, and shorter or null input gives null.
		// DateFormat.parse reads only a leading match, so a 13-character value is read as its
		// first ten characters. Parse failures are swallowed and give null.
		if (src == null || src.length() < 10) {
			return null;
		}
		String fms = "yyyy-MM-dd";
		if (src.length() == 16) {
			fms = "yyyy-MM-dd HH:mm";
		} else if (src.length() == 19) {
			fms = "yyyy-MM-dd HH:mm:ss";
		}
		DateFormat format = getDateFormat(fms);
		Date date = null;
		try {
			date = format.parse(src);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 检查时间是否在当前时间前后 rander 分钟内
	 * 
	 * @param timestr
	 * @param rander
	 * @return
	 */
	public static boolean timerRander(String timestr, int rander) {
		// True only when the parsed time is strictly within rander minutes before or after now;
		// unparseable text gives false. For example, with rander 10, a time 9 minutes ago passes
		// because adding 600000 ms puts it past now. rander * 60 * 1000 is int arithmetic, so
		// rander must stay below about 35791.
		Date date = Convert.parseDate(timestr);
		if (date != null) {
			Date currdate = new Date();
			// 检查时间是否在 rander 分钟内
			if ((date.getTime() - rander * 60 * 1000) < (currdate.getTime())
					&& (date.getTime() + rander * 60 * 1000) > (currdate
							.getTime())) {
				return true;
			}
		}
		return false;
	}

	public static boolean timerRander(String timestr) {

		// Uses a window of ten minutes on either side of now.
		return timerRander(timestr, 10);
	}

	/**
	 * 将时间转换为 yyyy
	 * 
	 * @param date
	 * @return
	 */
	public static String getYear(Date date) {
		// Unlike formatDate, there is no null check, so callers must pass a non-null date;
		// getMonth below has the same precondition.
		DateFormat format = getDateFormat("yyyy");
		return format.format(date);
	}

	/**
	 * 将时间转换为 yyyyMM
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonth(Date date) {
		DateFormat format = getDateFormat("yyyyMM");
		return format.format(date);
	}

	/**
	 * 将Timestamp对象转换为日期，其它类型返回null
	 */
	public static Date parseDate(Object datadate) {
		// Only a Timestamp is converted, keeping its millisecond time; a plain Date, a String or
		// null gives null.
		if (datadate != null && datadate instanceof Timestamp) {
			return new Date(((Timestamp) datadate).getTime());
		} else {
			return null;
		}
	}

	/**
	 * 序列化日期字符 参数只可为：yyyy-MM-dd，yyyy-MM-dd HH:mm或yyyy-MM-dd HH:mm:ss 格式
	 */
	public static java.sql.Date toSqlDate(String src) {
		// Precondition: src must be accepted by parseDate(String); otherwise date is null and
		// getTime() throws NullPointerException.
		Date date = parseDate(src);
		return new java.sql.Date(date.getTime());
	}

	public static Date parseDate(String date, String fms) {
		// The caller's pattern is used as is; a ParseException gives null.
		DateFormat format = getDateFormat(fms);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Timestamp toTimestamp(String datestr, String fms) {
		// The broad catch also covers the NullPointerException raised when parseDate returns null,
		// so any parse failure ends as a null result.
		try {

			Date date = parseDate(datestr, fms);
			return new Timestamp(date.getTime());
		} catch (Exception e) {
			return null;
		}

	}

	public static DateFormat getDateFormat(String fms) {
		// A new SimpleDateFormat is returned on each call, so no formatter state is shared between
		// callers or threads.
		return new SimpleDateFormat(fms);
	}

	public static String formatDate(Date date, String fm) {
		// Null gives ""; a malformed pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		if (date == null) {
			return "";
		}
		DateFormat format = new SimpleDateFormat(fm);
		return format.format(date);
	}

	/**
	 * 以字节为单位截取字符串
	 * 
	 * @param s
	 *            字符串
	 * @param len
	 *            字符串的长度（按字节计算）
	 */
	public static String trunc(String s, int len) {
		// Characters in the range U+4E00 to U+9FBB count as two units and all others as one;
		// copying stops before the first character that would exceed len. For example, "ab中文" with
		// len 4 counts a=1, b=2, 中=4, and 文 would reach 6, so "ab中" is returned.
		if (s == null || s.equals("") || len <= 0) {
			return "";
		}
		char[] charArray = s.toCharArray();
		int n = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] >= 0x4e00 && charArray[i] <= 0x9fbb) {
				n += 2;
			} else {
				n++;
			}
			if (n > len) {
				break;
			} else {
				sb.append(charArray[i]);
			}
		}
		String rs = sb.toString();
		sb.setLength(0);
		return rs;
	}

	/**
	 * 以字符为单位截取字符串
	 * 
	 * @param s
	 *            字符串
	 * @param len
	 *            字符串的长度（按字符计算）
	 */
	public static String substring(String s, int len) {
		// len is clamped to the string length, so ("abc", 5) returns "abc".
		if (s == null || s.equals("") || len <= 0) {
			return "";
		}
		int l = s.length();
		if (len > l) {
			len = l;
		}
		return s.substring(0, len);
	}

	public static String trim(String src) {
		// Null becomes "", so the result is never null.
		if (src == null) {
			src = "";
		}
		return src.trim();
	}

	/**
	 * 将数组变为以逗号分隔的字符，以便于sql的in操作
	 */
	public static String arrayToStr(String[] src, String tags) {
		// The builder starts with "0", so a null or empty array gives "0". Each non-empty element
		// is appended after tags: {"5","","9"} with "," gives "0,5,9".
		StringBuilder s = new StringBuilder("0");
		if (src != null && src.length > 0) {
			int iLen = src.length;
			for (int i = 0; i < iLen; i++) {
				if (!src[i].equals("")) {
					s.append(tags).append(src[i]);
				}
			}
		}
		return s.toString();
	}

	/**
	 * 将数组变为字符，以便于sql的in操作
	 */
	public static String arrayToCharStr(String[] src, String tags) {
		// Like arrayToStr, but each element is wrapped in single quotes: {"a","b"} with "," gives
		// "'0','a','b'".
		StringBuilder s = new StringBuilder("'0'");
		if (src != null && src.length > 0) {
			int iLen = src.length;
			for (int i = 0; i < iLen; i++) {
				if (!src[i].equals("")) {
					s.append(tags).append("'").append(src[i]).append("'");
				}
			}
		}
		return s.toString();
	}

	public static String format(String str, String[] pars) {
		// Each "{i}" is replaced by pars[i], or removed when that entry is null, blank or "null".
		// String.replace is literal, so the braces need no escaping. "Hi {0}{1}" with {"A", null}
		// gives "Hi A", and placeholders beyond the array length stay as they are.
		if (pars != null) {
			for (int i = 0; i < pars.length; i++) {
				if (!isNullOrEmpty(pars[i])) {
					str = str.replace("{" + i + "}", pars[i]);
				} else {
					str = str.replace("{" + i + "}", "");
				}
			}
		}
		return str;
	}

	public static String format(String str, String pars) {
		// Only {0} is handled, with the same empty rule as the array overload.
		if (!isNullOrEmpty(pars)) {
			str = str.replace("{0}", pars);
		} else {
			str = str.replace("{0}", "");
		}
		return str;
	}

	/**
	 * 左填充
	 * 
	 * @param str
	 * @param length
	 * @param padChar
	 * @return
	 */
	public static String padLeft(String str, int length, char padChar) {
		// The input is trimmed, then padChar is prepended until the length is reached: ("7", 3,
		// '0') gives "007". Longer input is returned unchanged, never truncated.
		String temp = str == null ? "" : str.trim();
		if (temp.length() < length) {
			for (int i = 0; i < length && temp.length() < length; i++) {
				temp = padChar + temp;
			}
		}
		return temp;
	}

	/**
	 * 日期中添加minute分钟
	 * 
	 * @param dt
	 *            日期
	 * @param Minute
	 *            正数表示在dt加上Minute分钟数，负数时间相减
	 * @return
	 */
	public static Date dateAddMinute(Date dt, int Minute) {
		// Calendar arithmetic runs in the default time zone and carries overflow into larger
		// fields. The add-day, add-year and add-month helpers below work the same way with other
		// fields.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dt);
		calendar.add(Calendar.MINUTE, Minute);
		return calendar.getTime();
	}

	/**
	 * 日期中添加天数
	 * 
	 * @param dt
	 *            日期
	 * @param addday
	 *            正数表示在dt加上day天数，负数是时间相减
	 * @return
	 */
	public static Date dateAddDay(Date dt, int addday) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dt);
		calendar.add(Calendar.DAY_OF_MONTH, addday);
		return calendar.getTime();
	}

	/**
	 * 日期中添加年数
	 * 
	 * @param dt
	 *            日期
	 * @param addyear
	 *            正数表示在dt加上year年数，负数是时间相减
	 * @return
	 */
	public static Date dateAddYear(Date dt, int addyear) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dt);
		calendar.add(Calendar.YEAR, addyear);
		return calendar.getTime();
	}

	/**
	 * 日期中添加月数
	 * 
	 * @param dt
	 *            日期
	 * @param addmonth
	 *            正数表示在dt加上月数，负数时间相减
	 * @return
	 */
	public static Date dateAddMonth(Date dt, int addmonth) {
		// Calendar clamps the day when the target month is shorter, so adding one month to a
		// January 31st gives the last day of February.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, addmonth);
		return calendar.getTime();
	}

	/**
	 * 获取日期所在月份的天数
	 * 
	 * @param dt
	 *            日期
	 * @return
	 */
	public static int getDay(Date dt) {
		// Builds day 1 of the following month with the deprecated Date constructor, steps back one
		// day, and returns that day of the month. getYear() keeps its 1900 offset on both sides,
		// and a month of 12 rolls into January of the next year. A February date in a leap year
		// gives 29, and the time of day is dropped.
		Date d = new Date(dt.getYear(), dt.getMonth() + 1, 1);

		Date newd = dateAddDay(d, -1);
		return newd.getDate();
	}

	public static String replaceAll(String src, String preTag, String toTag) {
		// Null src becomes "". preTag is a regular expression, so characters such as '.' or '|'
		// must be escaped, and '$' or '\' in toTag have special meaning.
		String s = toReadStr(src);
		return s.replaceAll(preTag, toTag);
	}

	public static String formatNumber(Object s) {
		// Blank input or the text "null" gives "0". Double.valueOf is outside the try, so
		// non-numeric text throws NumberFormatException to the caller. DecimalFormat uses the
		// default locale, groups thousands and keeps at most two decimals without padding:
		// 1234.567 gives "1,234.57", and 5.0 gives "5".
		String src = toReadStr(s);
		if (src == null || src.trim().equals("") || src.trim().equals("null")) {
			return "0";
		}
		Double d = Double.valueOf(src);
		DecimalFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		try {
			src = nf.format(d);
		} catch (Exception e) {
			src = "0.00";
		}

		return src;
	}

	public static Double parseNumber(String src) {
		// Blank or null gives 0.0. DecimalFormat.parse reads grouping separators and only a
		// leading number, so "1,234.5" gives 1234.5 and "12abc" gives 12.0; text with no leading
		// number gives 0.0.
		if (src == null || src.trim().equals("")) {
			return 0.0;
		}
		DecimalFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		Number n = 0;
		try {
			n = nf.parse(src);
		} catch (Exception e) {
			return 0.00;
		}
		return Double.valueOf(n.toString());
	}

	public static Integer getRandInt() {
		Random random = new Random();
		return random.nextInt(10000); // 生成0到9999的随机数
	}

	/**
	 * 获取URL参数
	 * 
	 * @param paramStr
	 * @return
	 */
	public static String getParam(String paramStr, String paramName) {
		// Pairs are split on '&' and '='; the first pair whose name matches exactly wins. So
		// "a=1&b=2" with "b" gives "2". Values are not URL-decoded, a name with no value is
		// skipped, and "x=a=b" gives only "a".
		String v = "";
		if (paramStr == null || paramStr.equals("")) {
			return v;
		}
		String str[] = paramStr.split("&");
		for (String s : str) {
			String s_[] = s.split("=");
			if (s_.length > 0 && s_[0].equals(paramName) && s_.length > 1) {
				v = s_[1];
				break;
			}
		}
		return v;
	}

	/**
	 * 给url添加md5校验
	 * 
	 * @param url
	 * @param obj
	 * @return
	 */
	public static String encodeURL(String url, Object obj) {
		// The parameter is joined with '?' or '&' depending on whether the URL already has a
		// query. obj is concatenated as is, not encoded, so null appears as "null".
		if (url.indexOf("?") == -1) {
			url += "?valMd5=" + obj;
		} else {
			url += "&valMd5=" + obj;
		}
		return url;
	}

	/**
	 * \s already covers tab, CR and LF, and its empty matches replace with nothing, so the pattern
	 * removes every ASCII whitespace run and leaves all other characters.
	 */
	private static Pattern p = Pattern.compile("\\s*|\t|\r|\n");

	/**
	 * 去掉字符串中的空格
	 * 
	 * @param str
	 * @return
	 */
	public static String getStringNoBlank(String str) {
		// Null and "" are returned unchanged; "a b\tc" gives "abc". Full-width spaces are not in
		// \s and stay.
		if (str != null && !"".equals(str)) {
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		}
		return str;

	}

	/**
	 * 生成随机字符串
	 * 
	 * @param len
	 *            Integer 字符串位数
	 * @return str String 随机字符串（包含数字、大写字母）
	 */
	public static String randomStr(int len) {
		// Each of the len positions draws uniformly from the 36 symbols; len of 0 or less gives
		// "".
		StringBuilder str = new StringBuilder();
		String[] strArray = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "0" };
		Random random = new Random();
		for (int i = 0; i < len; i++) {
			int index = random.nextInt(strArray.length); // 随机取数组下标
			str.append(strArray[index]);
		}

		return str.toString();
	}

	public static String parsePlaceholderValue(String strVal, String startStr,
			String endStr) {
		// Returns the text between the first startStr and the next endStr after it, or null if
		// either is missing: ("a${x}b", "${", "}") gives "x". A null strVal throws.
		String contentStr = null;
		int staindex = strVal.indexOf(startStr);
		if (staindex != -1) {
			int endindex = strVal.indexOf(endStr, staindex + startStr.length());
			if (endindex != -1) {
				contentStr = strVal.substring(staindex + startStr.length(),
						endindex);

			}
		}
		return contentStr;
	}

	/**
	 * 向文件写入二进制数据
	 * 
	 * @param file
	 *            FIle 写入文件的对象
	 * @param bs
	 *            byte[] 二进制数据
	 * @throws Exception
	 */
	public static void writeBytesToFile(File file, byte[] bs) throws Exception {
		// The file is created or overwritten and the bytes are copied through a 1 KB buffer. Any
		// failure is rethrown as a plain Exception with only the original message, and both
		// streams are closed in finally.
		OutputStream out = null;
		InputStream is = null;
		try {
			out = new FileOutputStream(file);
			is = new ByteArrayInputStream(bs);
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	// 获取Excel表格中的值
	public static String getCellValue(XSSFCell cell) {
		// Null or blank cells give "". Date-formatted numerics come back as yyyy-MM-dd with the
		// time dropped. Formula cells are read as their numeric result, and other cell types fall
		// through to "".
		String s = "";
		if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
			if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
				s = cell.getRichStringCellValue().getString();
			} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				if (HSSFDateUtil.isCellDateFormatted(cell)) {// 处理日期格式、时间格式
					SimpleDateFormat sdf = null;
					Date date = cell.getDateCellValue();
					sdf = new SimpleDateFormat("yyyy-MM-dd");

					s = sdf.format(date);
				} else {
					// Other numeric cells are switched to string type before reading, so this call
					// changes the cell in the workbook.
					cell.setCellType(Cell.CELL_TYPE_STRING);
					s = String.valueOf(cell.getRichStringCellValue()
							.getString());
				}
			} else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
				s = String.valueOf(cell.getBooleanCellValue());
			} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				s = String.valueOf(cell.getNumericCellValue());
			}
		}
		return Convert.toReadStr(s);
	}

	/**
	 * 创建json参数
	 * 
	 * @param module
	 * @param barcode
	 * @param useraccount
	 * @param param
	 * @return
	 */
	public static JSONObject createParam(String module, String barcode,
			String useraccount, JSONObject param) {
		// Returns {"safety": {...}, "params": param}. The ticket is the MD5Util.getStringMD5 value
		// of time, client code, barcode, user account and a fixed key joined in that order. Any
		// side that checks it must rebuild the same order. Null barcode or account become ""
		// before hashing.
		String clientcode = "ACME";
		DateFormat format = getDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date());
		clientcode = Convert.toReadStr(clientcode);
		barcode = Convert.toReadStr(barcode);
		useraccount = Convert.toReadStr(useraccount);

		String ticket = MD5Util.getStringMD5(time + clientcode + barcode
				+ useraccount + "<PARAM_KEY>");

		JSONObject safety = new JSONObject();
		safety.put("time", time);
		safety.put("ticket", ticket);
		safety.put("clientcode", clientcode);
		safety.put("barcode", barcode);
		safety.put("useraccount", useraccount);
		safety.put("module", Convert.toReadStr(module));

		JSONObject reparam = new JSONObject();
		reparam.put("safety", safety);
		reparam.put("params", param);
		return reparam;
	}

	/**
	 * 创建json参数
	 * 
	 * @param module
	 * @param barcode
	 * @param useraccount
	 * @param param
	 * @return
	 */
	public static JSONObject createParam(String module, String barcode,
			String useraccount, JSONArray param) {
		// Same envelope and ticket as the JSONObject overload; only the type of "params" differs.
		String clientcode = "ACME";
		DateFormat format = getDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date());
		clientcode = Convert.toReadStr(clientcode);
		barcode = Convert.toReadStr(barcode);
		useraccount = Convert.toReadStr(useraccount);

		String ticket = MD5Util.getStringMD5(time + clientcode + barcode
				+ useraccount + "<PARAM_KEY>");

		JSONObject safety = new JSONObject();
		safety.put("time", time);
		safety.put("ticket", ticket);
		safety.put("clientcode", clientcode);
		safety.put("barcode", barcode);
		safety.put("useraccount", useraccount);
		safety.put("module", Convert.toReadStr(module));

		JSONObject reparam = new JSONObject();
		reparam.put("safety", safety);
		reparam.put("params", param);
		return reparam;
	}

	/**
	 * 加密文件名称
	 * 
	 * @param name
	 * @return
	 */
	public static String getEncrypFileName(String name) {
		// Null gives null. When a dot sits after the first character and before the last, only the
		// base name goes through Encryptions.getMD5str and the extension is kept: "photo.jpg"
		// gives getMD5str("photo") + ".jpg". Names shorter than three characters, dot-files such
		// as ".cfg", and names with a trailing dot are passed whole.
		if (name == null) {
			return null;
		}
		int sub = name.lastIndexOf(".");
		if (name.length() >= 3) {
			if (sub > 0 && sub < (name.length() - 1)) {
				return Encryptions.getMD5str(name.substring(0, sub))
						+ name.substring(sub, name.length());
			} else {
				return Encryptions.getMD5str(name);
			}
		}
		return Encryptions.getMD5str(name);
	}

	/**
	 * 获取自定义图像url
	 * 
	 * @param webAddress
	 * @param targetPath
	 * @param savePath
	 * @param imgmd5
	 * @param filenum
	 * @param isEncrypt
	 * @return
	 */
	public static String getShowImageURL(String webAddress, String targetPath,
			String savePath, String imgmd5, String filenum, boolean isEncrypt) {
		// vls is computed from the unencoded joined path, the current milliseconds and a fixed
		// key, and the same milliseconds go out as "time". path is URL-encoded once and dpath
		// twice. If encoding fails, path keeps the raw text while dpath is left out. "test" and
		// "readtype/fileid" are added only for non-empty values.
		String VALIKEY = "<VALIDATION_KEY>";
		String filepath = targetPath + "/" + savePath;

		long currTime = new Date().getTime();
		String vls = Encryptions.getMD5str(filepath + currTime + VALIKEY);

		StringBuffer showURL = new StringBuffer();
		String path = filepath;
		try {
			path = URLEncoder.encode(filepath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		showURL.append(webAddress + "?path=" + path);
		try {
			showURL.append("&dpath="
					+ URLEncoder.encode(URLEncoder.encode(filepath, "UTF-8"),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		showURL.append("&mytype=1");
		showURL.append("&time=" + currTime);
		showURL.append("&vls=" + vls);
		if (!isNullOrEmpty(imgmd5)) {
			showURL.append("&test=" + imgmd5);
		}
		if (isEncrypt) {
			showURL.append("&oper=1");
		} else {
			showURL.append("&oper=0");
		}
		if (!isNullOrEmpty(filenum)) {
			showURL.append("&readtype=1&fileid=" + filenum);
		}

		return showURL.toString();
	}

	public static String getImageReviewUrlNew(
			BaseFileserverVO fileserverVO, String savePath, String isencryp,
			boolean isThumbnail) {
		// For HTTP servers the base is the local path and for FTP the target path. Any other type
		// leaves the base empty, giving "/" + savePath. A slash is inserted only when the base
		// lacks one.
		String currTime = Convert
				.formatDate(new Date(), "yyyyMMddHHmmss");
		String path = "";
		if (fileserverVO != null) {
			String basepath = "";
			// 如果服务器为HTTP方式
			if ("HTTP".equals(fileserverVO.getServertype())) {
				basepath = Convert.toReadStr(fileserverVO.getLocalpath());
			} else if ("FTP".equals(fileserverVO.getServertype())) {
				basepath = Convert.toReadStr(fileserverVO
						.getTargetpath());
			}
			path = basepath.endsWith("/") ? basepath + savePath : basepath + "/"
					+ savePath;
			logger.info("文件保存地址：" + path);

			// The digest covers the plain path, the time, the save type, "DA" and
			// UpAndDownFile.VAL_PATH_KEY. It is computed before EncrypAES.Encrytor16 transforms
			// the path, so the URL carries the transformed path but a digest of the plain one.
			String vals = Encryptions
					.getMD5str(path
							+ currTime
							+ Convert.toReadStr(fileserverVO
									.getSavetype()) + "DA"
									+ UpAndDownFile.VAL_PATH_KEY);
			path = EncrypAES.Encrytor16(path);
			try {
				StringBuilder url = new StringBuilder(
						fileserverVO.getServiceaddress()
						+ "/filecenter/downFile");
				url.append("?dirPath=").append(
						URLEncoder.encode(path, "UTF-8"));
				url.append("&time=").append(currTime);
				url.append("&vls=").append(vals);
				url.append("&savetype=").append(
						Convert.toReadStr(fileserverVO.getSavetype()));
				url.append("&oper=").append(isencryp);
				if (isThumbnail) {
					url.append("&smallimage=1");
				}
				url.append("&system=DA");
				return url.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Reached when fileserverVO is null or URL encoding failed.
		return null;
	}

	public static JSONObject toMapOcr(JSONObject iteminvoice) {
		// The input object is changed in place and returned. Each element of the "areas" array
		// adds "mainareas_" + vkey holding its trimmed result, so {vkey:"amount", result:" 12.00
		// "} gives mainareas_amount = "12.00". Duplicate vkeys keep the last value, and a missing
		// vkey yields the key "mainareas_null".
		JSONObject result = iteminvoice;
		JSONArray areas = iteminvoice.getJSONArray("areas");
		if(areas !=null && areas.size()>0) {
			for(int i=0;i<areas.size();i++) {
				JSONObject areaitem = areas.getJSONObject(i);
				result.put("mainareas_"+areaitem.getString("vkey"), Convert
				.toReadStr(areaitem.getString("result")));
			}
		}	
		return result;
	}
	public static JSONObject toPCMapOcr(JSONObject iteminvoice) {
		// Here "areas" is an object keyed by vkey and must be present, or keySet() throws
		// NullPointerException. Each entry's result is copied, trimmed, into "mainareas_" + vkey
		// on the input object, which is returned.
		JSONObject result = iteminvoice;
		
		Set<String> areas = iteminvoice.getJSONObject("areas").keySet();
		if(areas !=null && areas.size()>0) {
			for(String vkey : areas) {
				result.put("mainareas_"+vkey, Convert
				.toReadStr(iteminvoice.getJSONObject("areas").getJSONObject(vkey).getString("result")));
			}
		}	
		return result;
	}
	public static JSONArray toPCMapOcritem(JSONObject iteminvoice) {

		// Applies the toPCMapOcr flattening to every element of "items", changing those objects in
		// place, and returns the array read from the input. Each item must carry an "areas"
		// object, and a missing "items" gives null.
		JSONArray items = iteminvoice.getJSONArray("items");
		if(items !=null && items.size()>0) {
			for(int i=0;i<items.size();i++) {
				JSONObject item = items.getJSONObject(i);
				Set<String> areas = item.getJSONObject("areas").keySet();
				if(areas !=null && areas.size()>0) {
					for(String vkey : areas) {
						item.put("mainareas_"+vkey, Convert
						.toReadStr(item.getJSONObject("areas").getJSONObject(vkey).getString("result")));
					}
				}	
			}
		}	
		return items;
	}
	
	// yyyy-MM-dd
	private static Pattern datePattern1 = Pattern
			.compile("^([0-9]{4})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])$");
	// yyyyMMdd
	private static Pattern datePattern2 = Pattern
			.compile("^([0-9]{4})(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])$");
	// yyyy
	private static Pattern datePatternYear = Pattern.compile("^([0-9]{4})$");
	// MM
	private static Pattern datePatternMonth = Pattern.compile("^(0[1-9]|1[012])$");
	// dd
	private static Pattern datePatternDay = Pattern
			.compile("^(0[1-9]|[12][0-9]|3[01])$");

	/** 判断是否是日期字符串 */
	public static boolean isDate(String str) {
		// Accepts yyyy-MM-dd or yyyyMMdd with month 01–12 and day 01–31. Day and month are not
		// checked against each other, so a February 31st passes in either form.
		if (str == null || "".equals(str)) {
			return false;
		}

		if (datePattern1.matcher(str).matches()) {
			return true;
		}

		if (datePattern2.matcher(str).matches()) {
			return true;
		}

		return false;
	}

	/** 判断是否是年 */
	public static boolean isYear(String str) {
		// Any four digits match, including 0000.
		if (str == null || "".equals(str)) {
			return false;
		}

		if (datePatternYear.matcher(str).matches()) {
			return true;
		}

		return false;
	}

	/** 判断是否是月 */
	public static boolean isMonth(String str) {
		// Exactly two digits from 01 to 12; "1" or "13" fail.
		if (str == null || "".equals(str)) {
			return false;
		}

		if (datePatternMonth.matcher(str).matches()) {
			return true;
		}

		return false;
	}

	/** 判断是否是日 */
	public static boolean isDay(String str) {
		// Exactly two digits from 01 to 31, with no month context.
		if (str == null || "".equals(str)) {
			return false;
		}

		if (datePatternDay.matcher(str).matches()) {
			return true;
		}

		return false;
	}

	/** 脱敏 */
	public static String desensitizationField(Object val) {
		// Trimmed values of four characters or fewer become all asterisks. Longer ones keep the
		// first two and last two characters: "abcdefg" gives "ab***fg". Length counts UTF-16
		// units.
		String value = Convert.toReadStr(val);

		if ("".equals(value)) {
			return value;
		}

		int length = value.length();
		if (length <= 4) {
			return repeat("*", length);
		}

		int starsCount = length - 4;

		return value.substring(0, 2) + repeat("*", starsCount) + value.substring(length - 2);
	}

	/** 复制字符 */
	private static String repeat(String str, int times) {
		// times of 0 or less gives "".
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<times;i++) {
			sb.append(str);
		}

		return sb.toString();
	}

	/**
	 * 根据对象构建更新用的sql语句
	 *
	 * @param param 命名参数集合，用于接收sql中的参数值
	 * @param tableName 需要更新的表名
	 * @param dataObj 更新的对象，相当于更新的set部分，内部会去掉主键和空值
	 * @param conditionCol 更新的条件列名，只能指定一个
	 */
	public static String generateUpdateSql(Map<String,Object> param,String tableName,Map<String, Object> dataObj,String conditionCol) {
		// The TABUUID key and values that isNullOrEmpty rejects are left out of SET. Date and
		// Timestamp values are inlined as second-precision literals inside TO_DATE or STR_TO_DATE,
		// chosen by SIITDBType. All other values become :key placeholders with the value put into
		// param. isFirst keeps a comma from coming before the first assignment. If every entry is
		// skipped, the SET list is empty.
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("UPDATE  "+tableName+" SET ");
		boolean isFirst = true;
		for(String key:dataObj.keySet()) {
			if("TABUUID".equals(key) || Convert.isNullOrEmpty(dataObj.get(key))){
				continue;
			}
			boolean flag = dataObj.get(key) instanceof Date || dataObj.get(key) instanceof Timestamp;
			if(isFirst) {
				if(flag) {
					insertSql.append(" "+key+" = ");
					if(SIITDBType.IsOracle()) {
						insertSql.append("TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', 'YYYY-MM-DD HH24:MI:SS')");
					}else if(SIITDBType.IsMysql()) {
						insertSql.append("STR_TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', '%Y-%m-%d %H:%i:%s')");
					}
				}else {
					insertSql.append(" "+key+" = :"+key);
					param.put(key, dataObj.get(key));
				}
				isFirst = false;
			}else {
				if(flag) {
					insertSql.append(", "+key+" = ");
					if(SIITDBType.IsOracle()) {
						insertSql.append("TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', 'YYYY-MM-DD HH24:MI:SS')");
					}else if(SIITDBType.IsMysql()) {
						insertSql.append("STR_TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', '%Y-%m-%d %H:%i:%s')");
					}
				}else {
					insertSql.append(" ,"+key+" = :"+key);
					param.put(key, dataObj.get(key));
				}
			}
		}
		
		// The condition value is bound under the fixed name conditionCol, so it does not collide
		// with a SET placeholder named after the same column. For example, {TABUUID:"u1",
		// NAME:"x"} with "TABUUID" gives "UPDATE  T SET  NAME = :NAME WHERE TABUUID =
		// :conditionCol".
		insertSql.append(" WHERE "+conditionCol+" = :conditionCol");
		param.put("conditionCol", dataObj.get(conditionCol));
		
		return insertSql.toString();
	}
	
	/**
	 * 根据对象构建插入用的sql语句
	 *  
	 * @param param 命名参数集合，用于接收sql中的参数值
	 * @param tableName 需要插入的表名
	 * @param dataObj 需要插入的对象
	 */
	public static String generateInsertSql(Map<String,Object> param,String tableName,Map<String, Object> dataObj) {
		// Unlike the update builder, every key is included, null values too, which are bound as
		// null. Both lists get a leading comma on each entry, and the final replace of "(,"
		// removes the one after each opening parenthesis. {A:1, B:someDate} therefore gives
		// "INSERT INTO T (A,B) VALUES(:A,TO_DATE(...))" on Oracle, in map iteration order.
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT INTO "+tableName+" (");
		StringBuffer columnSql = new StringBuffer();
		StringBuffer dataSql = new StringBuffer();
		dataSql.append(" VALUES(");
		
		for(String key:dataObj.keySet()) {
			columnSql.append(","+key);
			if(dataObj.get(key) instanceof Date || dataObj.get(key) instanceof Timestamp) {
				if(SIITDBType.IsOracle()) {
					dataSql.append(",TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', 'YYYY-MM-DD HH24:MI:SS')");
				}else if(SIITDBType.IsMysql()) {
					dataSql.append(",STR_TO_DATE('"+Convert.formatDate((Date) dataObj.get(key),"yyyy-MM-dd HH:mm:ss")+"', '%Y-%m-%d %H:%i:%s')");
				}
			}else {
				dataSql.append(",:"+key);
				param.put(key, dataObj.get(key));
			}
		}
		columnSql.append(")");
		dataSql.append(")");
		String sql = insertSql+columnSql.toString()+dataSql;
		sql = sql.replace("(,", "(");
		return  sql;
	}
	
	
	public static Map<String, Object> objectToMap(Object bean) throws IllegalAccessException {  
        // Only fields declared by the bean's own class are read; inherited fields are absent and
        // static fields are included. A null bean throws NullPointerException, and the HashMap
        // keeps no field order.
        Map<String, Object> map = new HashMap<>();  
        Class<?> clazz = bean.getClass();  
        Field[] fields = clazz.getDeclaredFields();  
  
        for (Field field : fields) {  
            field.setAccessible(true); // 可以访问 private 字段  
            map.put(field.getName(), field.get(bean)); // 字段名为 key，值为 value  
        }  
  
        return map;  
    }  
}
