package com.lc.ibps.base.framework.persistence.dao;

import java.util.List;

/**
 * Reads entities from the database.
 *
 * @param <PK> primary key type
 * @param <P> entity type
 */
public interface IQueryDao<PK, P> {

	/**
	 * Rows may come back in any order and without the missing ids, as the tests stub it; callers
	 * must allow for both.
	 */
	List<P> findByIds(List<PK> ids);
}
