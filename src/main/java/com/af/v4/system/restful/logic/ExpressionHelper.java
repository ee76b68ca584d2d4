package com.af.v4.system.restful.logic;

import com.af.v4.system.expression.Program;

import java.util.Map;

/**
 * 表达式执行
 */
public class ExpressionHelper {

    /**
     * 执行Logic或SQL脚本
     *
     * @param source 脚本
     * @param params 变量
     * @return 脚本的值
     */
    public static Object run(String source, Map<String, Object> params) {
        return new Program(source).invoke(params);
    }
}
