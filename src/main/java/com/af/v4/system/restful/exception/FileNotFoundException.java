package com.af.v4.system.restful.exception;

/**
 * 资源文件未找到
 */
public class FileNotFoundException extends RuntimeException {

    /**
     * @param message 错误信息
     * @param path    未找到的资源路径
     */
    public FileNotFoundException(String message, String path) {
        super(message);
    }
}
