/*
 * An immutable triple of locale, code and message text. The constructor sets every field and they
 * are only read afterwards; the type is Serializable with a fixed serialVersionUID.
 */
package com.lc.ibps.api.base.validation;

import java.io.Serializable;

/**
 * A message text of a code in one locale.
 */
public class LocaleMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String locale;
	private final String code;
	private final String message;

	public LocaleMessage(String locale, String code, String message) {
		this.locale = locale;
		this.code = code;
		this.message = message;
	}

	public String getLocale() {
		return locale;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
