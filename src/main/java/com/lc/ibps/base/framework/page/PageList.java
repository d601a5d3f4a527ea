package com.lc.ibps.base.framework.page;

import java.util.ArrayList;

/**
 * One page of a query's result.
 */
public class PageList<E> extends ArrayList<E> {

	/**
	 * Being a list, a page can be filled or trimmed in place, as transferPoList does in the tests.
	 */
	private static final long serialVersionUID = 1L;
}
