/*
 * Supplies the configuration flags and tenant context that the default methods of IBase consult,
 * so that concrete repositories only have to provide the cache channel, the entity class and the
 * cache names. Spring fills each flag from a property, falling back to the default written in the
 * annotation when the property is absent, and injects the tenant context through a setter. The
 * getters only return these stored values, so every per-class decision is made in IBase.
 */
package com.lc.ibps.base.framework;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 基础抽象类。<br>
 * 包含以下功能： <br>
 * <ul>
 * <li>功能点1：短期缓存属性</li>
 * <li>功能点2：短期缓存的清理属性</li>
 * <li>功能点3：短期缓存开启默认属性</li>
 * <li>功能点4：默认缓存开启</li>
 * <li>功能点5：更新高并发控制（锁）</li>
 * <li>功能点6：多租户开启</li>
 * <li>功能点7：多租户上下文</li>
 * </ul>
 * 
 * @param <PK> 主键类型
 * @param <P> 实体类型
 */
@SuppressWarnings({"unused"})
public abstract class AbstractBase<PK extends Serializable, P extends PO<PK>> implements IBase<PK, P> {
	/**
	 * 配置此属性来控制框架的短期缓存开启。<br>
	 * 短期缓存：不能支持集群的缓存。<br>
	 * 关闭时，任何短期缓存的开启都将不起作用。<br>
	 * 默认：false。
	 */
	@Value("${cache.short.enabled:false}")
	private boolean shortCachable;
	/**
	 * 配置此属性来控制框架的短期缓存的清理。<br>
	 * 短期缓存：不能支持集群的缓存。<br>
	 * 关闭时，短期缓存不会被清理。<br>
	 * 默认：false。
	 */
	@Value("${cache.short.clearabled:false}")
    private boolean shortClearable;
	/**
	 * 配置此属性来控制框架的短期缓存开启。<br>
	 * 短期缓存：不能支持集群的缓存。<br>
	 * 默认：true 表示开启短期的缓存；false，则相反。
	 */
    @Value("${cache.short.default.enabled:true}")
    private boolean cacheShortOpenningDefault;
    /**
     * 配置此属性来控制框架的缓存开启。<br>
     * 默认值：true，表示默认开启缓存。<br>
     * 其中如果要控制指定的类的缓存开启状态，则要配置<code>cache.${派生类.getName()}.enabled</code>来控制。<br>
     * 详细信息参考：{@link IBase#isCacheOpenning()}。
     */
	@Value("${cache.default.enabled:true}")
	private boolean cacheOpenningDefault;
	/**
	 * 是否允许对空查询对象进行缓存。<br>
	 * 默认：false，表示不允许对空查询对象进行缓存；true，则反之。<br>
	 * 对于实例特殊使用开启，请参考：{@link IBase#isCacheNullObjectInner()}。
	 */
	@Value("${cache.default.null-object:false}")
	private boolean cacheNullObjectDefault;
	/**
	 * 是否(允许）更新时全局锁。<br>
	 * 默认：false，表示默认不开启全局锁；true，则开启全局锁。<br>
	 */
	@Value("${cache.for-update:false}")
	private boolean forUpdateOpenningDefault;
	/**
	 * 多租户开启标示。<br>
	 * 默认为false，表示不开启多租户<br>
	 */
	@Value("${db.tenant.enabled:false}")
	private boolean tenantEnabled;
	
	/**
	 * 租户上下文处理接口。<br>
	 * 用于获取当前的租户。
	 */
	private ITenantContext tenantContext;
	
	// Setter injection: until Spring calls this, getTenantContext returns null, and
	// IBase.getCurrentTenantId dereferences it whenever tenancy is enabled and neither isDefault
	// nor specId decides the tenant.
	@Autowired
	public void setTenantContext(ITenantContext tenantContext) {
		this.tenantContext = tenantContext;
	}
	
	@Override
    public boolean isShortCachable() {
		// Master switch for short caching: IBase.isShortCacheOpenning ANDs this with the per-class
		// setting, so a false here disables short caching for every instance.
		return this.shortCachable;
	}
	
	@Override
	public boolean isShortClearable() {
		return this.shortClearable;
	}
	
	@Override
	public boolean isShortCacheOpenningDefault() {
		return this.cacheShortOpenningDefault;
	}

    @Override
    public boolean isCacheOpenningDefault() {
      // Fallback read by isCacheOpenningInner only when the property cache.<runtime class
      // name>.enabled is not set.
      return this.cacheOpenningDefault;
    }
    
    @Override
    public boolean isCacheNullObjectDefault() {
        return this.cacheNullObjectDefault;
    }
    
    @Override
    public boolean isForUpdateOpenningDefault() {
    	return this.forUpdateOpenningDefault;
    }
	
    @Override
	public boolean isTenantEnabled() {
		return this.tenantEnabled;
	}
    
    @Override
    public ITenantContext getTenantContext() {
        return this.tenantContext;
    }
}
