/*
 * Loads Logic and SQL script text from the classpath as UTF-8 and caches it by alias in two static
 * maps, one per resource type. In DEBUG mode the file is reread on every call and the cache entry
 * is overwritten.
 */
package com.af.v4.system.restful.mapper;

import com.af.v4.system.plugins.io.IOTools;
import com.af.v4.system.restful.exception.FileNotFoundException;
import com.af.v4.system.restful.utils.enums.ResourceType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Logic/SQL资源读取，非调试模式下按别名缓存
 */
@Component
public class ResourceMapper {

    public enum CACHE_MODE {
        NORMAL,
        DEBUG
    }

    /**
     * Static and mutable, so switching to DEBUG takes effect for every caller at once.
     */
    public static CACHE_MODE mode = CACHE_MODE.NORMAL;

    private static final Map<String, String> LOGIC_CACHE = new ConcurrentHashMap<>();

    private static final Map<String, String> SQL_CACHE = new ConcurrentHashMap<>();

    public static void clearLogicCache() {
        LOGIC_CACHE.clear();
    }

    public static void clearSqlCache() {
        SQL_CACHE.clear();
    }

    /**
     * 获取资源文本
     *
     * @param type  资源类型
     * @param alias 别名
     * @param path  类路径下的资源路径
     * @return 资源文本
     */
    public String getString(ResourceType type, String alias, String path) {
        // Any type other than LOGIC uses the SQL cache.
        Map<String, String> cache = type == ResourceType.LOGIC ? LOGIC_CACHE : SQL_CACHE;
        String source = cache.get(alias);
        if (source == null || mode == CACHE_MODE.DEBUG) {
            StringBuilder text = new StringBuilder();
            IOTools.getStream(path, stream -> {
                try {
                    text.append(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }, errorPath -> {
                // The missing-file callback throws FileNotFoundException carrying the path that
                // was not found.
                throw new FileNotFoundException(type + "资源文件未找到：" + errorPath, errorPath);
            });
            source = text.toString();
            // The key is the alias alone, so two paths used under the same alias and type share
            // one entry.
            cache.put(alias, source);
        }
        return source;
    }
}
