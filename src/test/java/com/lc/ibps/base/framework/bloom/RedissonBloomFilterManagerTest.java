/*
 * Checks the Bloom filter manager against Redis through the raw RedissonClient. A filter made for
 * 1000 expected items at a 1% false-positive rate holds what was added. It is stored under its
 * name prefixed with "bloom.", and it disappears on delete or after its time to live.
 */
package com.lc.ibps.base.framework.bloom;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.ContextTestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

class RedissonBloomFilterManagerTest extends ContextTestSupport {

	@Autowired
	private RedissonBloomFilterManager blooms;
	@Autowired
	private RedissonClient redisson;

	@Test
	void containsWhatWasAddedUntilDeleted() {
		String name = unique("bloom");
		blooms.createInit(name, 1000, 0.01);
		blooms.add(name, "x");
		assertTrue(blooms.contains(name, "x"));
		// "y" is never added; at this size and rate a false positive is possible but unlikely.
		assertFalse(blooms.contains(name, "y"));
		assertTrue(redisson.getBloomFilter("bloom." + name).isExists());

		blooms.delete(name);
		assertFalse(redisson.getBloomFilter("bloom." + name).isExists());
	}

	@Test
	void expiresAfterItsTimeToLive() throws InterruptedException {
		String name = unique("bloom");
		blooms.createInit(name, 1000, 0.01, 300, TimeUnit.MILLISECONDS);
		assertTrue(redisson.getBloomFilter("bloom." + name).isExists());
		// Sleeps 500 ms, past the 300 ms time to live, leaving 200 ms for Redis to expire the key.
		Thread.sleep(500);
		assertFalse(redisson.getBloomFilter("bloom." + name).isExists());
	}
}
