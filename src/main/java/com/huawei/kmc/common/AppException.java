package com.huawei.kmc.common;

/**
 * 业务异常
 * 
 */
public class AppException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Builds the exception with its message.
     *
     * @param message error message
     */
    public AppException(String message) {
        super(message);
    }
}
