/*
 * Binds common framework settings from the environment, each with a default, and exposes them
 * through getters.
 */
package com.lc.ibps.base.framework.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 通用配置
 *
 */
@Configuration
public class FrameworkCommonConfig {

    /**
     * With no active profile configured, this reads as dev.
     */
    @Value("${spring.profiles.active:dev}")
    private String active;

    /**
     * Kept as the raw comma-separated string, for example dev,test; nothing here splits it.
     */
    @Value("${cache.flush.profiles.active:dev,test}")
    private String flushActive;

    /**
     * Both J2Cache level flags default to false when unset.
     */
    @Value("${j2cache.l1.disabled:false}")
    private boolean j2cacheL1Disabled;

    @Value("${j2cache.l2.disabled:false}")
    private boolean j2cacheL2Disabled;

    @Value("${com.lc.db.elasticsearch.enabled:false}")
    private boolean elasticsearchEnabled;

    @Value("${com.lc.db.p6spy.enabled:false}")
    private boolean p6spyEnabled;

    public String getActive() {
        return active;
    }

    public String getFlushActive() {
        return flushActive;
    }

    public boolean isJ2cacheL1Disabled() {
        return j2cacheL1Disabled;
    }

    public boolean isJ2cacheL2Disabled() {
        return j2cacheL2Disabled;
    }

    public boolean isElasticsearchEnabled() {
        return elasticsearchEnabled;
    }

    public boolean isP6spyEnabled() {
        return p6spyEnabled;
    }
}
