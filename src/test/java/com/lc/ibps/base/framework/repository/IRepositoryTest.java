/*
 * Tests transferPoList and transferPo on a Mockito mock that runs the real methods but returns a
 * mocked DAO and forces the cache switch on. The tests check that cached entities are read first
 * and the DAO only for the rest, in input order. They also cover loading everything from the DAO
 * when caching is off, not caching rows the current transaction wrote, filling a PageList in
 * place, and the batch SQL key path that bypasses the DAO.
 */
package com.lc.ibps.base.framework.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.example.CacheExample.Org;
import com.lc.ibps.example.CacheExample.OrgRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Answers;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class IRepositoryTest extends ContextTestSupport {

	/**
	 * Combines OrgRepository's cache code with IRepository so that one mock exercises both.
	 */
	public abstract static class OrgQueryRepository extends OrgRepository implements IRepository<String, Org, Domain<String, Org>> {
	}

	private OrgQueryRepository repository;
	private IQueryDao<String, Org> dao;

	@BeforeEach
	@SuppressWarnings("unchecked")
	void mockRepository() {
		dao = mock(IQueryDao.class);
		// Real methods run, and only the DAO and the cache switch are replaced, so each test stubs
		// just what it needs on top.
		repository = mock(OrgQueryRepository.class, withSettings().defaultAnswer(Answers.CALLS_REAL_METHODS));
		doReturn(dao).when(repository).queryDao();
		doReturn(true).when(repository).isCacheOpenningDefault();
	}

	private static List<Org> ids(String... ids) {
		// Inputs carry ids only, so any name in a result must come from the cache or the DAO.
		return Arrays.stream(ids).map(id -> new Org(id, null)).collect(Collectors.toCollection(ArrayList::new));
	}

	private static List<String> names(List<Org> orgs) {
		return orgs.stream().map(Org::getName).collect(Collectors.toList());
	}

	private boolean cached(String id) {
		return repository.getCache().exists(repository.getCacheName(), repository.getPKString(id));
	}

	@Test
	void readsTheCacheFirstAndTheDaoForTheRest() {
		String a = unique("a"), b = unique("b"), c = unique("c");
		Org cachedA = new Org(a, "A");
		repository.caching(a, cachedA);
		// Only the uncached b and c reach the DAO, which answers in the order c, b; the stub
		// matches only that exact list.
		when(dao.findByIds(Arrays.asList(b, c))).thenReturn(Arrays.asList(new Org(c, "C"), new Org(b, "B")));

		List<Org> result = repository.transferPoList(ids(a, b, c));
		// Results follow the input order a, b, c, not the DAO's order.
		assertEquals(Arrays.asList("A", "B", "C"), names(result));
		// The cached entity comes back as a copy, not as the instance put into the cache.
		assertNotSame(cachedA, result.get(0));
		assertTrue(cached(b));
		assertTrue(cached(c));
		// Each of the three ids passes through getInternal exactly once.
		verify(repository, times(3)).getInternal(any());
	}

	@Test
	void cacheSwitchedOffLoadsEverythingFromTheDao() {
		String a = unique("a"), b = unique("b"), c = unique("c");
		// The DAO gets all three ids and returns no row for b, so the missing row is dropped,
		// giving A, C.
		when(dao.findByIds(Arrays.asList(a, b, c))).thenReturn(Arrays.asList(new Org(c, "C"), new Org(a, "A")));
		inOtherContext(new ApplicationContextRunner().withBean(J2CacheUtil.class).withPropertyValues("cache.enabled=false"),
				ctx -> assertEquals(Arrays.asList("A", "C"), names(repository.transferPoList(ids(a, b, c)))));
	}

	@Test
	void rowsOfTheCurrentTransactionAreNotCached() {
		String b = unique("b"), c = unique("c");
		when(dao.findByIds(any())).thenReturn(Arrays.asList(new Org(b, "B"), new Org(c, "C")));
		transaction("write").executeWithoutResult(status -> {
			// Registering c's cache key as transaction data marks it as written in this
			// transaction, so c stays out of the cache while b is cached.
			TransactionHelper.addTransactionData(repository.getCacheName(), repository.getPKString(c));
			repository.transferPoList(ids(b, c));
		});
		assertTrue(cached(b));
		assertFalse(cached(c));
	}

	@Test
	void pageListIsFilledInPlaceWithoutMissingRows() {
		String a = unique("a"), x = unique("x"), y = unique("y");
		when(dao.findByIds(any())).thenReturn(Collections.singletonList(new Org(a, "A")));
		PageList<Org> page = new PageList<Org>();
		page.addAll(ids(x, a, y));

		// The same PageList comes back, with x and y removed because the DAO returns no rows for
		// them.
		assertSame(page, repository.transferPoList(page));
		assertEquals(Collections.singletonList("A"), names(page));
	}

	@Test
	void batchKeyQueriesItsOwnRowsWithoutMissingOnes() {
		String a = unique("a"), x = unique("x"), y = unique("y");
		// With a SQL key, rows come from findBatchBySqlKey; with isSkipInternal true, neither the
		// DAO nor getInternal is used.
		doReturn(Collections.singletonList(new Org(a, "A"))).when(repository).findBatchBySqlKey(eq("byCode"), any());
		doReturn(true).when(repository).isSkipInternal();

		assertEquals(Collections.singletonList("A"), names(repository.transferPoList("byCode", ids(x, a, y))));
		verify(dao, never()).findByIds(any());
		verify(repository, never()).getInternal(any());
	}

	@Test
	void transferPoGetsTheEntityOfItsId() {
		Org org = new Org("1", "One");
		doReturn(org).when(repository).get("1");
		assertSame(org, repository.transferPo(new Org("1", null)));
		// A null entity gives null.
		assertEquals(null, repository.transferPo(null));
	}
}
