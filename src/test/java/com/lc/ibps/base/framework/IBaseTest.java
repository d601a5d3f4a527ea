/*
 * Tests the example OrgRepository's cache operations against the shared context. It covers caching
 * and reading back, evicting one, several and prefixed keys with the deleting mark, when the short
 * cache is cleared, the switches that stop caching, and how keys and the Elasticsearch index
 * follow the tenant. Tenant state is cleared after each test. Mockito spies on the unproxied
 * target force single methods to return fixed values.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.example.CacheExample.Org;
import com.lc.ibps.example.CacheExample.OrgRepository;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.util.AopTestUtils;

class IBaseTest extends ContextTestSupport {

	/** Switched off by cache.<class name>.enabled=false in the test properties. */
	public static class DisabledRepository extends OrgRepository {
	}

	@Autowired
	private OrgRepository orgs;

	@AfterEach
	void clearTenant() {
		// Tenant id and flags live in thread locals shared by every test on the thread; without
		// this reset, "t1" and the ignore flags set in keysAndIndexFollowTheTenant would reach
		// later tests.
		TenantContext.clear();
	}

	private boolean cached(OrgRepository repository, String id) {
		// Asks the cache channel directly under the repository's tenant-prefixed key, not through
		// the repository's read path.
		return J2CacheUtil.getChannel().exists(repository.getCacheName(), repository.getPKString(id));
	}

	@Test
	void cachesReadsBackAndEvicts() {
		String id = unique("org");
		orgs.caching(id, new Org(id, "Head office"));
		assertEquals("Head office", ((Org) orgs.getCache().get(orgs.getCacheName(), orgs.getPKString(id)).getValue()).getName());
		// A freshly cached key is not marked as deleting; evict sets that mark, as the last
		// assertion shows.
		assertFalse(orgs.isDeleting(orgs.getPKString(id)));

		orgs.evict(id);
		assertFalse(cached(orgs, id));
		assertTrue(orgs.isDeleting(orgs.getPKString(id)));
	}

	@Test
	void evictsSeveralAndByKeyPrefix() {
		String a = unique("a"), b = unique("b"), c = unique("c"), prefix = unique("p"), other = unique("o");
		for (String id : Arrays.asList(a, b, c, prefix + ".1", prefix + ".2", other)) {
			orgs.caching(id, new Org(id, id));
		}
		orgs.evict(a, b);
		orgs.evict(Collections.singletonList(c));
		for (String id : Arrays.asList(a, b, c)) {
			assertFalse(cached(orgs, id));
			assertTrue(orgs.isDeleting(orgs.getPKString(id)));
		}

		// Only keys that start with the prefix are evicted; the entry of other must survive.
		orgs.evictByKeyPrefix(prefix);
		assertFalse(cached(orgs, prefix + ".1"));
		assertFalse(cached(orgs, prefix + ".2"));
		assertTrue(cached(orgs, other));
	}

	@Test
	void shortCacheIsClearedOnlyWhenEverySwitchIsOn() {
		// Each spy answers false for one switch while the real bean keeps them all on, so the key
		// must survive all three calls and go only when orgs clears it.
		OrgRepository target = AopTestUtils.getTargetObject(orgs);
		OrgRepository notClearable = spy(target), notShortCachable = spy(target), instanceOff = spy(target);
		doReturn(false).when(notClearable).isShortClearable();
		doReturn(false).when(notShortCachable).isShortCachable();
		doReturn(false).when(instanceOff).isShortCacheOpenningDefault();
		String key = unique("short");
		J2CacheUtil.getChannel().set(orgs.getShortCacheName(), key, "value");

		for (OrgRepository repository : Arrays.asList(notClearable, notShortCachable, instanceOff)) {
			repository.evictShortByKeyPrefix();
			assertTrue(J2CacheUtil.getChannel().exists(orgs.getShortCacheName(), key));
		}
		orgs.evictShortByKeyPrefix();
		assertFalse(J2CacheUtil.getChannel().exists(orgs.getShortCacheName(), key));
	}

	@Test
	void nothingIsCachedWhenSwitchedOff() {
		String id = unique("off");
		// createBean builds a bean whose class name matches the cache.<class name>.enabled=false
		// property of the test setup.
		OrgRepository disabled = context.getAutowireCapableBeanFactory().createBean(DisabledRepository.class);
		OrgRepository unnamed = spy(AopTestUtils.<OrgRepository>getTargetObject(orgs));
		// A blank internal cache name must also stop caching.
		doReturn(" ").when(unnamed).getInternalCacheName();

		disabled.caching(id, new Org(id, id));
		unnamed.caching(id, new Org(id, id));
		// Caches from a context where cache.enabled=false; J2CacheUtil follows that context until
		// inOtherContext points it back.
		inOtherContext(new ApplicationContextRunner().withBean(J2CacheUtil.class).withPropertyValues("cache.enabled=false"),
				ctx -> orgs.caching(id, new Org(id, id)));
		assertFalse(cached(orgs, id));
		assertFalse(cached(unnamed, id));
	}

	@Test
	void keysAndIndexFollowTheTenant() {
		// Without a tenant the key starts with the default "-999" and the index has no tenant
		// suffix.
		assertEquals("-999.1", orgs.getPKString("1"));
		assertEquals("ibps", orgs.getElasticsearchIndex());

		TenantContext.setCurrentTenantId("t1");
		assertEquals("t1.1", orgs.getPKString("1"));
		assertEquals("ibps_t1", orgs.getElasticsearchIndex());
		// With the three-argument form, true and a null tenant give the default "-999". An
		// explicit tenant "s1" is used whether the flag is true or false.
		assertEquals("-999.1", orgs.getPKString("1", true, null));
		assertEquals("s1.1", orgs.getPKString("1", true, "s1"));
		assertEquals("s1.1", orgs.getPKString("1", false, "s1"));

		// Either ignore flag drops the tenant suffix from the index name.
		TenantContext.setIgnoreOne(true);
		assertEquals("ibps", orgs.getElasticsearchIndex());
		TenantContext.setIgnoreOne(false);
		TenantContext.setIgnoreAll(true);
		assertEquals("ibps", orgs.getElasticsearchIndex());

		OrgRepository typed = spy(AopTestUtils.<OrgRepository>getTargetObject(orgs));
		doReturn("ns").when(typed).getNameSpace();
		doReturn("type").when(typed).getInternalType();
		// Namespace and type go between tenant and id when set; an empty namespace is left out,
		// giving "t1.type.1" rather than "t1..type.1".
		assertEquals("t1.ns.type.1", typed.getPKString("1"));
		doReturn("").when(typed).getNameSpace();
		assertEquals("t1.type.1", typed.getPKString("1"));
	}
}
