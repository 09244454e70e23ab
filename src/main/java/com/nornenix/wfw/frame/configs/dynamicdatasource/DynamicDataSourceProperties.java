/*
 * Binds dynamic.datasource.<name>.* entries into a map keyed by data-source name. The
 * LinkedHashMap keeps the order in which the entries are configured, and the setter replaces the
 * whole map.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 多数据源配置: dynamic.datasource.[数据源名称].*  (名称即 @DataSource 的 value)
 */
@ConfigurationProperties(prefix = "dynamic")
public class DynamicDataSourceProperties {
    private Map<String, DataSourceProperties> datasource = new LinkedHashMap<>();

    public Map<String, DataSourceProperties> getDatasource() {
        return datasource;
    }

    public void setDatasource(Map<String, DataSourceProperties> datasource) {
        this.datasource = datasource;
    }
}
