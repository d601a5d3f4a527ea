/*
 * Spring calls setApplicationContext when it creates this bean, and the context goes into a static
 * field that the static getters then read for beans and environment properties.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps the Spring ApplicationContext, so that static code can reach beans and properties.
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * This is null until Spring sets it, so the getters throw NullPointerException before then.
	 * Any later context overwrites it, which is why the tests point it back after starting another
	 * context.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> beanClass) {
		return context.getBean(beanClass);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static String getApplicationName() {
		return context.getEnvironment().getProperty("spring.application.name");
	}
}
