/*
 * Registers the application's transactionManager bean as a Spring JTA manager backed by Atomikos,
 * so one transaction can span several data sources.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import com.atomikos.icatch.jta.UserTransactionManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * 用户事务管理器使用
 * */
@Configuration
public class DynamicTransactionManager {

    /**
     * 事务管理器
     */
    @Bean(name = "transactionManager")
    public PlatformTransactionManager jtaTransactionManager() throws Exception {
        UserTransactionManager userTransactionManager = new UserTransactionManager();
        // Lets the Atomikos manager shut down even while transactions are still pending.
        userTransactionManager.setForceShutdown(true);
        JtaTransactionManager jtaTransactionManager = new JtaTransactionManager();
        jtaTransactionManager.setTransactionManager(userTransactionManager);
        // Without this, a non-default isolation level on a transaction would make
        // JtaTransactionManager throw.
        jtaTransactionManager.setAllowCustomIsolationLevels(true);
        // -1 is Spring's default-timeout value, so no explicit timeout is set and the JTA system's
        // own default applies.
        jtaTransactionManager.setDefaultTimeout(-1);
        return jtaTransactionManager;
    }


}
