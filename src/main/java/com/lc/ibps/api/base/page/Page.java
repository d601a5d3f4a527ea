package com.lc.ibps.api.base.page;

/**
 * Paging information of a query.
 */
public interface Page {
}
