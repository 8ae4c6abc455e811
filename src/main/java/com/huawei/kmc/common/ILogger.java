package com.huawei.kmc.common;

/**
 * 日志记录类
 * 
 */
public abstract class ILogger {

    /**
     * 日志级别
     * 
     */
    public enum LogLevel {
        /**
         * 不记录
         */
        DISABLE(0),
        /**
         * 错误
         */
        ERROR(1),
        /**
         * 警告
         */
        WARN(2),
        /**
         * 信息
         */
        INFO(3),
        /**
         * 调试
         */
        DEBUG(4),
        /**
         * 跟踪
         */
        TRACE(5);

        /**
         * Levels rise with verbosity, from DISABLE (0, logs nothing) to TRACE (5).
         */
        private final int level;

        private LogLevel(int level) {
            this.level = level;
        }
    }

    static final int DEFAULT_CALL_DEPTH = 3;

    /**
     * The constructors always overwrite this, so the constructor argument wins.
     */
    protected int callDepth = DEFAULT_CALL_DEPTH;

    public ILogger() {
        this(DEFAULT_CALL_DEPTH);
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public ILogger(int callDepth) {
        this.callDepth = callDepth;
    }

    /**
     * 记录安全错误日志
     * 
     * @param secInfo 日志信息
     */
    public abstract void error(String secInfo);

    /**
     * 记录安全警告日志
     * 
     * @param secInfo 日志信息
     */
    public abstract void warn(String secInfo);

    /**
     * 记录安全信息日志
     * 
     * @param secInfo 日志信息
     */
    public abstract void info(String secInfo);

    /**
     * 记录安全调试日志
     * 
     * @param secInfo 日志信息
     */
    public abstract void debug(String secInfo);

    /**
     * 记录安全跟踪日志
     * 
     * @param secInfo 日志信息
     */
    public abstract void trace(String secInfo);

}
