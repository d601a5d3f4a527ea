/*
 * Decides whether a repository caches, builds tenant-qualified cache keys, and stores or evicts
 * entries through the CacheChannel that each implementor supplies. Caching requires a non-blank
 * internal cache name, the global J2Cache switch and a per-class property keyed by the runtime
 * class name, with the default flags as fallback. Keys have the form tenant[.namespace][.type].pk.
 * Eviction removes the exact key, then keys that match a prefix, then the short cache space, and
 * finally records the key in the "ibps.deleting" region so that isDeleting can report it.
 * Implementors must supply getCache, getPoClass, the tenant context and the default flags.
 */
package com.lc.ibps.base.framework;

import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据服务基础操作接口。<br>
 * 缓存分为短期缓存和长期缓存。<br>
 * 要使用短期缓存，则需要：<br>
 * <ul>
 * <li>功能点1：需要配置<code>cache.short.enabled=true</code>，清理时还需要<code>cache.short.clearabled=true</code></li>
 * <li>功能点2：实例的短期缓存开启，没有配置的话，则使用<code>cache.short.default.enabled</code></li>
 * </ul>
 * <br>
 * 长期缓存由<code>cache.${实例类名}.enabled</code>控制，没有配置的话，则使用<code>cache.default.enabled</code>。<br>
 * 
 * @param <PK> 主键类型
 * @param <P> 实体类型
 */
public interface IBase<PK extends Serializable, P extends PO<PK>> {
	

	Logger LOGGER = LoggerFactory.getLogger(IBase.class);

	/**
	 * 采取组合模式，扩展缓存功能。<br>
	 * 
	 * @return {@link CacheChannel} 缓存顶层对象。
	 */
	CacheChannel getCache();
	
	/**
	 * 是否开启短期缓存能力。<br>
	 * 短期缓存：不能支持集群的缓存。<br>
	 * 对应配置<code>cache.short.enabled</code>，如果为false，表示不开启，那么任何实例的短期缓存都不会启动。<br>
	 * 
	 * @return 是否开启短期缓存的能力，true表示开启；false则相反(默认false）。
	 */
	boolean isShortCachable();
	
	/**
	 * 是否允许清理短期缓存。<br>
	 * 根据当前实例配置的短期缓存的Name，清除缓存。<br>
	 * 短期缓存：不能支持集群的缓存。<br>
	 * 对应配置<code>cache.short.clearabled</code>，如果为false，表示不能清理短期缓存。<br>
	 * 
	 * @return 是否清理短期缓存的能力，true表示开启；false则相反(默认false）。
	 */
	boolean isShortClearable();
	
	/**
     * 查看配置，显示该实例的短期缓存是否开启。<br>
     * 短期缓存：不能支持集群的缓存。<br>
     * 1.配置<code>cache.${包名}.${实例类名}.short.enabled</code>，如果为false，表示不开启缓存；如果为true，表示开启缓存。<br>
     * 2.未配置该属性，表示取<code>cache.short.default.enabled</code>的配置。<br>
     * 
     * @return boolean        是否开启短期缓存，true表示开启；false则相反。
     * @see IBase#isShortCacheOpenningDefault()
     */
	default boolean isShortCacheOpenningInner() {
		boolean isShortCacheOpenning = false;
		// Uses the runtime class's full name: for a class com.x.FooRepo the key is
		// cache.com.x.FooRepo.short.enabled, and an unset key falls back to
		// isShortCacheOpenningDefault().
		String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".short.enabled");
		isShortCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isShortCacheOpenningDefault());
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("<==Cache Object==> key {} is open {}.", propertyKey, isShortCacheOpenning);
		}
		return isShortCacheOpenning;
	}
	
	/**
	 * 是否短期缓存默认开启标识。<br>
	 * 有效值如下：<br>
	 * 1.true，默认启用；false，默认不启用。<br>
	 * 
	 * @return 默认开启短期缓存的标识，true表示开启；false则相反。
	 */
	boolean isShortCacheOpenningDefault();
    
	/**
     * 是否开启（各自Repository的）短期缓存的判断。<br>
     * 开启条件：<br>
     * 1.实例的缓存名不为空。<br>
     * 2.全局缓存开启。<br>
     * 3.配置<code>cache.short.enabled=true</code>，短期缓存开启。<br>
     * 4.实例的短期缓存开启，详见{@link IBase#isShortCacheOpenningInner()}。<br>
     * 
     * @return boolean        是否开启短期缓存，true表示开启；false则相反。
     * @see IBase#isShortCachable()
     * @see IBase#isShortCacheOpenningDefault()
     */
	default boolean isShortCacheOpenning() {
		// The default getInternalCacheName returns null, so an implementor that does not override
		// it never caches.
		if (StringUtil.isBlank(this.getInternalCacheName())) { // 实例名称为空，表示不使用缓存
			return false;
		}
		
		boolean isShortCacheOpenning = false;
		if (J2CacheUtil.isCaching()) {// 全局缓存开启，才判断单个缓存
		    isShortCacheOpenning = isShortCacheOpenningInner();
		}
		// Both switches must hold: with J2Cache on and the class flag true, a false
		// cache.short.enabled still yields false.
		return isShortCachable() && isShortCacheOpenning;
	}
	
	/**
     * 查看配置，显示该实例的缓存是否开启。<br>
     * 1.配置<code>cache.${包名}.${实例类名}.enabled</code>，如果为false，表示不开启缓存；如果为true，表示开启缓存。<br>
     * 2.未配置该属性，表示取<code>cache.default.enabled</code>的配置。<br>
     * 
     * @return boolean        是否开启缓存，true表示开启；false则相反。
     * @see IBase#isCacheOpenning()
     * @see IBase#isCacheOpenningDefault()
     */
    default boolean isCacheOpenningInner() {
      boolean isCacheOpenning = false;

      // Same key scheme as the short flag: cache.com.x.FooRepo.enabled for class com.x.FooRepo,
      // with isCacheOpenningDefault() when unset.
      String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".enabled");
      isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningDefault());
      if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("<==Cache Object==> key {} is open {}.", propertyKey, isCacheOpenning);
      }
      return isCacheOpenning;
    }
    
    /**
     * 是否默认开启（各自Repository的）缓存标识。<br>
     * 有效值如下：<br>
     * 1.true，默认启用；false，默认不启用。<br>
     * 
     * @return 默认开启缓存的标识，true表示开启；false则相反。
     */
    boolean isCacheOpenningDefault();
    
    /**
     * 是否开启（各自Repository的）缓存的判断。<br>
     * 开启条件：<br>
     * 1.实例的缓存名不为空。<br>
     * 2.全局缓存开启。<br>
     * 3.实例的缓存开启，详见{@link IBase#isCacheOpenningInner()}。<br>
     * 
     * @return boolean        是否开启缓存，true表示开启；false则相反。
     */
    default boolean isCacheOpenning() {
    	if (StringUtil.isBlank(this.getInternalCacheName())) { // 实例名称为空，表示不使用缓存
			return false;
		}
    	
        boolean isCacheOpenning = false;
        
    	// When global caching is off the per-class property is not read at all, so the result
    	// stays false.
    	if (J2CacheUtil.isCaching()) { // 全局缓存开启，才从实例配置开启
    		isCacheOpenning = isCacheOpenningInner();
    	}
        
        return isCacheOpenning;
    }
    
    /**
     * 查看配置，显示该实例是否允许缓存空查询对象。<br>
     * 1.配置<code>cache.${包名}.${实例类名}.null-object</code>来控制。<br>
     * 2.未配置该属性，表示取<code>cache.default.null-object</code>的配置。<br>
     * 
     * @return boolean 是否允许缓存空对象
     */
    default boolean isCacheNullObjectInner() {
        boolean isCacheNullObject = false;
        
        // The key is cache.<runtime class name>.null-object, falling back to
        // isCacheNullObjectDefault().
        String propertyKey = StringUtil.build("cache", ".", getClass().getName(), ".null-object");
        isCacheNullObject =  AppUtil.getProperty(propertyKey, Boolean.class, isCacheNullObjectDefault());
        
        if (LOGGER.isTraceEnabled()) {
          LOGGER.trace("<==Cache Object==> key {} is allowed null object {}.", propertyKey, isCacheNullObject);
        }
        
        return isCacheNullObject;
    }
    
    /**
     * 是否默认允许缓存空查询对象。<br>
     * @return boolean
     * @see #isCacheNullObjectInner()
     */
    boolean isCacheNullObjectDefault();
    
    /**
     * 是否允许缓存空查询对象。<br>
     * 全局缓存开启时，才从实例配置判断，否则为false。<br>
     * @return boolean
     * @see #isCacheNullObjectInner()
     */
    default boolean isCacheNullObject() {
        boolean isCacheNullObject = false;
        
        // Unlike isCacheOpenning, this does not look at the internal cache name; only the global
        // switch gates the per-class setting.
        if (J2CacheUtil.isCaching()) {
            isCacheNullObject = isCacheNullObjectInner();
        }
        
        return isCacheNullObject;
    }
    
    /**
     * 是否默认开启更新时加锁。</br>
     * @return
     */
    boolean isForUpdateOpenningDefault();
    
    /**
     * 是否开启更新时加锁。</br>
     * @return
     */
    default boolean isForUpdateOpenning() {
      // There is no per-class override here; the configured default is returned as is.
      return isForUpdateOpenningDefault();
    }
    
    /**
     * 获取对应Repostorty实例（子类）的缓存名。<br>
     * 默认为default
     * @return 实例的缓存名
     */
    default String getCacheName() {
    	// A blank internal name yields the region "default", but in that case isCacheOpenning is
    	// false, so the caching and evict methods in this interface never reach that region.
    	if (StringUtil.isNotBlank(getInternalCacheName())) {
			return getInternalCacheName();
		}
        return "default";
    }
    
    /**
     * 获取原缓存数据空间名称。<br>
     * 为null表示不开启缓存，优先级最高；而如果不为空，则再去比较{@link IBase#isShortCacheOpenning()}和{@link IBase#isCacheOpenning()}
     * @return 缓存名称
     */
    default String getInternalCacheName() {
    	return null;
    }
    
    /**
     * 短期缓存空间名
     * @return
     */
    default String getShortCacheName() {
    	return null;
    }
    
	/**
	 * 是否开了启多租户标识。
	 * @return
	 */
	boolean isTenantEnabled();
    
    /**
     * 获取对应Repostorty实例（子类）的elasticsearch数据库中的索引。<br>
     * @return
     */
    default String getElasticsearchIndex() {
    	// Starts from "ibps" unless an internal index is given, then appends "_" and the tenant id
    	// only when tenancy is enabled, the static TenantContext holds a non-default tenant and
    	// neither ignore flag is set: index "orders" with tenant 42 becomes "orders_42".
    	String index = "ibps";
    	if(StringUtil.isNotBlank(getInternalElasticsearchIndex())){
    		index = getInternalElasticsearchIndex();
    	}
    	
    	if(isTenantEnabled()) {
    		if(!(TenantContext.getCurrentTenantId().equals(TenantContext.DEFAULT_TENANT_ID))
    				&& !TenantContext.isIgnoreAll()
    				&& !TenantContext.isIgnoreOne()) {
    			//租户为非默认的时候才拼接
                index = StringUtil.build(index,"_",TenantContext.getCurrentTenantId());
    		}
    	}
    	
    	return index;
    }
    
    default String getInternalElasticsearchIndex() {
    	return null;
    }
    
    /**
     * 获取对应Repostorty实例（子类）的elasticsearch数据库中的索引库。<br>
     * @return
     */
    default String getElasticsearchType() {
        // The type is always the same string as the index, including any tenant suffix.
        return getElasticsearchIndex();
    }
    
    /**
     * 获取对应实体类。<br>
     * 
     * @return
     */
    Class<P> getPoClass();
    
    /**
     * 从缓存中清理指定主键的数据，<br>
     * 并按key前缀清理缓存以及短期缓存。<br>
     * 
     * @param pk	主键
     */
    default void evict(PK pk) {
    	// With isDefault false and specId null, getCurrentTenantId resolves the tenant from the
    	// configuration and the context.
    	this.evict(pk, false, null);
    }
    
    /**
     * 从缓存中清理指定主键的数据，<br>
     * 并按key前缀清理缓存以及短期缓存，同时标记该key正在删除。<br>
     * 参数（isDefault、specId）用于定位租户。详细说明请参考{@code getCurrentTenantId(boolean isDefault, String specId)}<br>
     * 
     * @param pk	主键
     * @param isDefault	是否使用默认租户
     * @param specId	特定租户id，方便指定租户清理数据，该参数不为空时，会忽略所有其他参数，
     * @see getCurrentTenantId(boolean isDefault, String specId)
     */
	@SuppressWarnings("unchecked")
	default void evict(PK pk, boolean isDefault, String specId) {

    	if(isCacheOpenning()){
	    	if(LOGGER.isDebugEnabled()){
				LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", pk);
			}
	    	
	        // getPKString does not return a blank key for a null or blank pk; it returns a random
	        // "empty.key" key, so the evict below targets a key that matches no real entry.
	        String cacheKey = getPKString(pk, isDefault, specId);
	        if(StringUtil.isNotBlank(cacheKey)){
	        	getCache().evict(getCacheName(), cacheKey);
	        }
	        
	        // Prefix eviction resolves its tenant with isDefault false and specId null, not with
	        // the isDefault and specId passed to this method.
	        evictByKeyPrefix();
	        
	        // Runs after the evictions and stores the pk under cacheKey + ".deleting", which
	        // isDeleting later checks.
	        getCache().set("ibps.deleting", getDeletingCacheKey(cacheKey), pk);
    	}
    }
	
	/**
	 * 获取短期缓存的key前缀。<br>
	 * 缺省：实体类名<br>
	 * 
	 * @return	实体类名
	 */
	default Serializable createCacheShortPrefix(){ 
		// The short prefix defaults to the entity's simple class name, for example "User" for an
		// entity class named User.
		return getPoClass().getSimpleName();
	}

	/**
	 * 获取缓存的key前缀。<br>
	 * 缺省：空<br>
	 * 
	 * @return	
	 */
	default Serializable createCachePrefix(){ 
		// A null prefix makes evictByKeyPrefix(PK) do nothing, so by default only the short cache
		// is cleared by evictByKeyPrefix().
		return null; 
	}

	/**
	 * 按key前缀清除缓存，并清理短期缓存。<br>
	 * 
	 */
	@SuppressWarnings("unchecked")
	default void evictByKeyPrefix() {
		// The prefix is cast to PK so that getPKString can prefix it with the tenant, namespace
		// and type like any key.
		evictByKeyPrefix((PK)createCachePrefix());
		evictShortByKeyPrefix();
    }
	
	/**
     * 清理所有的短期缓存数据。<br>
     * @see getShortCacheName
     */
	default void evictShortByKeyPrefix() {
		// All four switches must be on; when they are, the whole short cache region named by
		// getShortCacheName is cleared, not just the matching keys.
		if(isShortClearable() 
				&& isShortCachable()
				&& isShortCacheOpenning()
				&& isCacheOpenning()){
			if(StringUtil.isNotBlank(getShortCacheName())){
				getCache().clear(getShortCacheName());
			}
		}
	}
	
	/**
	 * 批量清理数据。
	 * 
	 * @param pks
	 */
	default void evict(PK... pks){
		// A null array is ignored, and an empty one evicts nothing.
		if(Objects.isNull(pks)){
			return;
		}
		evict(Arrays.asList(pks));
	}
	
	/**
	 * 批量清理数据。
	 * 
	 * @param pks
	 */
	default void evict(List<PK> pks){
		if(Objects.isNull(pks)){
			return;
		}
		// Each pk triggers its own prefix eviction and short cache clear, so this work repeats
		// once per key.
		for(PK pk : pks) {
			evict(pk);
		}
	}
	
	/**
	 * 按key前缀模糊清除缓存数据。<br>
	 * 
	 * @param keyPrefix	缓存的key前缀
	 */
	@SuppressWarnings("unchecked")
	default void evictByKeyPrefix(PK keyPrefix) {
		// A null prefix is ignored, which is what happens with the default createCachePrefix.
		if(Objects.nonNull(keyPrefix)){
			evictByKeyPrefix(keyPrefix, false, null);
		}
    }

	/**
	 * 按key前缀模糊清除缓存数据。<br>
	 * 参数（isDefault、specId）用于定位租户。详细说明请参考{@code getCurrentTenantId(boolean isDefault, String specId)}<br>
	 * 
	 * @param keyPrefix	缓存的key前缀
	 * @param isDefault	是否使用默认租户
	 * @param specId	特定租户id，方便指定租户清理数据，该参数不为空时，会忽略所有其他参数，
	 * @see getCurrentTenantId(boolean isDefault, String specId)
	 */
	@SuppressWarnings("unchecked")
	default void evictByKeyPrefix(PK keyPrefix, boolean isDefault, String specId) {
    	if(isCacheOpenning()){
	    	if(LOGGER.isDebugEnabled()){
				LOGGER.debug("<==Caching==> Evicting <{}> data from cache...", keyPrefix);
			}
	    	
	    	// 清除缓存空间中所有以该前缀开头的key
	        String cacheKey = getPKString(keyPrefix, isDefault, specId);
	        if(StringUtil.isNotBlank(cacheKey)){
	        	// Scans every key in the region, so the cost grows with the region's size. For
	        	// tenant t1, prefix "User" becomes "t1.User" and removes "t1.User.abc" and
	        	// "t1.User2" alike.
	        	Collection<String> keys = getCache().keys(getCacheName());
	        	if (BeanUtils.isNotEmpty(keys)) {
	        		for (String key: keys) {
	        			if (key.startsWith(cacheKey)) {
	            			getCache().evict(getCacheName(), key);
	            		}
	        		}
	        	}
	        }
    	}
    }

	/**
	 * 缓存相应的实体。
	 * 
	 * @param pk
	 * @param data
	 */
	default void caching(PK pk, P data){
    	if(isCacheOpenning()){
	    	if(LOGGER.isDebugEnabled()){
				LOGGER.debug("<==Caching==> Setting <{}> data to cache...", pk);
			}
	        String cacheKey = getPKString(pk);
	        if(StringUtil.isNotBlank(cacheKey)){
	        	// The last argument decides whether a null data value is still stored, using the
	        	// null-object setting.
	        	getCache().set(getCacheName(), cacheKey, data, isCacheNullObject());
	        }
    	}
	}
	
	/**
	 * 获取key的NameSpace
	 * 用于区别一些特殊的缓存key，如方法里面按时间戳、用户等区分缓存。
	 * @return
	 */
	default String getNameSpace() {
		// A blank namespace means the key has no namespace segment.
		return "";
	}
	
	/**
	 * 获取缓存类型。<br>
	 * 中间层缓存类型，拼接在缓存key中以区分各自的缓存。<br>
	 * 
	 * @return	空串“”（缺省） 
	 */
	default String getInternalType() {
		return "";
	}
	
	/**
	 * 根据主键获取唯一key的字符串。
	 * 
	 * @param pk
	 * @return
	 */
	default String getPKString(PK pk) {
		return this.getPKString(pk, false, null);
	}

	/**
	 * 将原缓存key加上.deleting
	 * @param cacheKey
	 * @return
	 */
	default String getDeletingCacheKey(String cacheKey) {
		// For example, "t1.abc" becomes "t1.abc.deleting".
		return StringUtil.build(cacheKey,".deleting");
	}

	/**
	 * 判断对应的缓存key是否在删除状态
	 * @param cacheKey
	 * @return
	 */
	default Boolean isDeleting(String cacheKey) {
		if (!isCacheOpenning()) {
			return false;
		}
		// Any non-zero level at which the marker is found counts as deleting; 0 means it was not
		// found.
		int level = getCache().check("ibps.deleting", getDeletingCacheKey(cacheKey));
		if (level == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 根据主键获取唯一key的字符串。<br>
	 * 租户部分的取值规则如下：<br>
	 * <br>
	 * 1. 当specId不为空时，取指定租户。<br>
	 * 2. 当isDefault为true时，不管是否开启多租户，取的都是默认租户（-999）。<br>
	 * 3. 都没有的情况下，根据是否开启多租户而定。开启时，取当前租户，否则取默认租户（-999）。<br>
	 * 
	 * @param pk
	 * @param isDefault
	 * @param specId
	 * @return
	 */
	default String getPKString(PK pk, boolean isDefault, String specId) {
		if(null == pk){
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("PK is null, cannot to evict cache.");
			}
			// A null pk gets a fresh random key such as "t1.empty.key.<random int>", so it can
			// never hit a real entry.
			return StringUtil.build(getCurrentTenantId(isDefault, specId), ".empty.key.", RandomUtil.randomInt());
		}
		
		// Blank strings get the same random fallback; other strings are laid out exactly like the
		// non-String branch below.
		if(pk instanceof String){
			String pkStr = (String)pk;
			if(StringUtil.isBlank(pkStr)){
				return StringUtil.build(getCurrentTenantId(isDefault, specId), ".empty.key.", RandomUtil.randomInt());
			}
			
			StringBuilder pkBuilder = new StringBuilder();
			pkBuilder.append(getCurrentTenantId(isDefault, specId));

			if(StringUtil.isNotBlank(this.getNameSpace())){
				pkBuilder.append(".").append(this.getNameSpace());
			}

			if (StringUtil.isNotBlank(this.getInternalType())) {
				pkBuilder.append(".").append(this.getInternalType());
			}
			// For example, tenant t1, namespace "ns", a blank type and pk "abc" give "t1.ns.abc".
			pkBuilder.append(".").append(pkStr);
			return pkBuilder.toString();
		}
		
		StringBuilder pkBuilder = new StringBuilder();
		pkBuilder.append(getCurrentTenantId(isDefault, specId));
		
		if(StringUtil.isNotBlank(this.getNameSpace())){
			pkBuilder.append(".").append(this.getNameSpace());
		}
		
		if (StringUtil.isNotBlank(this.getInternalType())) {
			pkBuilder.append(".").append(this.getInternalType());
		}
		// A non-String pk is rendered with toString, so a Long 42 with no namespace or type gives
		// "t1.42".
		pkBuilder.append(".").append(pk.toString());
		return pkBuilder.toString();
	}
	
	/**
	 * 获取当前的tenantId。<br>
	 * 获取租户的规则如下：<br>
	 * 
	 * 1. 当specId不为空时，取指定租户。<br>
	 * 2. 当isDefault为true时，不管是否开启多租户，取的都是默认租户（-999）。<br>
	 * 3. 都没有的情况下，根据是否开启多租户而定。开启时，取当前租户（为空时取默认租户），否则取默认租户（-999）。<br>
	 * 
	 * 默认租户id（-999）
	 *
	 * @param isDefault	是否使用默认租户
	 * @param specId	特定租户id，方便指定租户清理以及取数据，该参数不为空时，会忽略所有其他参数，
	 * @return
	 */
	default String getCurrentTenantId(boolean isDefault, String specId) {
		// Precedence: a non-blank specId wins, then isDefault, then the tenancy switch, then the
		// current tenant from the context.
		if (StringUtil.isNotBlank(specId)){
			return specId;
		}
		
		if(isDefault) {
			return TenantContext.DEFAULT_TENANT_ID;
		}
		
		if(!isTenantEnabled()){
			//这里强制使用默认的
			return TenantContext.DEFAULT_TENANT_ID;
		}
		
		// getTenantContext() must be non-null here; a blank current tenant id falls back to the
		// default tenant id.
		String currentTenantId = getTenantContext().getCurrentTenantId();
		return StringUtil.isBlank(currentTenantId)?TenantContext.DEFAULT_TENANT_ID:currentTenantId;
	}
	
	/**
	 * 获取租户上下文。
	 * 
	 * @return	{@link ITenantContext}
	 */
	ITenantContext getTenantContext();
}
