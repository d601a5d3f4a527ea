/*
 * Wraps every method marked with Cachable in a read-through cache on J2Cache. It first decides
 * whether caching applies: the aspect-wide switch, a per-class or annotation-named short-cache
 * property, J2Cache being active, and then per-class enabled and null-object properties. Next it
 * builds a region and a key by calling, through reflection, helper methods named in the annotation
 * on the Spring bean of the method's declaring class. A non-empty cached value is returned without
 * running the method; otherwise the method runs and its result is stored. Beans used for these
 * reflective calls are kept in a static map keyed by class name.
 */
package com.lc.ibps.base.framework.cache;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.oschina.j2cache.CacheObject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * The aspect is only registered when cache.short.enabled is exactly true, so with the property
 * absent no Cachable method is intercepted.
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "cache.short", name = "enabled", havingValue = "true", matchIfMissing = false)
public class CachableAop {
    private static Logger logger = LoggerFactory.getLogger(CachableAop.class);

    /**
     * default: false
     */
    @Value("${cache.short.enabled:false}")
    private boolean cachable;

    /**
     * default: true
     */
    @Value("${cache.short.default.enabled:true}")
    private boolean cacheShortOpenningDefault;

    /**
     * default: false
     */
    @Value("${cache.default.null-object:false}")
    private boolean cacheNullableDefault;

    /**
     * default: true
     */
    @Value("${cache.default.enabled:true}")
    private boolean cacheOpenningDefault;

    /**
     * Matches any method carrying Cachable, whatever its class.
     */
    @Pointcut("@annotation(com.lc.ibps.base.framework.cache.Cachable)")
    public void aroundCut() {

    }

    @Around("aroundCut()")
    public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
        // The first value of the pair means caching is on for this call; the second means null
        // results may be read and stored.
        Object retVal = null;

        // determine cachable is open.
        Pair<Boolean, Boolean> openPair = isOpen(joinPoint);
        boolean isOpen = openPair.getFirst();

        // cacheVo stays null when caching is off; the write step below is safe only because isOpen
        // is tested first and short-circuits before cacheVo.isCache().
        CacheVo cacheVo = null;
        // strategy 1, try to load from cache
        if(isOpen) {
            boolean isCacheNullObject = openPair.getSecond();
            cacheVo = createCacheVo(joinPoint); //init 'region'、'cacheKey'
            if(cacheVo.isCache()) {
                String region = cacheVo.getRegion();
                String cacheKey = cacheVo.getCacheKey();
                // get from cache
                CacheObject cacheObject = J2CacheUtil.getChannel().get(region, cacheKey, new boolean[]{isCacheNullObject});
                Object value = cacheObject.getValue();
                // Only a non-empty value counts as a hit; a miss, or an empty value, falls through
                // so the real method runs.
                if(BeanUtils.isNotEmpty(value)) {
                    if(logger.isDebugEnabled()) logger.debug("load from cache {}", value);
                    return value;
                }
            }
        }

        // strategy 2, cache empty or null
        retVal = joinPoint.proceed();

        // strategy 3, add to cache
        if(isOpen && cacheVo.isCache()) {
            boolean isCacheNullObject = openPair.getSecond();
            String region = cacheVo.getRegion();
            String cacheKey = cacheVo.getCacheKey();
            // The result is stored even when the region came from a read that missed, using the
            // same region, hashed key and null-object flag as the read.
            J2CacheUtil.getChannel().set(region, cacheKey, retVal, isCacheNullObject);
            if(logger.isDebugEnabled()) logger.debug("set cache {}", retVal);
        }

        return retVal;
    }

    /**
     * Whether to cache, by the following three factors to determine:
     *      1、whether the short cache is globally enabled
     *      2、whether the short cache of the method's class is enabled
     *      3、whether J2Cache is caching
     * @return
     */
    private Pair<Boolean, Boolean> isOpen(JoinPoint joinPoint) {
        // Both flags stay false unless all three gates below pass, so a closed gate also
        // suppresses null-object caching.
        boolean isCacheOpenning = false;
        boolean isCacheNullObject = false;

        boolean isShortCachable = isShortCachable(joinPoint);
        if( this.cachable && isShortCachable && J2CacheUtil.isCaching()) {
            // ClassName:
            String className = getClassName(joinPoint);
            // Both per-class properties are read only after the short-cache gates pass, keyed by
            // the declaring class name.
            isCacheOpenning = isCacheOpenning(className);
            isCacheNullObject = isCacheNullObject(className);
        }

        return Pair.of(isCacheOpenning, isCacheNullObject);
    }

    /**
     * @param joinPoint
     * @return
     */
    private String getClassName(JoinPoint joinPoint) {
        // Uses the class that declares the intercepted method, so per-class properties follow that
        // declaring type.
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature(); //获取被拦截方法的相关信息
        Method method = methodSignature.getMethod(); //被拦截的方法
        return method.getDeclaringClass().getName();
    }

    /**
     * Shared across calls for the life of the class loader; once a bean is stored for a class name
     * it is reused and never refreshed.
     */
    private static Map<String, Object> beans = Maps.newConcurrentMap();
    /**
     * @param declaringClass
     * @return
     */
    private Object createOrGetBean(Class<?> declaringClass) {
        String className = declaringClass.getName();
        Object bean = beans.get(className);
        if(Objects.isNull(bean)) {
            bean = AppUtil.getBean(declaringClass);
            beans.put(className, bean);
        }
        return bean;
    }

    /**
     * 判断当前方法是否扩展短时缓存注解。
     * @param joinPoint
     * @return
     */
    private boolean isShortCachable(JoinPoint joinPoint) {
        // 1、connect@com.lc.ibps.base.framework.cache.Cachable
        Cachable annotation = getCachableAnnotation(joinPoint);
        // 2、Indicates whether the short cache is open
        //  cache.{className}.short.enabled
        String property = annotation.property();
        // A non-blank annotation property replaces the per-class key entirely; only a blank one
        // falls back to the class-derived name.
        if(StringUtil.isBlank(property)) {
        	// 获取类名
            String className = getClassName(joinPoint);
            // e.g. cache.com.lc.ibps.auth.persistence.manager.OrgManager.short.enabled
            property = StringUtil.build("cache",".",className,".short.enabled");
        }

        // cacheShortOpenningDefault is the fallback value passed in for this property.
        return AppUtil.getProperty(property, Boolean.class, this.cacheShortOpenningDefault);//default true
    }

    /**
     * @param joinPoint
     * @return
     */
    private Cachable getCachableAnnotation(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature(); //获取被拦截方法的相关信息
        Method method = methodSignature.getMethod(); //被拦截的方法
        return method.getAnnotation(Cachable.class); //用于获取被拦截方法的注解属性
    }

    /**
     * 当前类是否需要缓存空数据
     *
     * step：
     *     1、cache.{Class}.null-object
     * @param className
     */
    private boolean isCacheNullObject(String className) {
        // For class com.x.Foo this builds cache.com.x.Foo.null-object, with cacheNullableDefault
        // as the fallback.
        String propertyNullableKey = StringUtil.build("cache",".",className,".", "null-object");
        return AppUtil.getProperty(propertyNullableKey, Boolean.class, this.cacheNullableDefault);//default false
    }

    /**
     * 当前类是否开启了缓存
     *
     * step：
     *     1、cache.{Class}.enabled，若属性不存在则使用默认配置
     * @param className
     */
    private boolean isCacheOpenning(String className) {
        // For class com.x.Foo this builds cache.com.x.Foo.enabled, with cacheOpenningDefault as
        // the fallback.
        String propertyKey = StringUtil.build("cache",".",className,".", "enabled");
        return AppUtil.getProperty(propertyKey, Boolean.class, this.cacheOpenningDefault);//default true
    }

    /**
     * 构建缓存信息（区域、缓存键、缓存时间）
     * @param joinPoint
     * @return
     */
    private CacheVo createCacheVo(JoinPoint joinPoint) {
        // 1、connect@com.lc.ibps.base.framework.cache.Cachable
        Cachable annotation = getCachableAnnotation(joinPoint);

        // 2、refect invoke: slove by getClassName Method
        // 2-0 getClassName method
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature(); //获取被拦截方法的相关信息
        Method method = methodSignature.getMethod(); //被拦截的方法
        Class<?> declaringClass = method.getDeclaringClass();
        String className = declaringClass.getName();
        // 2-1 invoke reflect region method
        String regionMethod = annotation.regionMethod();
        //Method Object
        Method targetRegionMethod = ReflectionUtils.findMethod(declaringClass, regionMethod);
        // The region method is looked up with no parameters, searching superclasses as well; if
        // none matches, a BaseException naming the class and method is thrown.
        if(Objects.isNull(targetRegionMethod)) {
            throw new BaseException(
                    StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(),
                    String.format(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getText(), className, regionMethod),
                    className, regionMethod
            );
        }
        // The helper methods run on the Spring bean of the declaring class, not on the intercepted
        // target object.
        Object bean = createOrGetBean(declaringClass);
        // 2-3 invoke Method and Object
        Object regionObject = ReflectionUtils.invokeMethod(targetRegionMethod, bean);//使用反射执行 判断方法
        String region = null;
        boolean cache = false;
        // An empty region turns caching off for this call only, yet the key is still built below,
        // so missing key helpers throw even then.
        if(BeanUtils.isNotEmpty(regionObject)) {
            region = regionObject.toString();
            cache = true;
        }
        String cacheKey = createCacheKey(joinPoint);
        long timeToLiveInSeconds = annotation.timeToLiveInSeconds();
        // The built key is MD5-hashed before use, so the raw prefix and arguments never appear as
        // the stored key.
        return new CacheVo(cache, region, EncryptUtil.encryptMd5(cacheKey),timeToLiveInSeconds);
    }

    /**
     * Builds the raw key by calling the annotation's prefix method, appending each argument, and
     * passing the result through the annotation's key method.
     */
    private String createCacheKey(JoinPoint joinPoint) {
        // 2、refect invoke: slove by getClassName Method
        // 2-0 getClassName method
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature(); //获取被拦截方法的相关信息
        Method method = methodSignature.getMethod(); //被拦截的方法
        Class<?> declaringClass = method.getDeclaringClass();
        String className = declaringClass.getName();
        Object bean = createOrGetBean(declaringClass);
        Cachable annotation = getCachableAnnotation(joinPoint);

        // 2-1 invoke reflect bean
        String keyPrefixMethod = annotation.keyPrefixMethod();
        //Method Object
        Method targetKeyPrefixMethod = ReflectionUtils.findMethod(declaringClass, keyPrefixMethod);
        // The prefix method must take no parameters; otherwise the same illegal-method error as
        // for the region is thrown.
        if(BeanUtils.isEmpty(targetKeyPrefixMethod)) {
            throw new BaseException(
                    StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(),
                    String.format(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getText(), className, keyPrefixMethod),
                    className, keyPrefixMethod
            );
        }
        // 2-2 invoke Method and Object
        Object keyPrefixObject = ReflectionUtils.invokeMethod(targetKeyPrefixMethod, bean);//使用反射执行 键前缀方法

        // 3、judge is null
        if(BeanUtils.isEmpty(keyPrefixObject)) {
            // An empty prefix is rejected, so every key starts with a non-empty prefix.
            throw  new BaseException(StateEnum.ILLEGAL_KEY_REQUIRED.getCode(), StateEnum.ILLEGAL_KEY_REQUIRED.getText());
        }

        // 4、refect invoke: slove by X.. Method
        String keyMethod = annotation.keyMethod();
        //Method Object
        Method targetKeyMethod = ReflectionUtils.findMethod(declaringClass, keyMethod, Serializable.class);
        // The key method must be declared with exactly one parameter of type Serializable.
        if(BeanUtils.isEmpty(targetKeyMethod)) {
            throw new BaseException(
                    StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(),
                    String.format(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getText(), className, keyMethod),
                    className, keyMethod
            );
        }
        // 5、invoke Method and Object
        StringBuilder builder = new StringBuilder();
        // Example: prefix "org" with arguments 5 and null gives "org.5.$$"; null arguments become
        // "$$" so they still take up a position.
        builder.append(keyPrefixObject);
        Object[] args = joinPoint.getArgs();
        if(BeanUtils.isNotEmpty(args)) {
            for (Object arg : args) {
                if(arg == null)
                    arg = "$$";
                builder.append(".").append(arg.toString());
            }
        }

        // The built string is passed as the Serializable argument; a null result from the key
        // method becomes the literal "Unknow".
        Object keyObject = ReflectionUtils.invokeMethod(targetKeyMethod, bean, builder.toString());//使用反射执行 主键回调方法
        // 6、return keyString
        return Optional.ofNullable(keyObject).orElse("Unknow").toString();
    }

    /**
     * Per-call cache details: cache is false when the region method returned an empty value, and
     * cacheKey is already hashed.
     */
    protected static class CacheVo {
        private boolean cache;
        private String region;
        private String cacheKey;
        private long timeToLiveInSeconds;

        public CacheVo(boolean cache, String region, String cacheKey,long timeToLiveInSeconds) {
            this.cache = cache;
            this.region = region;
            this.cacheKey = cacheKey;
            this.timeToLiveInSeconds = timeToLiveInSeconds;
        }

        public boolean isCache() {
            return cache;
        }

        public String getRegion() {
            return region;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public long getTimeToLiveInSeconds() {
            return timeToLiveInSeconds;
        }
    }
}
