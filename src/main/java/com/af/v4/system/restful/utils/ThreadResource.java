/*
 * Per-thread holders for the current request's component directory, login user JSON, session id
 * and token. Each thread sees only its own values, which stay with that thread until they are set
 * again or removed.
 */
package com.af.v4.system.restful.utils;

import org.json.JSONObject;

public class ThreadResource {
    /*
     *  用户端当前组件目录
     */
    public static final ThreadLocal<String> ComponentDir = new ThreadLocal<>();

    /**
     * 当前执行的JSON用户信息
     */
    public static ThreadLocal<JSONObject> LoginUser = new ThreadLocal<>();

    /**
     * 当前会话ID
     */
    public static ThreadLocal<Integer> SessionId = new ThreadLocal<>();

    /**
     * 当前认证Token
     */
    public static ThreadLocal<String> Token = new ThreadLocal<>();
}
