/*
 * Builds strings and default values for form fields from small placeholder commands. getConfigStr
 * splits a rule on "/" and resolves each segment either from a parameter map or through
 * getFinalValS. getFinalValS expands fixed placeholders: a UUID, the current or a given date in a
 * few patterns, and fields of the logged-in user. getInputVal parses raw input by declared type
 * and falls back to the same expansion for String and Date defaults, while getPartition derives a
 * year prefix for partitioned columns.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.LoginVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FormTools {

	/**
	 * For "EVS/##COL(DATEYEAR)/##Date(YYYYMMDD)/##NUM(6)" with DATEYEAR "2018", the segments give
	 * "EVS", "2018", today as yyyyMMdd and "--num--6", joined without separators. A segment that
	 * resolves to an empty string throws with the rule and segment in the message; an empty rule
	 * returns "".
	 */
	public static String getConfigStr(String configval,Map<String,Object> param) throws Exception {
		StringBuffer result = new StringBuffer();
		String val="";
		if(!"".equals(configval)) {
			String[] strs = configval.split("/");
			for (int i=0;i<strs.length;i++) {
				String cmd = strs[i];
				val = "";
				if(cmd.startsWith("##COL(")) {
					String colname = cmd.substring(6,cmd.length()-1);
					// The named column must be present in param, since its value is dereferenced
					// directly.
					val = param.get(colname).toString();
				}else if(cmd.startsWith("##NUM(")) {
					String num = cmd.substring(6,cmd.length()-1);
					val = "--num--"+num;
				}else if(cmd.startsWith("##SUB(")) {
					String cmdlist = cmd.substring(6,cmd.length()-1);
					String[] listm = cmdlist.split(",");
					if(listm.length==2) {
						Object d = param.get(listm[0]);
						if(d!=null&&!"".equals(d.toString())) {
							if(d.getClass().getName().equals("java.util.Date")) {
								val = getFinalValS("##Date("+listm[1]+")",(Date)d).toString();
							}else {
								// A non-date value keeps as many leading characters, after
								// removing dashes, as the pattern has: "2019-07-30" with YYYYMM
								// becomes "20190730" and then "201907". A shorter value leaves the
								// segment empty.
								String ss = d.toString().replaceAll("-", "");
								if(ss.length()>=listm[1].length()) {
									val = ss.substring(0,listm[1].length());
								}	
							}
						}
					}else if(listm.length==3) {
						// The three-argument form takes substring(start, end), so "2019-07-30"
						// with 0,7 gives "2019-07"; a value shorter than the end index leaves the
						// segment empty.
						String d = Convert.toReadStr(param.get(listm[0]));
						if(!"".equals(d)&&d.length()>=Integer.parseInt(listm[2])) {
							val = d.substring(Integer.parseInt(listm[1]),Integer.parseInt(listm[2]));	
						}
					}
				}else {
					val = getVal(strs[i]);
				}
				if("".equals(val)) {
					throw new Exception(configval+"--"+cmd);
				}
				result.append(val);
			}
		}
		return result.toString();
	}
	
	public static void main(String[] args) {
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("DATEYEAR", "2018");
		param.put("CREATEDATE", new Date());
		param.put("FORMATDATE", "2019-07-30");
		try {
			System.out.println(getConfigStr("EVS/##COL(DATEYEAR)/##Date(YYYYMMDD)/##NUM(6)",param));
			System.out.println(getConfigStr("EVS/##SUB(CREATEDATE,YYYY)",param));
			System.out.println(getConfigStr("EVS/##SUB(CREATEDATE,YYYYMM)",param));
			System.out.println(getConfigStr("EVS/##SUB(FORMATDATE,0,7)",param));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按年/月分区配置获取分区值（前4位年份及原值）
	 * @param val 字段值
	 * @param tabuuid 字段 columnuuid
	 * @param viewcols
	 * @return
	 */
	public static String[] getPartition(Object val, String tabuuid, JSONArray viewcols) {
		// Stays null when val or viewcols is missing, or when no year or month column matches
		// tabuuid. A match gives the first four characters of val's text plus the whole text, e.g.
		// "2019-07" gives {"2019", "2019-07"}, so that text needs at least four characters.
		String[] parttabuuid = null;
		if(val!=null&&viewcols!=null&&viewcols.size()>0) {
			for(int i=0;i<viewcols.size();i++) {
				JSONObject model = viewcols.getJSONObject(i);
				String columnuuid=model.getString("columnuuid");
				String datatype = model.getString("datatype");
				if(columnuuid.equals(tabuuid)) {
					String formatstr="";
					if("year".equals(datatype)) {
						formatstr="yyyy";
					}else if("month".equals(datatype)) {
						// 使用配置方式 yyyyMM
						formatstr="yyyyMM";
					}
					if(!Convert.isNullOrEmpty(formatstr)) {
						SimpleDateFormat s = new SimpleDateFormat(formatstr);
						String date=Convert.toReadStr(val);
						parttabuuid = new String[] {date.substring(0,4),date};
						break;
					}
				}
			}
		}
		return parttabuuid;
	}
	
	
	
	
	/**
	 * Non-empty input is parsed by dataType. Empty input uses defaultval, expanded as a
	 * placeholder for String and Date and parsed as a number otherwise, so ("", "##UUID",
	 * "String") yields a fresh UUID. An unknown dataType returns null.
	 */
	public static Object getInputVal(String inputval,String defaultval,String dataType) {
		Object result=null;
		if("String".equals(dataType)) {
			if(!"".equals(inputval)) {
				result=inputval;
			}else {
				result= getFinalVal(defaultval);
			}
		}else if("Date".equals(dataType)) {
			if(!"".equals(inputval)) {
				result=Convert.parseDate(inputval);
			}else {
				result= getFinalVal(defaultval);
			}		
		}else if("Integer".equals(dataType)) {
			if(!"".equals(inputval)) {
				result=Integer.parseInt(inputval);
			}else {
				result= Integer.parseInt(defaultval);
			}		
		}else if("Long".equals(dataType)) {
			if(!"".equals(inputval)) {
				result=Long.parseLong(inputval);
			}else {
				result= Convert.toLong(defaultval);
			}		
		}else if("Double".equals(dataType)) {
			if(!"".equals(inputval)) {
				result=Double.parseDouble(inputval);
			}else {
				result= Double.parseDouble(defaultval);
			}		
		}
		return result;
	}
	
	private static String getVal(String cmd) {
		String result = getFinalVal(cmd).toString();
		return result;
	}
	
	private static Object getFinalVal(String defaultval) {
		return getFinalValS(defaultval,null);
	}
	
	/**
	 * d replaces the current time only for the formatted ##Date(...) patterns; bare "##Date"
	 * returns a new Date object. The user placeholders return "" when nobody is logged in, which
	 * getConfigStr then rejects, and any other text passes through Convert.toReadStr as a literal.
	 */
	private static Object getFinalValS(String defaultval,Date d) {
		Date currdate = new Date();
		if(d!=null) {
			currdate=d;
		}
		if("##UUID".equals(defaultval)) {
			return UUID.randomUUID().toString();
		}else if("##Date".equals(defaultval)) {
			return new Date();
		}else if("##Date(YYYY)".equals(defaultval)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			return sdf.format(currdate);
		}else if("##Date(YYYY-MM)".equals(defaultval)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			return sdf.format(currdate);
		}else if("##Date(YYYY-MM-DD)".equals(defaultval)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(currdate);
		}else if("##Date(YYYYMM)".equals(defaultval)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			return sdf.format(currdate);
		}else if("##Date(YYYYMMDD)".equals(defaultval)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			return sdf.format(currdate);
		}else if("##USER(ID)".equals(defaultval)){
			LoginVo user = UserTools.getUser();
			if(user!=null) {
				return user.getUserkey();
			}else {
				return "";
			}
		}else if("##USER(BRANCHCODE)".equals(defaultval)){
			LoginVo user = UserTools.getUser();
			if(user!=null) {
				return user.getUserBranch().getSfcode();
			}else {
				return "";
			}
		}else {
			return Convert.toReadStr(defaultval);
		}
	}
}
