package com.af.v4.system.restful.service;

/**
 * 异常日志处理
 */
public class ExceptionLogService {

    /**
     * 精简异常堆栈：保留每个异常行（首行及 Caused by:）及其前 n 行 at
     *
     * @param stack 异常堆栈
     * @param n     每个异常保留的 at 行数
     * @return 精简后的堆栈
     */
    public static String getErrorInfo(String stack, int n) {
        StringBuilder result = new StringBuilder();
        int atLines = 0;
        for (String line : stack.split("\\R")) {
            if (line.trim().startsWith("at ")) {
                if (atLines++ < n) {
                    result.append(line).append('\n');
                }
            } else if (result.isEmpty() || line.startsWith("Caused by:")) {
                result.append(line).append('\n');
                atLines = 0;
            }
        }
        return result.toString();
    }
}
