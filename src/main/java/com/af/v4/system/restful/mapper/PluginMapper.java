/*
 * Creates each plugin class listed in the modules' plugins.xml through its no-argument
 * constructor. Any plugin implementing SpringBeansPour is given the Spring context. Each plugin is
 * stored under its alias, wrapped in a one-entry map keyed "value".
 */
package com.af.v4.system.restful.mapper;

import com.af.v4.system.restful.utils.SpringBeansPour;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 插件映射，来自各模块的 plugins.xml，插件以别名交给每个Logic
 */
@Component
public class PluginMapper extends AliasMapper {

    private final Map<String, Map<String, Object>> plugins = new HashMap<>();

    public PluginMapper(ModuleMapper moduleMapper, ApplicationContext applicationContext) throws ReflectiveOperationException {
        super(moduleMapper, "plugins.xml", "plugin");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Reflection failures escape the constructor, so one bad plugin entry stops this bean
            // from being created.
            Object plugin = Class.forName(entry.getValue()).getDeclaredConstructor().newInstance();
            if (plugin instanceof SpringBeansPour pour) {
                pour.initBeans(applicationContext);
            }
            plugins.put(entry.getKey(), Map.of("value", plugin));
        }
    }

    public Map<String, Map<String, Object>> getAllMap() {
        return plugins;
    }
}
