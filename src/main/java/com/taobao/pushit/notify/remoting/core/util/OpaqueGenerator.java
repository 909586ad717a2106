/*
 * Issues process-wide request ids from one static AtomicInteger, so concurrent callers never get
 * the same value until it wraps past Integer.MAX_VALUE.
 */
package com.taobao.pushit.notify.remoting.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description : 线程安全的请求标识(opaque)序列，从1开始；0留给"没有请求Response"
 * 
 */
public final class OpaqueGenerator {
	private static final AtomicInteger counter = new AtomicInteger();

	private OpaqueGenerator() {
	}

	public static int getNextOpaque() {
		return counter.incrementAndGet();
	}
}
