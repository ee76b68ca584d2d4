/*
 * Alias table for Logic scripts, read from each module directory's logic.xml.
 */
package com.af.v4.system.restful.mapper;

import org.springframework.stereotype.Component;

/**
 * Logic别名映射，来自各模块的 logic.xml
 */
@Component
public class LogicMapper extends AliasMapper {

    public LogicMapper(ModuleMapper moduleMapper) {
        super(moduleMapper, "logic.xml", "logic");
    }
}
