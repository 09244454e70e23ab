/*
 * Builds a Spring routing data source whose every target is an Atomikos XA pool: a default pool
 * from the spring.datasource properties, plus one pool per named entry in
 * DynamicDataSourceProperties. Each pool is set up the same way: pool sizes from its properties, a
 * 60-second borrow timeout, a test query chosen by driver, XA connection properties from
 * buildProperties, and the XA class looked up in xaMap by driver class name. A driver with no
 * entry in xaMap stops the bean from being created.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.SM4Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.jta.atomikos.AtomikosDataSourceBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * @description  动态数据源配置
 */
@Configuration
@Order(-2147483648)
@EnableConfigurationProperties(DynamicDataSourceProperties.class)
public class DynamicDataSourceConfig {
    private static Logger logger = LoggerFactory.getLogger(DynamicDataSourceConfig.class);
    /**
     * Maps each JDBC driver class name to the XA DataSource class Atomikos should instantiate;
     * lookups are exact string matches on the configured driver name.
     */
    private final static HashMap<String, String> xaMap = new HashMap<>();
    /**
     * Comma-joined list that buildProperties tests with String.contains, a substring check, to
     * decide which drivers get the upper-case URL property key.
     */
    private static final String URL_DRIVER = "oracle.jdbc.driver.OracleDriver,dm.jdbc.driver.DmDriver";
    @Autowired
    private DynamicDataSourceProperties properties;

    static {
        xaMap.put("com.alipay.oceanbase.jdbc.Driver","com.oceanbase.jdbc.OceanBaseDataSource");
        xaMap.put("com.oceanbase.jdbc.Driver","com.oceanbase.jdbc.OceanBaseDataSource");
        xaMap.put("com.mysql.cj.jdbc.Driver","com.mysql.cj.jdbc.MysqlXADataSource");
        xaMap.put("com.mysql.jdbc.Driver","com.mysql.cj.jdbc.MysqlXADataSource");
        xaMap.put("oracle.jdbc.driver.OracleDriver","oracle.jdbc.xa.client.OracleXADataSource");
        xaMap.put("dm.jdbc.driver.DmDriver","dm.jdbc.driver.DmdbXADataSource");
        xaMap.put("com.kingbase8.Driver","com.kingbase8.xa.KBXADataSource");
    }

    /**
     * @description 获取默认的数据源配置
     */
    @Bean
    @ConfigurationProperties(prefix = "spring.datasource")
    public DataSourceProperties dataSourceProperties() {
        return new DataSourceProperties();
    }

    /**
     * @description 配置多数据源
     * @param dataSourceProperties  默认数据源配置
     */
    @Bean
    public DynamicDataSource dynamicDataSource(DataSourceProperties dataSourceProperties) throws Exception {
        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        // The named pools become the routing targets, keyed by their names from the configuration
        // map; the default pool below serves when no target is selected.
        dynamicDataSource.setTargetDataSources(getDynamicDataSource());

        // 默认数据源
        AtomikosDataSourceBean xaDataSource = new AtomikosDataSourceBean();
        xaDataSource.setMinPoolSize(dataSourceProperties.getMinIdle());
        xaDataSource.setMaxPoolSize(dataSourceProperties.getMaxActive());
        xaDataSource.setBorrowConnectionTimeout(60);
        // The default pool is registered under the resource name "default", while each named pool
        // uses its map key.
        xaDataSource.setUniqueResourceName("default");
        xaDataSource.setTestQuery(testQuery(dataSourceProperties.getDriverClassName()));
        xaDataSource.setXaProperties(buildProperties(dataSourceProperties));
        String xaDataSourceClassName = xaMap.get(dataSourceProperties.getDriverClassName());
        // An unmapped driver is logged and then rethrown as a RuntimeException, so the bean fails
        // instead of producing a pool without an XA class.
        if (Convert.isNullOrEmpty(xaDataSourceClassName)) {
            logger.warn("[" + dataSourceProperties.getDriverClassName() + "]Unrealized XA data source types!!!!!");
            throw new RuntimeException("[" + dataSourceProperties.getDriverClassName() + "]Unrealized XA data source types!!!!!");
        }
        xaDataSource.setXaDataSourceClassName(xaDataSourceClassName);
        dynamicDataSource.setDefaultTargetDataSource(xaDataSource);
        return dynamicDataSource;
    }

    private static String testQuery(String driverClassName) {
        // Only the Oracle driver gets the DUAL form; every other driver, including the DM driver,
        // is validated with plain SELECT 1.
        return "oracle.jdbc.driver.OracleDriver".equals(driverClassName) ? "SELECT 1 FROM DUAL" : "SELECT 1";
    }

    /**
     * @description 将默认的数据源配置转换成XA配置
     * @param dataSourceProperties  默认数据源配置
     */
    private Properties buildProperties(DataSourceProperties dataSourceProperties) {
        // Translates the plain JDBC settings into the property names the XA DataSource class
        // expects.
        Properties properties = new Properties();
        // Drivers listed in URL_DRIVER (Oracle and DM) get the key "URL" and all others get "url";
        // for example, com.mysql.cj.jdbc.Driver is not in the list, so it gets "url".
        if(URL_DRIVER.contains(dataSourceProperties.getDriverClassName())) {
            properties.setProperty("URL", dataSourceProperties.getUrl());
        }else {
            properties.setProperty("url", dataSourceProperties.getUrl());
        }
        // The username may be stored either encrypted or in plain text: when decryption yields
        // null or empty, the raw value is used, otherwise the decrypted value is used.
        if(Convert.isNullOrEmpty(SM4Util.decrypt(dataSourceProperties.getUsername()))){
            properties.setProperty("user", dataSourceProperties.getUsername());
        }else {
            properties.setProperty("user", SM4Util.decrypt(dataSourceProperties.getUsername()));
        }
        // The password follows the same rule, so a value that fails to decrypt is passed through
        // unchanged.
        if(Convert.isNullOrEmpty(SM4Util.decrypt(dataSourceProperties.getPassword()))){
            properties.setProperty("password", dataSourceProperties.getPassword());
        }else {
            properties.setProperty("password", SM4Util.decrypt(dataSourceProperties.getPassword()));
        }
        return properties;
    }

    /**
     * @description 获取动态数据源
     */
    private Map<Object, Object> getDynamicDataSource() throws Exception {
        Map<String, DataSourceProperties> dataSourcePropertiesMap = properties.getDatasource();
        // Sized to the number of configured entries, since exactly one pool is added per entry.
        Map<Object, Object> targetDataSources = new HashMap<>(dataSourcePropertiesMap.size());
        // A RuntimeException thrown inside this lambda escapes forEach and aborts the whole map,
        // so one bad driver stops every named pool.
        dataSourcePropertiesMap.forEach((k, v) -> {
            AtomikosDataSourceBean xaDataSource = new AtomikosDataSourceBean();
            xaDataSource.setMinPoolSize(v.getMinIdle());
            xaDataSource.setMaxPoolSize(v.getMaxActive());
            xaDataSource.setBorrowConnectionTimeout(60);
            xaDataSource.setUniqueResourceName(k);
            xaDataSource.setTestQuery(testQuery(v.getDriverClassName()));
            xaDataSource.setXaProperties(buildProperties(v));
            String xaDataSourceClassName = xaMap.get(v.getDriverClassName());
            if (Convert.isNullOrEmpty(xaDataSourceClassName)) {
                logger.warn("[" + v.getDriverClassName() + "]Unrealized XA data source types!!!!!");
                throw new RuntimeException("[" + v.getDriverClassName() + "]Unrealized XA data source types!!!!!");
            }
            xaDataSource.setXaDataSourceClassName(xaDataSourceClassName);
            // The configuration key serves as both the routing lookup key and the Atomikos
            // resource name.
            targetDataSources.put(k, xaDataSource);
        });
        return targetDataSources;
    }
}
