/*
 * A test plugin that keeps the ApplicationContext handed to initBeans in a public field, so
 * whether the SpringBeansPour callback ran can be checked afterwards.
 */
package com.af.v4.system.restful.mapper;

import com.af.v4.system.restful.utils.SpringBeansPour;

import org.springframework.context.ApplicationContext;

/**
 * 测试插件：记下交给它的 Spring 上下文
 */
public class ContextPlugin implements SpringBeansPour {
    /**
     * Stays null until initBeans is called.
     */
    public ApplicationContext context;

    @Override
    public void initBeans(ApplicationContext applicationContext) {
        context = applicationContext;
    }
}
