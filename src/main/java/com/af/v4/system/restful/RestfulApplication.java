/*
 * Boots the Spring application over the com.af.v4.system packages and wires Hibernate into it. The
 * dialect is put into the Hibernate properties from system configuration. The transaction manager
 * is built on the session factory held by SessionPool, so transactions and the pool's sessions
 * share one factory.
 */
package com.af.v4.system.restful;

import com.af.v4.system.restful.config.SystemConfig;
import com.af.v4.system.restful.transaction.SessionPool;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.orm.hibernate5.HibernateTransactionManager;

/**
 * 服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.af.v4.system")
public class RestfulApplication {

    public static void main(String[] args) {
        SpringApplication.run(RestfulApplication.class, args);
    }

    /**
     * Hibernate方言取自 systemConfig.json
     */
    @Bean
    public HibernatePropertiesCustomizer dialectCustomizer() {
        // The put replaces any hibernate.dialect value already set in the properties.
        return properties -> properties.put("hibernate.dialect", SystemConfig.Hibernate.getDialect());
    }

    /**
     * Logic、SQL与 session 同在 getCurrentSession() 的事务中
     */
    @Bean
    public HibernateTransactionManager transactionManager(SessionPool sessionPool) {
        return new HibernateTransactionManager(sessionPool.getSessionFactory());
    }
}
