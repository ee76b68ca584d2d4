/*
 * Alias table for SQL scripts, read from each module directory's sql.xml.
 */
package com.af.v4.system.restful.mapper;

import org.springframework.stereotype.Component;

/**
 * SQL别名映射，来自各模块的 sql.xml
 */
@Component
public class SqlMapper extends AliasMapper {

    public SqlMapper(ModuleMapper moduleMapper) {
        super(moduleMapper, "sql.xml", "sql");
    }
}
