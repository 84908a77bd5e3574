package com.welbera.log;

/**
 * 门面接口ILogger,日志
 * 实现案例
 * SydLogger
 */
public interface ILogger {
    /**
     * 获得日志级别
     *
     * @return 1=error, 2=info, 3=debug
     */
    int getCurrentLogLevel();
    
    /**
     * 记录error日志
     */
    void error(String msg, Object ... params);
    
    /**
     * 记录info日志
     */
    void info(String msg, Object... params);
    
    /**
     * 记录debug日志
     */
    void debug(String msg, Object... params);
    
    /**
     * 是否debug级别
     */
    boolean isDebugEnabled();
}
