/*
 * Supplies the concurrent collection manager with String-to-Long maps kept in Redis through a
 * Redisson client. createMap asserts that a client was given, looks up the map under the key from
 * resolveKey, and asserts that Redisson returned one. resolveKey rejects a null name.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.validation.AbstractConcurrentCollectionManager;

import java.util.Map;

import org.redisson.api.RedissonClient;

public class RedissonCollectionManager extends AbstractConcurrentCollectionManager {

	private static String SET_PREFIX = "map";

	private RedissonClient redissonClient;

	/**
	 * The client stays null here, so createMap fails its first assertion with the client-required
	 * error.
	 */
	public RedissonCollectionManager(String name) {
		super(name);
	}

	public RedissonCollectionManager(String name, RedissonClient redissonClient) {
		super(name);
		this.redissonClient = redissonClient;
	}

	@Override
	public RedissonClient getRedissonClient() {
		return this.redissonClient;
	}

	@Override
	public Map<String, Long> createMap(String name) {
		Assert.notNull(this.redissonClient, StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getText(),
				StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getCode());
		// Equal names resolve to one key, so they reach the same Redis map; name "orders" gives a
		// key ending in ":map:orders".
		Map<String, Long> map = this.redissonClient.getMap(this.resolveKey(name));
		Assert.notNull(map, StateEnum.ERROR_RETURN_VALUE_MAP_REQUIRED.getText(),
				StateEnum.ERROR_RETURN_VALUE_MAP_REQUIRED.getCode());
		return map;
	}

	// Key layout: <application name>:map:<name>
	private String resolveKey(String name) {
		Assert.notNull(name, StateEnum.ERROR_PROPERTY_NAME_REQUIRED.getText(),
				StateEnum.ERROR_PROPERTY_NAME_REQUIRED.getCode());
		return String.join(":", AppUtil.getApplicationName(), SET_PREFIX, name);
	}

}
