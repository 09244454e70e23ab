/*
 * Serves configuration values as a Spring bean and REST controller backed by two required
 * classpath property files. Dotted keys are read from the Spring Environment; other keys come from
 * PublicConfig after it loads through the tools client.
 */
package com.nornenix.wfw.frame.utils;

import com.nornenix.wfw.frame.client.SiitToolsClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Component
@PropertySource(value = { "classpath:config.properties","classpath:childconfig.properties" },ignoreResourceNotFound = false,encoding = "UTF-8",name = "config.properties")
public class ConfigUtils extends ConfigUtilsBase{
	
	@Autowired
	private SiitToolsClient siitToolsClient;
	
	@Autowired
	private Environment environment;
	
	@Value("${ignoreurls}")
	private String IGNOREURLS;
	
		
	// The root path returns the raw ignoreurls property as the response body.
	@RequestMapping("/")
	public String v() {
		return IGNOREURLS;
	}
	
	public String getConfig(String ckey) {
		// The dot must come after index 0, so "a.b" (index 1) uses the Environment, while ".x" or
		// "KEY" goes to PublicConfig.
		if (ckey.indexOf(".")>0){
			return Convert.toReadStr(environment.getProperty(ckey));
		}else {
			// This load runs before each non-dotted lookup, not just the first.
			PublicConfig.loadConfig(siitToolsClient);
			return PublicConfig.getConfig(ckey);
		}
	}
	
}
