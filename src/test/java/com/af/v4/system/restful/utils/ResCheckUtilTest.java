package com.af.v4.system.restful.utils;

import com.af.v4.system.restful.mapper.ModuleMapper;

import java.util.HashMap;
import java.util.Map;

public class ResCheckUtilTest {

    /**
     * 只含 broken 模块（一个不能解析的Logic、缺文件的Logic与SQL）的模块映射
     */
    public static ModuleMapper brokenModule() {
        return new ModuleMapper() {
            @Override
            public Map<String, Map<String, String>> getMap() {
                return Map.of("broken", new HashMap<>());
            }
        };
    }
}
