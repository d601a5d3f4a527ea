/*
 * Checks framework configuration. Each UniqueHandlerValidator lookup gives a new instance, yet
 * every instance holds the defaultConcurrentCollectionManager bean. The Elasticsearch and p6spy
 * switches read false by default and true in a context that sets their properties.
 * DefaultMessageResolver returns null without a provider and hands lookups to one when present.
 */
package com.lc.ibps.base.framework.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;
import com.lc.ibps.base.framework.validation.DefaultMessageResolver;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;
import com.lc.ibps.base.framework.validation.provider.IMessageSourceProvider;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.util.ReflectionTestUtils;

class FrameworkConfigureTest extends ContextTestSupport {

	@Test
	void eachValidatorIsNewOnTheDefaultManager() {
		UniqueHandlerValidator first = context.getBean(UniqueHandlerValidator.class);
		UniqueHandlerValidator second = context.getBean(UniqueHandlerValidator.class);
		Object manager = context.getBean("defaultConcurrentCollectionManager");
		// Two lookups give different objects, so the validator's per-validation state is not
		// shared between callers.
		assertNotSame(first, second);
		// The field is read by reflection; both instances must hold the very same manager, through
		// which they share the map of claimed values.
		assertSame(manager, ReflectionTestUtils.getField(first, "collectionManager"));
		assertSame(manager, ReflectionTestUtils.getField(second, "collectionManager"));
	}

	@Test
	void elasticsearchSwitchesFollowTheProperties() {
		// The shared context sets neither property, so both switches read false.
		assertFalse(ElasticsearchPropertyUtil.isElasticsearchEnabled());
		assertFalse(ElasticsearchPropertyUtil.isP6spyEnabled());
		// The small context registers AppUtil, which repoints the static context to itself so the
		// switches read its properties; inOtherContext restores the shared context afterwards.
		inOtherContext(new ApplicationContextRunner().withUserConfiguration(AppUtil.class, FrameworkCommonConfig.class)
				.withPropertyValues("com.lc.db.elasticsearch.enabled=true", "com.lc.db.p6spy.enabled=true"), ctx -> {
			assertTrue(ElasticsearchPropertyUtil.isElasticsearchEnabled());
			assertTrue(ElasticsearchPropertyUtil.isP6spyEnabled());
		});
	}

	@Test
	void messageResolverHandsOnToAnOptionalProvider() {
		// The shared context has no provider bean, so the resolver returns null.
		assertNull(context.getBean(DefaultMessageResolver.class).getMessages("code"));

		IMessageSourceProvider provider = mock(IMessageSourceProvider.class);
		LocaleMessage message = new LocaleMessage("en", "code", "text");
		when(provider.getMessages("en", "code")).thenReturn(message);
		// Only the two-argument lookup is stubbed, and the resolver must return the provider's own
		// object.
		new ApplicationContextRunner().withUserConfiguration(DefaultMessageResolver.class)
				.withBean(IMessageSourceProvider.class, () -> provider)
				.run(ctx -> assertSame(message, ctx.getBean(DefaultMessageResolver.class).getMessages("en", "code")));
	}
}
