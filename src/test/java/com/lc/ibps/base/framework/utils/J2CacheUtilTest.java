/*
 * Exercises J2CacheUtil against the shared test context and against small separate contexts. It
 * stores and reads a value through the channel, checks region sizes and flushing, and checks that
 * flushing is refused under the prod profile. It also checks that a disabled cache yields no
 * channel, and that a private helper maps Spring Redis sentinel settings into J2Cache properties.
 */
package com.lc.ibps.base.framework.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.config.FrameworkCommonConfig;

import java.lang.reflect.Method;
import java.util.Properties;

import net.oschina.j2cache.CacheException;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class J2CacheUtilTest extends ContextTestSupport {

	@Test
	void channelStoresAndReads() {
		String key = unique("key");
		assertTrue(J2CacheUtil.isCaching());
		J2CacheUtil.getChannel().set("test.channel", key, "value");
		assertEquals("value", J2CacheUtil.getChannel().get("test.channel", key).getValue());
	}

	@Test
	void sizesAndFlushOfRegions() {
		String key = unique("key");
		// The region is written as "Test.Size" but looked up by size("test.size"), so size must
		// match region names regardless of case.
		J2CacheUtil.getChannel().set("Test.Size", key, "value");
		assertTrue(J2CacheUtil.sizeAll().get("Test.Size") > 0);
		assertEquals(J2CacheUtil.sizeAll().get("Test.Size"), J2CacheUtil.size("test.size"));
		// A region that has never been written reports a size of -1, not 0.
		assertEquals(-1L, J2CacheUtil.size("test.none"));

		J2CacheUtil.flush("Test.Size");
		assertFalse(J2CacheUtil.getChannel().exists("Test.Size", key));
		// Flushing a region that does not exist throws CacheException instead of doing nothing.
		assertThrows(CacheException.class, () -> J2CacheUtil.flush("test.none"));
	}

	@Test
	void flushIsRefusedOutsideItsProfiles() {
		// This context runs with the prod profile active, where flush must refuse with a message
		// that names that profile.
		inOtherContext(new ApplicationContextRunner().withUserConfiguration(AppUtil.class, FrameworkCommonConfig.class)
				.withPropertyValues("spring.profiles.active=prod"), ctx -> {
			CacheException e = assertThrows(CacheException.class, () -> J2CacheUtil.flush("test.channel"));
			assertTrue(e.getMessage().contains("profile of prod"));
		});
	}

	@Test
	void disabledCacheHasNoChannel() {
		// With cache.enabled=false there is no channel at all, and sizeAll returns an empty map,
		// not null.
		inOtherContext(new ApplicationContextRunner().withBean(J2CacheUtil.class).withPropertyValues("cache.enabled=false"), ctx -> {
			assertNull(J2CacheUtil.getChannel());
			assertTrue(J2CacheUtil.sizeAll().isEmpty());
		});
	}

	@Test
	void jedisSentinelAsksForTheConfiguredMaster() {
		inOtherContext(new ApplicationContextRunner().withBean(J2CacheUtil.class).withPropertyValues(
				"spring.redis.sentinel.master=mymaster", "spring.redis.sentinel.nodes=127.0.0.1:26379"), ctx -> {
			// Reaches the private static transfer(Properties) on the nested Inner class. The
			// invoke call passes null as the target because the method is static.
			Method transfer = Class.forName(J2CacheUtil.class.getName() + "$Inner").getDeclaredMethod("transfer", Properties.class);
			transfer.setAccessible(true);
			Properties properties = new Properties();
			// Only the redis provider value is set here; transfer must then fill in the mode,
			// hosts and cluster name from the spring.redis.sentinel properties.
			properties.setProperty("j2cache.L2.provider_class", "redis");
			transfer.invoke(null, properties);
			assertEquals("sentinel", properties.getProperty("redis.mode"));
			assertEquals("127.0.0.1:26379", properties.getProperty("redis.hosts"));
			assertEquals("mymaster", properties.getProperty("redis.cluster_name"));
		});
	}
}
