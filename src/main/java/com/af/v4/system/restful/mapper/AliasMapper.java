/*
 * Builds an alias table for subclasses by reading one XML file from the directory of each module
 * that ModuleMapper lists. Each matching element maps its alias attribute to its class attribute
 * if present, otherwise to the module directory joined with its path attribute.
 */
package com.af.v4.system.restful.mapper;

import com.af.v4.system.plugins.io.IOTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取各模块目录下的别名映射文件（logic.xml、sql.xml、plugins.xml）
 */
public abstract class AliasMapper {

    /**
     * 别名 -> 资源路径（模块目录/path），插件为类名（class）
     */
    protected final Map<String, String> map = new LinkedHashMap<>();

    protected AliasMapper(ModuleMapper moduleMapper, String fileName, String elementName) {
        moduleMapper.getMap().forEach((name, module) -> {
            // Module "a" with path "x" gives directory "x/a"; a module without a path gives just
            // "a".
            String dir = module.get("path") == null ? name : module.get("path") + "/" + name;
            IOTools.getStream(dir + "/" + fileName, stream -> {
                try {
                    for (Element elm : new SAXReader().read(stream).getRootElement().elements(elementName)) {
                        // A duplicate alias keeps the value from the module read last.
                        map.put(elm.attributeValue("alias"),
                                elm.attributeValue("class", dir + "/" + elm.attributeValue("path")));
                    }
                } catch (DocumentException e) {
                    throw new RuntimeException(e);
                }
            });
        });
    }

    public String getValue(String alias) {
        return map.get(alias);
    }
}
