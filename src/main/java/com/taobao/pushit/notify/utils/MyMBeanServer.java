package com.taobao.pushit.notify.utils;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Registers MBeans with the JVM's platform MBeanServer. Failures are logged, not thrown.
 */
public final class MyMBeanServer {
	private static final Logger log = Logger.getLogger(MyMBeanServer.class);

	private static final String LogPrefix = LoggerPrefix.makeLogPrefix(MyMBeanServer.class);

	private static final MyMBeanServer instance = new MyMBeanServer();

	private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

	private final AtomicInteger idCounter = new AtomicInteger();

	private MyMBeanServer() {
	}

	public static MyMBeanServer getInstance() {
		return instance;
	}

	public void registerMBean(Object o, String name) {
		try {
			// A name already registered, or a malformed name, throws. The exception is only
			// logged, so the object stays unregistered and the caller is not told.
			mbs.registerMBean(o, new ObjectName(name));
		} catch (Exception e) {
			log.error(LogPrefix + "注册MBean出错: " + name, e);
		}
	}

	/**
	 * Registers under "package:type=SimpleName,id=id".
	 */
	public void registerMBeanWithId(Object o, String id) {
		Class<?> clazz = o.getClass();
		// For example, com.foo.Bar with id "x1" is registered as "com.foo:type=Bar,id=x1".
		registerMBean(o, clazz.getPackage().getName() + ":type=" + clazz.getSimpleName() + ",id=" + id);
	}

	/**
	 * The id is the prefix and a number that grows with each call.
	 */
	public void registerMBeanWithIdPrefix(Object o, String idPrefix) {
		// One counter serves all prefixes and starts at 0. The first call gives prefix + "1", and
		// a later call with another prefix continues the same count.
		registerMBeanWithId(o, idPrefix + idCounter.incrementAndGet());
	}
}
