/*
 * Tests the @Cachable aspect. Repeated calls with the same argument are answered from the cache,
 * and a repository whose short cache is switched off runs its method on every call. The aspect
 * bean is absent when cache.short.enabled=false, and a repository without a short key prefix fails
 * with ILLEGAL_KEY_REQUIRED.
 */
package com.lc.ibps.base.framework.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.AbstractBase;
import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.example.CacheExample.Org;
import com.lc.ibps.example.CacheExample.OrgRepository;

import java.io.Serializable;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

public class CachableAopTest extends ContextTestSupport {

	/** Its short cache is switched off in the test properties. */
	public static class ShortOffRepository extends OrgRepository {
		/**
		 * Counts real invocations, so two equal results would show that the second came from the
		 * cache.
		 */
		private int runs;

		@Cachable
		public int count(String arg) {
			return ++runs;
		}
	}

	/** Registered in the context: the aspect looks the bean up by its class. */
	public static class NoPrefixRepository extends AbstractBase<String, Org> {
		@Override
		public CacheChannel getCache() {
			return J2CacheUtil.getChannel();
		}

		@Override
		public Class<Org> getPoClass() {
			return Org.class;
		}

		@Override
		public Serializable createCacheShortPrefix() {
			// keyPrefixIsRequired expects the aspect to reject this null prefix.
			return null;
		}

		@Cachable
		public int count(String arg) {
			return 0;
		}
	}

	@Autowired
	private OrgRepository orgs;
	@Autowired
	private NoPrefixRepository noPrefix;

	@Test
	void sameArgumentsAreAnsweredFromTheCache() {
		String arg = unique("arg");
		// The first result is compared with later calls; a different argument and a null argument
		// must each give a different result.
		String first = orgs.describe(arg);
		assertEquals(first, orgs.describe(arg));
		assertNotEquals(first, orgs.describe(unique("other")));
		assertNotEquals(first, orgs.describe(null));
	}

	@Test
	void switchedOffShortCacheRunsEveryCall() {
		String arg = unique("arg");
		// Built through the bean factory so post-processors apply and the per-class switch in the
		// test properties is read.
		ShortOffRepository shortOff = context.getAutowireCapableBeanFactory().createBean(ShortOffRepository.class);
		assertNotEquals(shortOff.count(arg), shortOff.count(arg));
		// A separate small context shows the aspect is not registered when the short cache is
		// switched off globally, while the shared context still has it.
		new ApplicationContextRunner().withUserConfiguration(CachableAop.class).withPropertyValues("cache.short.enabled=false")
				.run(ctx -> assertThat(ctx).doesNotHaveBean(CachableAop.class));
		assertThat(context.getBean(CachableAop.class)).isNotNull();
	}

	@Test
	void keyPrefixIsRequired() {
		BaseException e = assertThrows(BaseException.class, () -> noPrefix.count(unique("arg")));
		// The failure carries StateEnum's code for a missing key prefix.
		assertEquals(StateEnum.ILLEGAL_KEY_REQUIRED.getCode(), e.getCode());
	}
}
