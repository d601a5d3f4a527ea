package com.lc.ibps.base.framework.bloom;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBloomFilter;
import org.redisson.api.RedissonClient;

/**
 * 布隆过滤器工厂类
 *
 */
public class RedissonBloomFilterManager {

	/**
	 * Every filter name is stored in Redis under this prefix, e.g. name "user" becomes
	 * "bloom.user".
	 */
	private static String KEY_PREFIX ="bloom.";

	/**
	 * Static, so the handle map is shared by all manager instances regardless of which
	 * RedissonClient they were built with; the first client to create a name keeps it.
	 */
	private static  Map<String, RBloomFilter<?>> cache =Maps.newConcurrentMap();

	/**
	 * 缓存工具。
	 */
	private RedissonClient redissonClient;

	public RedissonBloomFilterManager(RedissonClient redissonClient) {
		this.redissonClient = redissonClient;
	}

	/**
	 * 创建并初始化
	 *
	 * @param name                bloom 名称
	 * @param expectedInsertions  预期插入值数量
	 * @param falseProbability    错误率
	 * @param <D> 数据类型
	 */
	public <D> void createInit(String name,long expectedInsertions, double falseProbability) {
		RBloomFilter<D> bloomFilter = get(name);
		tryInit(bloomFilter, expectedInsertions, falseProbability);
	}

	/**
	 * 创建并初始化
	 *
	 * @param name                bloom 名称
	 * @param expectedInsertions  预期插入值数量
	 * @param falseProbability    错误率
	 * @param timeToLive          key过期时长
	 * @param timeUnit            过期时长的单位
	 * @param <D> 数据类型
	 */
	public <D> void createInit(String name, long expectedInsertions, double falseProbability, long timeToLive, TimeUnit timeUnit) {
		RBloomFilter<D> bloomFilter = get(name);
		tryInitExpire(bloomFilter, expectedInsertions, falseProbability, timeToLive, timeUnit);
	}

	/**
	 * 向过滤器添加数据
	 *
	 * @param name           bloom 名称
	 * @param data           要添加的数据
	 * @param <D>            数据类型
	 */
	public <D> void add(String name, D data) {
		RBloomFilter<D> bloomFilter = get(name);
		bloomFilter.add(data);
	}

	/**
	 * 判断数据是否存在
	 *
	 * @param name           bloom 名称
	 * @param data           要判断的数据
	 * @param <D>            数据类型
	 * @return boolean 是否存在
	 */
	public <D> boolean contains(String name,D data) {
		RBloomFilter<D> bloomFilter = get(name);
		return bloomFilter.contains(data);
	}

	/**
	 * 删除
	 *
	 * @param name           bloom 名称
	 */
	public void delete(String name) {
		RBloomFilter<?> bloomFilter = get(name);
		bloomFilter.delete();
	}

	public <D> RBloomFilter<D> get(String name) {
		// 判断缓存中是否存在
		String bloomName = StringUtil.build(KEY_PREFIX,name);
		// The unchecked cast trusts callers to use one data type per name; handles are never
		// removed from the map, not even by delete.
		RBloomFilter<D> filter = (RBloomFilter<D>) cache.get(bloomName);
		if (BeanUtils.isNotEmpty(filter)) {
			return filter;
		}
		// 使用 RedissonClient 获取布隆过滤器
		filter = redissonClient.getBloomFilter(bloomName);
		// 添加布隆过滤器到缓存中
		cache.put(bloomName, filter);
		return filter;
	}


	public <D> void tryInit(RBloomFilter<D> bloomFilter, long expectedInsertions, double falseProbability) {
		// tryInit leaves an already initialised filter unchanged, so new sizing or error-rate
		// values for an existing name have no effect.
		bloomFilter.tryInit(expectedInsertions, falseProbability);
	}

	public <D> void tryInitExpire(RBloomFilter<D> bloomFilter, long expectedInsertions, double falseProbability, long timeToLive, TimeUnit timeUnit) {
		tryInit(bloomFilter,expectedInsertions,falseProbability);
		// Expiry is set even when tryInit did nothing, so every call to this method resets the
		// filter's time to live.
		expire(bloomFilter,timeToLive,timeUnit);
	}

	public <D> void expire(RBloomFilter<D> bloomFilter,long timeToLive, TimeUnit timeUnit) {
		bloomFilter.expire(timeToLive, timeUnit);
	}

	public <D> void add(RBloomFilter<D> bloomFilter, D data) {
		bloomFilter.add(data);
	}

	public <D> boolean contains(RBloomFilter<D> bloomFilter,D data) {
		return bloomFilter.contains(data);
	}

	public <D> void delete(RBloomFilter<D> bloomFilter) {
		bloomFilter.delete();
	}

}
