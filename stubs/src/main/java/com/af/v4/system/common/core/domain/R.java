package com.af.v4.system.common.core.domain;

import com.af.v4.system.common.core.exception.ServiceException;

import org.json.JSONObject;

/**
 * 替身（stand-in）：af 公司库的统一响应体 {code, msg, data}
 */
public class R<T> {
    public static final int SUCCESS = 200;

    private final int code;

    private final String msg;

    private final T data;

    public R(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> R<T> ok(T data) {
        return new R<>(SUCCESS, "操作成功", data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 成功时返回数据，否则以msg抛出业务异常
     */
    public JSONObject parseResponseJson() {
        if (code != SUCCESS) {
            throw new ServiceException(msg);
        }
        return (JSONObject) data;
    }
}
