package com.lc.ibps.base.framework.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 短期缓存注解类
 * <br>
 * 添加在方法上。使用自定义缓存管理。
 * <pre>
 * <b>结构规则：</b>
 * cache.{类名}.short.enabled （用于自定义开启设置）
 *
 * <b>逻辑规则：</b>
 * 0、缓存管理（使用：J2Cache实现）
 *
 * <b>默认配置：</b>
 *  1、默认不缓存空对象；
 *  2、默认缓存开启；
 * </pre>
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Cachable {
    /**
     * 自定义属性是否开启，格式：{cache.{className}.short.enabled}。
     * 类名：				是方法所在的类
     * @return
     */
    String property() default "";

    /**
     * 缓存区域方法名
     * @return
     */
    String regionMethod() default "getShortCacheName";

    /**
     * 当前缓存是否开启方法名
     * @return
     */
    String openMethod() default "isShortCacheOpenning";

    /**
     * 缓存键前缀方法名
     * @return
     */
    String keyPrefixMethod() default "createCacheShortPrefix";

    /**
     * 缓存主键
     * @return
     */
    String keyMethod() default "getPKString";

    /**
     * 缓存时间,单位秒；默认3分钟
     * @return
     */
    long timeToLiveInSeconds() default 180L;
}
