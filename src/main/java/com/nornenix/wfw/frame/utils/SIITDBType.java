/*
 * Tells callers which SQL dialect family to use by mapping the configured JDBC driver class name
 * to "Oracle" or "Mysql". The driver name lives in a static field that defaults to the Oracle
 * driver. The bean's post-construct hook overwrites it from spring.datasource.driver-class-name,
 * so static checks made before the bean initializes see Oracle. Drivers not in the map also
 * resolve to Oracle.
 */
package com.nornenix.wfw.frame.utils;

import java.util.HashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component("daSIITDBType")
public class SIITDBType {

	/**
	 * Maps a driver class to its dialect family: the OceanBase and DM drivers are grouped with
	 * Oracle, and KingBase with Mysql.
	 */
	private static final HashMap<String, String> dataSource = new HashMap<String, String>();

	private static String dbdrivername = "oracle.jdbc.driver.OracleDriver";

	@Autowired
	private Environment environment;

	static {
		// ===========================OceanBase数据库===================================
		dataSource.put("com.alipay.oceanbase.jdbc.Driver", "Oracle");
		dataSource.put("com.oceanbase.jdbc.Driver", "Oracle");
		// ===========================mysql数据库==================================
		dataSource.put("com.mysql.cj.jdbc.Driver", "Mysql");
		dataSource.put("com.mysql.jdbc.Driver", "Mysql");

		// ===========================Oracle数据库=================================
		dataSource.put("oracle.jdbc.driver.OracleDriver", "Oracle");
		
		//===========================DM数据库=================================
		dataSource.put("dm.jdbc.driver.DmDriver", "Oracle");
		
		//===========================KINGBASE数据库=================================
		dataSource.put("com.kingbase8.Driver", "Mysql");
	}

	public static String getDBtype() {
		String result = "Oracle";
		if (dbdrivername == null) {
			return result;
		}
		if (dataSource.containsKey(dbdrivername)) {
			result = dataSource.get(dbdrivername);
		}
		return result;
	}
	
	/**
	 * The DM driver maps to "Oracle", so IsOracle is true when it is configured.
	 */
	public final static boolean IsOracle() {
		return "Oracle".equals(getDBtype());
	}
	
    public final static boolean IsMysql() {
    	return "Mysql".equals(getDBtype());
	}
    public final static boolean IsSqlServer() {
    	return "SqlServer".equals(getDBtype());
	}
    public final static boolean IsDb2() {
    	return "Db2".equals(getDBtype());
	}
    
    public final static boolean IsDM() {
    	return "DM".equals(getDBtype());
	}

    /**
     * Compares the driver name directly because KingBase shares the "Mysql" type and getDBtype
     * cannot tell it apart.
     */
    public final static boolean IsKingBase() {
    	return "com.kingbase8.Driver".equals(dbdrivername);
	}


	@PostConstruct // 依赖注入完成后读取数据源驱动类名
	public void initContext() {
		String classname = Convert
				.toReadJSONStr(environment.getProperty("spring.datasource.driver-class-name"));
		// A null or blank property keeps the current driver name.
		if (classname != null && !"".equals(classname.trim())) {
			dbdrivername = classname.trim();
		}
	}
}
