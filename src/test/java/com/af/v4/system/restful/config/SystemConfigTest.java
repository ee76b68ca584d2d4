/*
 * Boots the whole application on a random port and checks that SystemConfig answers the values
 * configured for the test: web app name, resource paths, Hibernate cfg locations and the
 * subclass-array flag. It also checks that the session factory built by SessionPool really uses
 * the dialect class named in that config.
 */
package com.af.v4.system.restful.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.af.v4.system.restful.transaction.SessionPool;

import org.hibernate.dialect.H2Dialect;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SystemConfigTest {

    /**
     * systemConfig.json 所配的方言，以区别于 Spring Boot 自选的 H2Dialect
     */
    public static class ConfiguredDialect extends H2Dialect {
    }

    @Autowired
    private SessionPool sessionPool;

    @Test
    void answersSystemConfigAndHibernateUsesItsDialect() {
        assertEquals("test", SystemConfig.System.getWebAppName());
        assertEquals("D:/testRes", SystemConfig.Resources.getFileRootPath());
        assertEquals("D:/upload", SystemConfig.Resources.getExtraPath("upload"));
        assertEquals("classpath*:com/**/hbm.xml", SystemConfig.Hibernate.getCfgLocations().getString(0));
        assertTrue(SystemConfig.Hibernate.hasSubClassArray());
        // The check compares class names, and ConfiguredDialect is a distinct subclass of
        // H2Dialect, so a match shows that the configured dialect was applied rather than one
        // picked automatically for H2.
        assertEquals(SystemConfig.Hibernate.getDialect(),
                sessionPool.getSessionFactory().getJdbcServices().getDialect().getClass().getName());
    }
}
