package com.huawei.kmc.common;

/**
 * 函数接口
 * 
 * @param <K> 配置项
 * @param <V> 配置项值
 * @param <R> 函数运行结果
 * @param <Ex> {@link AppException}
 */
@FunctionalInterface
public interface ICheckedFunction<K, V, R, Ex extends AppException> {
    /**
     * Callers may ignore R, so a failure should be signalled by throwing Ex.
     */
    R apply(K k, V v) throws Ex;
}
