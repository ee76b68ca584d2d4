package com.af.v4.system.common.core.exception;

/**
 * 替身（stand-in）：af 公司库的业务异常，只含本项目调用的成员
 */
public class ServiceException extends RuntimeException {
    private String message;

    private String detailMessage;

    public ServiceException() {
    }

    public ServiceException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public ServiceException setMessage(String message) {
        this.message = message;
        return this;
    }

    public ServiceException setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
        return this;
    }
}
