/*
 * Tests RedissonCollectionManager against a live Redis reached through RedissonClient. Maps
 * obtained from the manager are stored in Redis under a prefixed name, and their names are
 * recorded in a registry that removeMapName edits. renewAndRemoveMap refreshes entries with recent
 * timestamps and drops old ones. Another test registers names concurrently from many threads and
 * requires that none are lost. Each test deletes its own Redis maps, because removing a name from
 * the registry does not do that.
 */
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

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
		// The raw Redis key is the prefix cache-example:map: followed by the name given to the
		// manager.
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
		// Values are millisecond timestamps: this one is 30 s old and the next is 90 s old. The
		// assertions therefore place the renewal cutoff somewhere between 30 and 90 seconds.
		map.put("recent", now - 30000);
		map.put("stale", now - 90000);

		manager.renewAndRemoveMap();
		// A renewed entry is rewritten with a timestamp no earlier than the one taken before the
		// call.
		assertTrue(map.get("recent") >= now);
		assertFalse(map.containsKey("stale"));
		manager.removeMapName(name);
		redisson.getMap("cache-example:map:" + name).delete();
	}

	@Test
	void namesRegisteredFromManyThreadsAreAllKept() {
		// 160 names spread over 16 threads, so about 10 registrations per thread run concurrently.
		List<String> names = IntStream.range(0, 160).mapToObj(i -> unique("map")).collect(Collectors.toList());
		ExecutorService threads = Executors.newFixedThreadPool(16);
		CompletableFuture.allOf(names.stream().map(name -> CompletableFuture.runAsync(() -> manager.getMap(name), threads))
				.toArray(CompletableFuture[]::new)).join();
		// The pool is shut down only after join, so every task has already finished.
		threads.shutdown();
		assertTrue(manager.getMapNames().containsAll(names));
		names.forEach(manager::removeMapName);
	}

	@Test
	void createMapNeedsARedissonClient() {
		// Built with only a name and no client, the manager fails in createMap with the code for a
		// missing RedissonClient.
		BaseException e = assertThrows(BaseException.class, () -> new RedissonCollectionManager("none").createMap("map"));
		assertEquals(StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getCode(), e.getCode());
	}
}
