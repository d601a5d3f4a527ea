package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Reads properties from a given Environment; as the bean "envUtil" it orders the beans that
 * depend on it.
 */
@Component
public class EnvUtil {

	public static String getProperty(Environment env, String key, String defaultValue) {
		return env.getProperty(key, defaultValue);
	}

	public static <T> T getProperty(Environment env, String key, Class<T> type, T defaultValue) {
		return env.getProperty(key, type, defaultValue);
	}

	/**
	 * The indexed list key[0], key[1]... up to the first missing index; empty when there is none.
	 */
	public static <T> List<T> getProperties(Environment env, String key, Class<T> type) {
		List<T> values = new ArrayList<T>();
		// Stops at the first gap: with key[0] and key[2] set, only key[0]'s value is returned.
		for (int i = 0; env.containsProperty(key + "[" + i + "]"); i++) {
			values.add(env.getProperty(key + "[" + i + "]", type));
		}
		return values;
	}
}
