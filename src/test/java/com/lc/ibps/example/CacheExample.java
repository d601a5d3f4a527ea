/*
 * Runs the application context and prints the result of each feature in turn. Two Org entries are
 * cached by primary key and read back, and one of them is evicted. A @Cachable method is called
 * twice with the same argument, a Redisson bloom filter is created, filled, queried and deleted,
 * and the unique-value validator is shown accepting one value and rejecting another. A random run
 * id keeps the keys of each run apart from those left in shared caches by earlier runs.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.AbstractBase;
import com.lc.ibps.base.framework.bloom.RedissonBloomFilterManager;
import com.lc.ibps.base.framework.cache.Cachable;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;

import java.util.UUID;

import net.oschina.j2cache.CacheChannel;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Repository;

/**
 * What a caller does: a Spring Boot application that scans com.lc.ibps, with one repository.
 * Its properties are in application.properties beside it.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class CacheExample {

	public static class Org implements PO<String> {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final String name;

		public Org(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	@Repository
	public static class OrgRepository extends AbstractBase<String, Org> {
		/**
		 * Counts executions of the describe body, so the printed run number shows whether a call
		 * actually ran.
		 */
		private int describeRuns;

		@Override
		public CacheChannel getCache() {
			// When cache.enabled=false, J2CacheUtilTest shows that this channel is null.
			return J2CacheUtil.getChannel();
		}

		@Override
		public Class<Org> getPoClass() {
			return Org.class;
		}

		@Override
		public String getInternalCacheName() {
			return "example.org";
		}

		@Override
		public String getShortCacheName() {
			return "example.org.short";
		}

		/** Answered from the short cache for the same argument. */
		@Cachable
		public String describe(String id) {
			describeRuns++;
			return "org " + id + ", computed in run " + describeRuns;
		}
	}

	public static void main(String[] args) {
		ConfigurableApplicationContext context = SpringApplication.run(CacheExample.class, args);
		OrgRepository orgs = context.getBean(OrgRepository.class);
		String run = UUID.randomUUID().toString();

		// Entries are stored under the key derived from each id. The reads below use the same
		// getCacheName and getPKString derivation to find them.
		orgs.caching("o1", new Org("o1", "Head office"));
		orgs.caching("o2", new Org("o2", "Branch"));
		// The channel returns a plain Object, so the value is cast back to Org.
		System.out.println("o1 from cache: " + ((Org) orgs.getCache().get(orgs.getCacheName(), orgs.getPKString("o1")).getValue()).getName());
		System.out.println("o2 from cache: " + ((Org) orgs.getCache().get(orgs.getCacheName(), orgs.getPKString("o2")).getValue()).getName());
		orgs.evict("o2");
		// Prints whether the key still exists after eviction, along with the repository's deleting
		// flag for it.
		System.out.println("o2 evicted, in cache: " + orgs.getCache().exists(orgs.getCacheName(), orgs.getPKString("o2"))
				+ ", deleting: " + orgs.isDeleting(orgs.getPKString("o2")));

		// The argument is new for each run, so the first call always executes the body. A second
		// call that still reports the same run number was answered from the cache.
		System.out.println("first call: " + orgs.describe(run));
		System.out.println("second call: " + orgs.describe(run));

		RedissonBloomFilterManager blooms = context.getBean(RedissonBloomFilterManager.class);
		String bloom = "example." + run;
		blooms.createInit(bloom, 1000, 0.01);
		blooms.add(bloom, "o1");
		// A bloom filter never reports an added element as absent, so o1 prints true. o3 was never
		// added and normally prints false, although a false positive is possible.
		System.out.println("bloom contains o1: " + blooms.contains(bloom, "o1") + ", o3: " + blooms.contains(bloom, "o3"));
		// The filter name is unique to this run, so the filter is deleted rather than left in
		// Redis.
		blooms.delete(bloom);

		UniqueHandlerValidator validator = context.getBean(UniqueHandlerValidator.class);
		String free = "free-" + run;
		// The predicate treats only the literal "taken" as already used, so the run-specific free
		// value is accepted.
		validator.setValidation(code -> code.equals("taken")).validate("org.code", free);
		System.out.println("unique value " + free + ": accepted");
		try {
			validator.setValidation(code -> code.equals("taken")).validate("org.code", "taken");
		} catch (BaseException e) {
			System.out.println("unique value taken: " + e.getCode() + " " + e.getMessage());
		}
		context.close();
	}
}
