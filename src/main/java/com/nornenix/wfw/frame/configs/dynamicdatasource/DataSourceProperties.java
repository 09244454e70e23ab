/*
 * Plain settable bean for one data source: driver, URL, credentials and pool sizes. Without
 * configuration, the pool defaults to 1 minimum idle and 20 maximum active connections, while the
 * other fields stay null.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

/**
 * @description 单个数据源的配置(spring.datasource.* 与 dynamic.datasource.[名称].*)
 */
public class DataSourceProperties {
    /**
     * Fully qualified class name of the JDBC driver to load.
     */
    private String driverClassName;
    /**
     * JDBC connection URL of the database this entry points at.
     */
    private String url;
    private String username;
    private String password;
    /** 连接池最小连接数 */
    private int minIdle = 1;
    /** 连接池最大连接数 */
    private int maxActive = 20;

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }
}
