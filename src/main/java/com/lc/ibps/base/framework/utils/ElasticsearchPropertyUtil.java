/*
 * Reads two switches, Elasticsearch use and p6spy SQL printing, from the FrameworkCommonConfig
 * bean. The bean is fetched through AppUtil on every call rather than kept in a field.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.config.FrameworkCommonConfig;

public class ElasticsearchPropertyUtil {
	/**
	 * 是否启用es
	 * @return true 启用, false 否
	 * */
	public static boolean isElasticsearchEnabled() {
		FrameworkCommonConfig frameworkCommonConfig = AppUtil.getBean(FrameworkCommonConfig.class);
		return frameworkCommonConfig.isElasticsearchEnabled();
	}
	
	/**
	 * 是否打印sql
	 * @return true 打印, false 否
	 * */
	public static boolean isP6spyEnabled() {
		FrameworkCommonConfig frameworkCommonConfig = AppUtil.getBean(FrameworkCommonConfig.class);
		return frameworkCommonConfig.isP6spyEnabled();
	}
}
