/*
 * Callback contract for components that pull the beans they need from the Spring
 * ApplicationContext passed to initBeans.
 */
package com.af.v4.system.restful.utils;

import org.springframework.context.ApplicationContext;

public interface SpringBeansPour {
    /**
     * 加载Spring端Bean对象
     *
     * @param applicationContext Bean上下文
     */
    void initBeans(ApplicationContext applicationContext);
}
