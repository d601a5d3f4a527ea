/*
 * Defines the repository contract for a persistence object P keyed by PK, built on a query DAO, a
 * J2Cache-backed cache and switches for Elasticsearch. Each per-class switch is read from an
 * application property keyed by the implementing class name. When the property is absent, an
 * abstract default is used, and the property is only read when the global cache or Elasticsearch
 * facility is on. The main default logic, transferPoList, turns objects carrying ids into full
 * objects. It batch-reads the cache, queries the remaining ids in one call, caches what it loaded,
 * then runs internal loading and drops unresolved entries. Per-call flags such as skip-cache and
 * for-update steer that path.
 */
package com.lc.ibps.base.framework.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface IRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> extends IBase<PK, P> {
	
	
	/**
	 * Interface fields are implicitly static final, so every implementation logs through this one
	 * IRepository logger.
	 */
	static final Logger logger = LoggerFactory.getLogger(IRepository.class);
	/**
	 * Returns a new empty map on each call, so no field-to-attribute mappings exist unless an
	 * implementation overrides this.
	 */
	default Map<String, String> createFieldAttributeSetting(){
		return new HashMap<String, String>();
	}
	
    public String getIdAttribute();

    public String getIdField();
	
	/**
	 * Builds the key "cache.<runtime class name>.list.enabled", for example
	 * cache.a.b.UserRepo.list.enabled, and reads it as a Boolean. If the key is absent it falls
	 * back to isCacheOpenningListDefault(). Called directly, it ignores the global cache switch.
	 */
	default boolean isCacheListOpenningInner(){
		boolean isCacheOpenning = false;
		String propertyKey = StringUtil.build("cache", ".", this.getClass().getName(), ".list.enabled");
		isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningListDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Cache List==> key {} is open {}.", propertyKey, isCacheOpenning);
		}
		return isCacheOpenning;
	}
	public boolean isCacheOpenningListDefault();
	
	/**
	 * List caching needs a non-blank internal cache name and J2Cache caching turned on; only then
	 * is the per-class property read, so setting that property to true has no effect while either
	 * condition fails.
	 */
	default boolean isCacheListOpenning(){
		if(StringUtil.isBlank(getInternalCacheName()))return false;
		boolean isCacheOpenning = false;
		if(J2CacheUtil.isCaching()){
			isCacheOpenning = isCacheListOpenningInner();
		}
		return isCacheOpenning;
	}
	
	/**
	 * Same scheme as the list cache but with the prefix "elasticsearch", falling back to
	 * isElasticsearchOpenningListDefault().
	 */
	default boolean isElasticsearchOpenningInner(){
		boolean isElasticsearchOpenning = false;
		String propertyKey = StringUtil.build("elasticsearch", ".", this.getClass().getName(), ".list.enabled");
		isElasticsearchOpenning =  AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningListDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
		}
		return isElasticsearchOpenning;
	}
	
	public boolean isElasticsearchOpenningListDefault();
	
	/**
	 * Returns false early only when both index and type are blank; either one being set is enough
	 * to go on to the global switch and then the per-class property.
	 */
	default boolean isElasticsearchOpenning(){
		if(StringUtil.isBlank(getInternalElasticsearchIndex())&&StringUtil.isBlank(getElasticsearchType()))return false;
		boolean isElasticsearchOpenning = false;
		if(ElasticsearchPropertyUtil.isElasticsearchEnabled()){
			isElasticsearchOpenning =  isElasticsearchOpenningInner();
		}
		return isElasticsearchOpenning;
	}
	
	/**
	 * The key includes the method name, so method "query" reads elasticsearch.<class
	 * name>.query.enabled, and the fallback is isElasticsearchOpenningDefault() rather than the
	 * list default.
	 */
	default boolean isElasticsearchOpenningInner(String method){
		boolean isElasticsearchOpenning = false;
		String propertyKey = StringUtil.build("elasticsearch", ".", this.getClass().getName(), ".", method, ".enabled");
		isElasticsearchOpenning =  AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningDefault());
		if (logger.isDebugEnabled()) {
			logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
		}
		return isElasticsearchOpenning;
	}
	
	public boolean isElasticsearchOpenningDefault();
	
	/**
	 * Same two gates as the no-argument version, but ends in the method-specific property.
	 */
	default boolean isElasticsearchOpenning(String method){
		if(StringUtil.isBlank(getInternalElasticsearchIndex())&&StringUtil.isBlank(getElasticsearchType()))return false;
		boolean isElasticsearchOpenning = false;
		if(ElasticsearchPropertyUtil.isElasticsearchEnabled()){
			isElasticsearchOpenning = isElasticsearchOpenningInner(method);
		}
		return isElasticsearchOpenning;
	}

	//是否跳过内部对象获取
	default Boolean isSkipInternal(){
		return Boolean.FALSE;
	}
	public void setSkipInternal();
	public void removeSkipInternal();

	default Boolean isNonNeedKeyword(){
		return Boolean.TRUE;
	}
	public void setNonNeedKeyword();
	public void removeNonNeedKeyword();
	// 设置跳过缓存
	default Boolean isSkipCache(){
		return Boolean.FALSE;
	}
	public void setSkipCache();
	public void removeSkipCache();
	// 编辑
	default Boolean isForUpdate(){
		return Boolean.FALSE;
	}
	public void setForUpdate();
	public void removeForUpdate();
	default Boolean isBuildInternal(){
		return Boolean.FALSE;
	}
	public void setBuildInternal();
	public void removeBuildInternal();
	
	
	/**
	 * transferPoList loads cache misses through this DAO when no batch key is given.
	 */
	public IQueryDao<PK, P> queryDao() ;
	
	public P getCache(PK id,boolean skipInternal);

	
	/**
	 * 获取po
	 */
	default P transferPo(P p){
		if(BeanUtils.isEmpty(p)) return null;
		return get(p.getId());
	}
	/**
	 * Passes a null batch key, which becomes "", so cache keys come from the id alone and misses
	 * are loaded through queryDao().findByIds.
	 */
	default List<P> transferPoList(List<P> list){
		return transferPoList(null, list);
	}
	// 按主键优先从缓存读取，缓存中不存在的再从数据库查询
	default List<P> transferPoList(String batchCacheKey,List<P> list){
		
		// Empty or null input returns an immutable empty list rather than the caller's list.
		if(BeanUtils.isEmpty(list)){ return Collections.emptyList();}
		if(StringUtil.isBlank(batchCacheKey))batchCacheKey = "";
		Collection<String> keys = Lists.newArrayList();
		Set<String> pkIndexSet = Sets.newLinkedHashSet();
		// Keys that isDeleting flags are left out of the batch cache request, so those ids are not
		// served from cache.
		for (int i = 0, sz = list.size(); i < sz; i++) {
			String key = getPKString((PK)StringUtil.build(list.get(i).getId(),batchCacheKey));
			if(isDeleting(key)){
				pkIndexSet.add(key);
			}else{
				keys.add(key);
			}
		}
		
		Map<String, CacheObject> cacheObjectMap = null;
		// The cache is read once for all keys; if skip-cache is set or caching is off, the map
		// stays null and every id counts as a miss.
		if(!isSkipCache() && isCacheOpenning()){
			cacheObjectMap = this.getCache().get(this.getCacheName(),keys);
		}
		
		// A PageList is filled in place, so the returned object is the same PageList; any other
		// list is copied into a new result list.
		if(list instanceof PageList){
			Map<PK,Integer> pkIndexMap = new LinkedHashMap<PK,Integer>();
			for (int i = 0, sz = list.size(); i < sz; i++) {
				P p = null;
				if(cacheObjectMap != null) {
					CacheObject cacheObject = cacheObjectMap.get(getPKString((PK)StringUtil.build(list.get(i).getId(),batchCacheKey)));
					if(cacheObject != null){
						p = (P) cacheObject.getValue();
						if(p != null){
							// A cached value of another class ends the whole call with null rather
							// than a partial list, so callers must handle a null return.
							if(!p.getClass().equals(getPoClass())){
								if(LOGGER.isWarnEnabled()){
	    							LOGGER.warn("dist object[{}] is not match with the request object[{}]", p.getClass().getName(),this.getPoClass().getName());
	    						}
								return null;
							}
							// With for-update support on, a cached hit goes through
							// BeanCopier.copy only when the current call is flagged for update;
							// with it off, every cached hit goes through the copy.
							if(isForUpdateOpenning()){
								 if(isForUpdate()){
									 p = BeanCopier.copy(p);
								 }
							}else{
								p = BeanCopier.copy(p);
							}
						}
					}
				}
				// A miss records id → position and leaves null in that slot; for ids A,B,C with
				// only B cached, the slots become [null,B,null] and the map is {A:0,C:2}.
				if(p==null){
					pkIndexMap.put(list.get(i).getId(), i);
				}
				//重新注册到列表中
				list.set(i, p);
			}
			if(BeanUtils.isNotEmpty(pkIndexMap)){
				//查找缓存中不存在的数据
				List<PK> idsTemp = new ArrayList<PK>(pkIndexMap.keySet());
				
				List<P> ps = null;
				// With a batch key, misses are loaded through findBatchBySqlKey instead of the
				// DAO, matching the key suffix used for the cache entries.
				if(StringUtil.isBlank(batchCacheKey)){
					ps = queryDao().findByIds(idsTemp);
				}else{
					ps = findBatchBySqlKey(batchCacheKey, idsTemp);
				}
				

				// Each loaded row goes back to the slot recorded for its id; in the example, if
				// only C is returned, the slots become [null,B,C]. Each row is cached under id
				// plus batch key unless TransactionHelper reports that key as transaction data.
				if(BeanUtils.isNotEmpty(ps)){
					for (int idx=0; idx<ps.size();idx++) {
						//重新注册到列表中
						list.set(pkIndexMap.get(ps.get(idx).getId()),ps.get(idx));
						if(!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString((PK)StringUtil.build(ps.get(idx).getId(),batchCacheKey)))){
							caching((PK)StringUtil.build(ps.get(idx).getId(),batchCacheKey), ps.get(idx));
						}
    				}
				}
			}
			// Internal loading runs before nulls are removed, so getInternal overrides can receive
			// null elements. removeAll then drops ids that neither cache nor query resolved,
			// giving [B,C] in the example, so the result can be shorter than the input.
			loadInternalList(list);
			list.removeAll(Collections.singleton(null));
			return list;
		}else{
			// Same lookup as the PageList branch, but hits and loaded rows go into a new list and
			// the input list is left as it was.
			List<P> result = new ArrayList<P>();
			Map<PK,Integer> pkIndexMap = new LinkedHashMap<PK,Integer>();
			for (int i = 0; i < list.size(); i++) {
				
				P p = list.get(i);
				P po = null;
				if(cacheObjectMap != null) {
					CacheObject cacheObject = cacheObjectMap.get(getPKString((PK)StringUtil.build(p.getId(),batchCacheKey)));
					if(cacheObject != null){
						po = (P) cacheObject.getValue();
						if(po != null){
							if(!po.getClass().equals(getPoClass())){
								if(LOGGER.isWarnEnabled()){
	    							LOGGER.warn("dist object[{}] is not match with the request object[{}]", po.getClass().getName(),this.getPoClass().getName());
	    						}
								return null;
							}
							if(isForUpdateOpenning()){
								 if(isForUpdate()){
									 po = BeanCopier.copy(po);
								 }
							}else{
								po = BeanCopier.copy(po);
							}
						}
					}
				}
				if(po==null) pkIndexMap.put(p.getId(), i);
				result.add(po);
			}
			if(BeanUtils.isNotEmpty(pkIndexMap)){
				//查找缓存中不存在的数据
				List<PK> idsTemp = new ArrayList<PK>(pkIndexMap.keySet());
				
				List<P> ps = null;
				if(StringUtil.isBlank(batchCacheKey)){
					ps = queryDao().findByIds(idsTemp);
				}else{
					ps = findBatchBySqlKey(batchCacheKey, idsTemp);
				}
				
				
				if(BeanUtils.isNotEmpty(ps)){
					for (int idx=0; idx<ps.size();idx++) {
						// In this branch each loaded row passes through the for-update copy rules
						// before caching, and the result slot receives the row as the query
						// returned it.
						P po = ps.get(idx);
						if(po!=null){
							if(isForUpdateOpenning()){
								 if(isForUpdate()){
									 po = BeanCopier.copy(po);
								 }
							}else{
								po = BeanCopier.copy(po);
							}
						}
						result.set(pkIndexMap.get(ps.get(idx).getId()),ps.get(idx));
						if(!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString((PK)StringUtil.build(ps.get(idx).getId(),batchCacheKey)))){
							caching((PK)StringUtil.build(ps.get(idx).getId(),batchCacheKey), po);
						}
    				}
				}
				
			}
			loadInternalList(result);
			result.removeAll(Collections.singleton(null));
			return result;
		}

	}
	/**
	 * Loads objects for the given ids under a batch key; transferPoList calls this for cache
	 * misses whenever the key is not blank.
	 */
	List<P> findBatchBySqlKey(String batchCacheKey, List<PK> ids);

	/**
	 * Empty or null input returns at once. Otherwise getInternal runs once per element unless
	 * skip-internal is set, and then the whole list always goes to buildInternal.
	 */
	default void loadInternalList(List<P> list){
		if(BeanUtils.isEmpty(list)){ return ; }
		if(!isSkipInternal()){
			for (P p : list) {
				getInternal(p);
			}
		}
		buildInternal(list);
	}
	
	/**
	 * 批量构建内部对象
	 * @param list
	 */
	default void buildInternal(List<P> list){
		if(!isBuildInternal()) return ;
	}
	
	/**
	 * Po表中 第三方调用时关联查询获取不到的数据列（列必须存在，默认值为null），在此方式中获取
	 * @param p
	 */
	default void getInternal(P p){
		
	}

	/**
	 * 取查询表中总行数
	 * 
	 * @return Integer
	 */
	public Integer countAll();
	
	/**
	 * 将PK集合转换成IBObject集合
	 * 
	 * @param pks
	 *            PK集合
	 * @return List
	 */
	public List<P> findByIds(List<PK> pks);
	
	public P get(final PK primary);

	/**
	 * 查询所有
	 * 
	 * 
	 * @return List<IBObject> 列表数据
	 */
	public List<P> findAll();
	
	/**
     * 查询分页
     * 
     * @param page
     * @return List<IBObject>
     */
    public List<P> findPaged(Page page) ;

    public List<P> queryAll();

    /**
     * 根据查询条件,查询是否存在数据
     * 
     * @param queryParam
     *            查询参数
     * 
     * @return List 列表数据
     */
    public List<P> countExists(QueryFilter queryParam);

    /**
     * 根据查询条件,分页查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> query(QueryFilter queryParam);

    /**
     * 创建多表查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> queryByKey(String key, String sqlName, QueryFilter queryParam);
    
    /**
     * 创建多表查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> queryByKey(String key, String sqlName, QueryFilter queryParam, boolean isAuth);

    /**
     * 根据查询条件,查询所有
     * 
     * @param parameter
     *            查询参数
     * 
     * @return List<IBObject> 业务对象及子对象
     */
    public List<P> findByKey(String key, String where, Object parameter);

    /**
     * 创建多表分页查询
     * 
     * @param page
     *            分页信息
     * @return List 列表数据
     */
    public List<P> findPaged(String key, Page page);

    /**
     * 根据查询条件,分页查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> query(String key, QueryFilter queryParam);

    /**
     * 创建多表分页查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> queryByKey(String key, String sqlName, String sql, QueryFilter queryParam);
    
    /**
     * 创建多表分页查询
     * 
     * @param queryParam
     *            查询参数,包括Page信息
     * @return List 列表数据
     */
    public List<P> queryByKey(String key, String sqlName, String sql, QueryFilter queryParam, boolean isAuth);

    /**
     * 根据查询条件,查询所有
     * 
     * @param parameter
     *            查询参数
     * 
     * @return List<IBObject> 业务对象及子对象
     */
    public List<P> findByKey(String key, String where, String sql, Object parameter);

    public List<P> find();
}
