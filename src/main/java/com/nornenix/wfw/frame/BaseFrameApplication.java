/*
 * Starts the Spring Boot application, scanning every package under com.nornenix.wfw, registering
 * with service discovery and enabling Feign clients.
 */
package com.nornenix.wfw.frame;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * DataSource auto-configuration is excluded, so no DataSource is built automatically from
 * properties.
 */
@SpringBootApplication(scanBasePackages = {"com.nornenix.wfw.**"},exclude = DataSourceAutoConfiguration.class)
@EnableDiscoveryClient
@EnableFeignClients
public class BaseFrameApplication {

	public static void main(String[] args) {
		SpringApplication.run(BaseFrameApplication.class, args);
	}

}
