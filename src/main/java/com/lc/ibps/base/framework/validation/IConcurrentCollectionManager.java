package com.lc.ibps.base.framework.validation;

import java.util.Collection;
import java.util.Map;

import org.redisson.api.RedissonClient;

public interface IConcurrentCollectionManager {
	/**
	 * Bean name for the default manager.
	 */
	String DEFAULT_CONCURRENT_COLLECTION_MANAGER = "defaultConcurrentCollectionManager";

	/** 超时时长1min */
	long $_1_MINUTES_MILLI = 60 * 1000L;
	/** 45s心跳 */
	long $_45_SECONDS_MILLI = 45 * 1000L;

	/**
	 * manager name
	 * @return name
	 */
	String getName();

	RedissonClient getRedissonClient();

	/**
	 * create map
	 *
	 * @param name
	 *            concurrent key name
	 * @return concurrent map
	 */
	Map<String, Long> getMap(String name);

	Collection<String> getMapNames();

	/**
	 *create new map
	 * @param name map name
	 * @return concurrent map
	 */
	Map<String, Long> createMap(String name);


	void removeMapName(String name);

	/**
	 * 如果最后一次续约时间距离当前时间45s, 续约(修改key中Long值为当前时间)
	 * @param name 缓存key
	 */
	void renewIfTimestampLessEqual45Seconds(String name);

	/**
	 * 清理容器, 超时时长1m
	 * @param name 缓存key
	 */
	void removeIfTimestampGreatEqual1Minutes(String name);

	/**
	 * Applies renewal then eviction to every registered map name.
	 */
	void renewAndRemoveMap();
}
