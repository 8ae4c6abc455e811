/*
 * Error codes are paired with short descriptions and grouped by range. Common failures sit below
 * 1000, configuration and initialisation errors run from 1001 and 2001 upward, and data errors
 * start at 3001. There is no lookup by code, so mapping a number back to a constant means scanning
 * values().
 */
package com.huawei.kmc.common;

/**
 * 错误类型
 * 
 */
public enum Errno {

    // 0-999公共错误码
    KE_RET_SUCCESS(0, "success"),
    KE_RET_FAILURE(1, "common failed"),
    KE_ERR_OPEN_FILE(11, "open file error"),
    KE_ERR_READ_FILE(12, "read file error"),
    KE_ERR_WRITE_FILE(13, "write file error"),
    KE_ERR_GET_FILE_LEN(14, "get file length error"),
    KE_ERR_FILE_FORMAT(15, "file format error"),
    KE_ERR_MALLOC(50, "malloc error from jni"),
    KE_ERR_MEMCPY(51, "memcpy error"),
    KE_ERR_STRCPY(52, "strcpy error"),

    // KMC配置项相关错误
    KE_ERR_NOT_INIT(1001, "not init"),
    KE_ERR_ALREADY_INIT(1002, "alreay init"),
    KE_ERR_INIT_CFG(1003, "init error with config file"),
    KE_ERR_PARAM_CHECK(1004, "param check error"),
    KE_ERR_INIT_KMC(2001, "init error init with kmc"),
    KE_ERR_INIT_KMC_DOMAIN(2002, "init error init with kmc domain"),
    KE_ERR_DOMAIN_NOT_EXISTS(2003, "domain not exists"),
    KE_ERR_INVALID_ROLE_TYPE(2004, "invalid role type"),
    KE_ERR_HMAC_AUTH_FAIL(2005, "hmac auth fail"),
    KE_ERR_KMC_MK_MISS(2006, "mk does not exit"),
    KE_ERR_PWD_AUTH_FAIL(2007, "pwd verify fail"),

    // 3000-3999数据类错误
    KE_ERR_DATA_LEN_ERROR(3001, "data length < 0 or > INT_MAX");

    private final int code;
    private final String desc;

    Errno(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDescription() {
        return desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * The output is the code, a colon, then the description, so KE_ERR_NOT_INIT prints "1001: not
     * init".
     */
    @Override
    public String toString() {
        return code + ": " + desc;
    }
}
