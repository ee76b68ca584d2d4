package com.af.v4.system.restful.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {
    /**
     * 将异常对象转化为异常堆栈字符串
     * 适用场景：
     * <pre>
     *     try{}
     *     catch(Exception ex){
     *         logger.error(ExceptionHelper.stackToString(ex));
     *     }
     * </pre>
     *
     * @param ex 异常对象
     * @return 堆栈字符串
     */
    public static String stackToString(Exception ex) {
        StringWriter sw = new StringWriter();
        // PrintWriter over a StringWriter writes straight through, so the full trace is present
        // before close; a null ex throws NullPointerException.
        try (PrintWriter w = new PrintWriter(sw)) {
            ex.printStackTrace(w);
            return sw.toString();
        }
    }
}
