package com.lc.ibps.base.framework.domain;

/**
 * The domain object of an entity.
 *
 * @param <PK> primary key type
 * @param <P> entity type
 */
public interface Domain<PK, P> {
}
