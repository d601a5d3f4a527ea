package com.lc.ibps.api.base.query;

/**
 * Conditions of a query.
 */
public interface QueryFilter {
}
