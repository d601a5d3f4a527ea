package com.lc.ibps.base.framework.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

class RedissonCollectionManagerTest extends ContextTestSupport {

	@Autowired
	private IConcurrentCollectionManager manager;
	@Autowired
	private RedissonClient redisson;

	@Test
	void mapsAreSharedInRedisUnderTheApplicationName() {
		String name = unique("map");
		manager.getMap(name).put("key", 1L);
		assertEquals(1L, redisson.<String, Long>getMap("cache-example:map:" + name).get("key"));
		assertTrue(manager.getMapNames().contains(name));

		manager.removeMapName(name);
		assertFalse(manager.getMapNames().contains(name));
		redisson.getMap("cache-example:map:" + name).delete();
	}

	@Test
	void renewsRecentEntriesAndRemovesStaleOnes() {
		String name = unique("map");
		Map<String, Long> map = manager.getMap(name);
		long now = SystemClock.now();
		map.put("recent", now - 30000);
		map.put("stale", now - 90000);

		manager.renewAndRemoveMap();
		assertTrue(map.get("recent") >= now);
		assertFalse(map.containsKey("stale"));
		manager.removeMapName(name);
		redisson.getMap("cache-example:map:" + name).delete();
	}

	@Test
	void createMapNeedsARedissonClient() {
		BaseException e = assertThrows(BaseException.class, () -> new RedissonCollectionManager("none").createMap("map"));
		assertEquals(StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getCode(), e.getCode());
	}
}
