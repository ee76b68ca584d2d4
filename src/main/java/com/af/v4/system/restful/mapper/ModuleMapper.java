package com.af.v4.system.restful.mapper;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.plugins.io.IOTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ModuleMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleMapper.class);

    private static final String MODULE_FILE_NAME = "module.xml";

    private static final String MODULE_NAME = "module";

    private static final String MODE_PROPERTY_NAME = "mode";

    private static final String DEBUG_MODE = "debug";

    /**
     * Static but filled from the instance initializer, so every new instance replaces the shared
     * map.
     */
    private static Map<String, Map<String, String>> map;

    {//初始化的时候读取
        // Runs at construction. A missing module.xml raises ServiceException, and a parse error is
        // rethrown as RuntimeException.
        loadMap();
    }

    public Map<String, Map<String, String>> getMap() {
        return map;
    }

    private void loadMap() {
        map = new LinkedHashMap<>();
        IOTools.getStream(MODULE_FILE_NAME, stream -> {
            try {
                this.parseModule(stream);
            } catch (DocumentException e) {
                throw new RuntimeException(e);
            }
        }, errorPath -> {
            throw new ServiceException("模块定义文件" + MODULE_FILE_NAME + "未找到，" +
                    "相关路径：" + errorPath);
        });
    }

    private void parseModule(InputStream stream) throws DocumentException {

        SAXReader reader = new SAXReader();
        Document document = reader.read(stream);

        Element root = document.getRootElement();
        //解析mode=debug的情形，以决定是否缓存相关数据
        String mode = root.attributeValue(MODE_PROPERTY_NAME);
        // Only the exact value "debug" switches ResourceMapper to DEBUG. Any other value, or none,
        // leaves its mode unchanged, since nothing here sets caching back on.
        if (mode != null && mode.equals(DEBUG_MODE)) {
            LOGGER.warn("检测到已在" + MODULE_FILE_NAME + "中开启调试模式" +
                    "(" + MODE_PROPERTY_NAME + "='" + DEBUG_MODE + "')" +
                    "，业务资源懒加载优化已关闭");
            LOGGER.warn("生产环境下建议关闭该模式，以避免每次访问业务资源所带来的不必要的IO消耗");

            //修正为关闭缓存
            ResourceMapper.mode = ResourceMapper.CACHE_MODE.DEBUG;
        } else {
            LOGGER.info("业务资源懒加载优化已开启，Logic/SQL缓存成功，可以通过rs/logic/clear强制清理缓存");
        }

        Iterator<Element> it = root.elementIterator(MODULE_NAME);

        while (it.hasNext()) {
            Element elm = it.next();
            // name is required; a module element without it fails here. upload and path may be
            // null.
            String name = elm.attribute("name").getValue();
            String upload = elm.attributeValue("upload");
            String path = elm.attributeValue("path");
            Map<String, String> module = new HashMap<>(3);
            module.put("name", name);
            module.put("upload", upload);
            module.put("path", path);
            // A duplicate name replaces the earlier entry but keeps its original position in the
            // LinkedHashMap.
            map.put(name, module);

            LOGGER.debug("模块：[" + name + "]加载完成");
        }
    }
}
