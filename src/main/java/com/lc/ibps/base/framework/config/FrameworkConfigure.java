/*
 * Declares framework beans: the J2Cache helper, Redis-backed helpers for bloom filters and the
 * unique validators' shared maps, and the tenant context.
 */
package com.lc.ibps.base.framework.config;

import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.bloom.RedissonBloomFilterManager;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;
import com.lc.ibps.base.framework.validation.impl.RedissonCollectionManager;
import com.lc.ibps.base.saas.context.TenantContext;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;

/**
 * 框架配置
 *
 */
@Configuration
public class FrameworkConfigure {

    /**
     * DependsOn makes the envUtil bean start before this helper is created.
     */
    @Bean
    @DependsOn("envUtil")
    public J2CacheUtil j2CacheUtil() {
        return new J2CacheUtil();
    }

    /**
     * Prototype scope gives a new validator on each lookup or injection, all sharing the manager
     * picked by the defaultConcurrentCollectionManager name.
     */
    @Bean
    @Scope("prototype")
    public UniqueHandlerValidator uniqueHandlerValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager){
        return new UniqueHandlerValidator(concurrentCollectionManager);
    }

    @Bean
    public RedissonBloomFilterManager redissonBloomFilterManager(RedissonClient redissonClient) {
        return new RedissonBloomFilterManager(redissonClient);
    }

    /**
     * The tenant context that repositories autowire: the current thread's tenant.
     */
    @Bean
    public ITenantContext tenantContext() {
        // The method reference is evaluated on each call, so it returns the tenant of whichever
        // thread calls it at that moment, not at bean creation.
        return TenantContext::getCurrentTenantId;
    }

    /**
     * The shared timestamp maps of the unique validators, kept in Redis.
     */
    @Bean
    public IConcurrentCollectionManager defaultConcurrentCollectionManager(RedissonClient redissonClient) {
        // Built with the DEFAULT_CONCURRENT_COLLECTION_MANAGER name, which the validator bean
        // above selects by qualifier.
        return new RedissonCollectionManager(IConcurrentCollectionManager.DEFAULT_CONCURRENT_COLLECTION_MANAGER, redissonClient);
    }
}
