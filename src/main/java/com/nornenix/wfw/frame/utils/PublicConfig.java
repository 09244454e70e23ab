/*
 * Keeps a process-wide cache of public configuration entries fetched through
 * SiitToolsClient.allConfig, keyed by ckey and refreshed at most once an hour. loadConfig fills
 * the static map that getConfig reads, so getConfig returns "" for every key until a load has
 * succeeded.
 */
package com.nornenix.wfw.frame.utils;

import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dto.PublicConfigDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicConfig {
	
	private static long prevtime=0;
	
	private static Map<String, PublicConfigDTO> config=new HashMap<String, PublicConfigDTO>();
	
	static void loadConfig(SiitToolsClient siitTools){
		long currtime=new Date().getTime();
		// 3600000 ms is one hour; prevtime starts at 0, so the first call always fetches.
		if((currtime-prevtime)>3600000L) {//1小时重新取一次公共配置
			BizOutput list=siitTools.allConfig();
			if(list!=null&&list.getData()!=null) {
				// The map is rebuilt from scratch, so keys missing from the new list disappear;
				// with duplicate ckeys the last row wins.
				config.clear();
				List<Map<String, Object>> allconfig = (List<Map<String, Object>>)list.getData();
		        for(Map<String, Object> item:allconfig) {
		        	PublicConfigDTO model=new PublicConfigDTO();
		        	model.setCkey(getString(item.get("ckey")));
		        	model.setCmodule(getString(item.get("cmodule")));
		        	model.setCremark(getString(item.get("cremark")));
		        	model.setCvalue(getString(item.get("cvalue")));
		        	model.setTabuuid(getString(item.get("tabuuid")));
		        	config.put(getString(item.get("ckey")), model);
		        }
		        // prevtime moves only after a non-null fetch, so a failed fetch is retried on the
		        // next call.
		        prevtime=currtime;
			}
		}
	}
	
	/**
	 * Returns "" for null or blank input, otherwise the trimmed text.
	 */
	private static String getString(Object val) {
		String result="";
		if(val==null||"".equals(val.toString().trim())) {
			return result;
		}else {
			result=val.toString().trim();
		}
		return result;
	}
	
	
	static String getConfig(String ckey) {
		PublicConfigDTO model=config.get(ckey);
		if(model!=null) {
			return model.getCvalue()==null?"":model.getCvalue().trim();
		}else {
			return "";
		}
	}

}
