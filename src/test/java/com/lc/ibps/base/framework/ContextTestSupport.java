package com.lc.ibps.base.framework;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.cache.CachableAopTest;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.example.CacheExample;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.assertj.AssertableApplicationContext;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.context.runner.ContextConsumer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * One Spring context for all tests: the example application against the local Redis, with the
 * test repositories and switches. Keys are unique per run, as Redis keeps the cache between runs.
 */
@SpringBootTest(classes = {CacheExample.class, CachableAopTest.NoPrefixRepository.class},
		properties = {"db.tenant.enabled=true", "cache.short.clearabled=true",
				"cache.com.lc.ibps.base.framework.cache.CachableAopTest$ShortOffRepository.short.enabled=false",
				"cache.com.lc.ibps.base.framework.IBaseTest$DisabledRepository.enabled=false"})
public abstract class ContextTestSupport {

	@Autowired
	protected ConfigurableApplicationContext context;

	protected static String unique(String prefix) {
		// The random suffix keeps keys apart across runs, since Redis keeps entries between runs.
		return prefix + "-" + UUID.randomUUID();
	}

	/**
	 * Runs the check in a small context of its own (AppUtil and J2CacheUtil follow the context
	 * that starts last), then points them back at the shared one.
	 */
	protected void inOtherContext(ApplicationContextRunner runner, ContextConsumer<AssertableApplicationContext> check) {
		try {
			// Running the check starts a context whose beans re-point the static holders.
			runner.run(check);
		} finally {
			// Runs even when the check fails, so later tests never see the closed context.
			new AppUtil().setApplicationContext(context);
			new J2CacheUtil().setApplicationContext(context);
		}
	}

	/**
	 * A transaction over a manager without a resource: Spring's synchronization is all it needs.
	 */
	public static TransactionTemplate transaction(String name) {
		// Commit and rollback do nothing, yet Spring still runs the registered synchronizations,
		// so after-completion callbacks fire.
		TransactionTemplate template = new TransactionTemplate(new AbstractPlatformTransactionManager() {
			private static final long serialVersionUID = 1L;

			@Override
			protected Object doGetTransaction() {
				// A fresh object with no resource; the default existence check treats each call as
				// a new transaction.
				return new Object();
			}

			@Override
			protected void doBegin(Object transaction, TransactionDefinition definition) {
			}

			@Override
			protected void doCommit(DefaultTransactionStatus status) {
			}

			@Override
			protected void doRollback(DefaultTransactionStatus status) {
			}
		});
		// The name shows up as the transaction name in Spring's synchronization state.
		template.setName(name);
		return template;
	}
}
