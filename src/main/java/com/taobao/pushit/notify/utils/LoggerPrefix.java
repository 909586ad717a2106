package com.taobao.pushit.notify.utils;

/**
 * Builds the prefix put before log lines, e.g. "[Util] ".
 */
public final class LoggerPrefix {
	private LoggerPrefix() {
	}

	public static String makeLogPrefix(Class<?> clazz) {
		// getSimpleName is empty for an anonymous class, which gives "[] ".
		return "[" + clazz.getSimpleName() + "] ";
	}
}
