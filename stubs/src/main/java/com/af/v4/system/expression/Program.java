package com.af.v4.system.expression;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

/**
 * 替身（stand-in）：af 公司的表达式语言由 Apache Commons JEXL 代替，Logic 与 SQL 文件都是 JEXL 脚本
 */
public class Program {
    private static final JexlEngine ENGINE = new JexlBuilder()
            .permissions(JexlPermissions.UNRESTRICTED).strict(true).safe(false).create();

    private final String source;

    public Program(String source) {
        this.source = source;
    }

    /**
     * 编译脚本，语法错误时抛出异常
     */
    public JexlScript parse() {
        return ENGINE.createScript(source);
    }

    /**
     * 以 params 为变量执行脚本，返回脚本的值；
     * 脚本所调方法抛出的异常，以 InvocationTargetException 为原因抛出
     */
    public Object invoke(Map<String, Object> params) {
        try {
            return parse().execute(new MapContext(params));
        } catch (JexlException e) {
            if (e.getCause() == null) {
                throw e;
            }
            throw new RuntimeException(e.getMessage(), new InvocationTargetException(e.getCause()));
        }
    }
}
