/*
 * Picks the target data source for each connection by using the key from
 * DynamicContextHolder.peek() as the lookup key.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @description 动态数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        String dataource = DynamicContextHolder.peek();
        logger.info("当前数据源为：" + dataource);
        // A null key makes AbstractRoutingDataSource use its default target data source.
        return dataource;
    }
}
