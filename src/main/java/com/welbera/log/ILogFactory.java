package com.welbera.log;

/**
 * 日志工厂接口,该接口用来获取一个ILogger
 * 其实就是个门面
 * 实现案例
 * SydLogFactory
 */
public interface ILogFactory {
    /**
     * 通过类获取一个ILogger
     */
    ILogger getLogger(Class clz);
}
