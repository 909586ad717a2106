/*
 * Stand-in for com.alibaba.common.lang.SystemUtil, outside code that is not fetched:
 * a small replacement holding only the members this project calls, read from the JDK.
 */
package com.alibaba.common.lang;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemUtil {

	private static volatile HostInfo hostInfo;

	/**
	 * This machine's host name and IP address, looked up once.
	 */
	public static HostInfo getHostInfo() {
		if (hostInfo == null) {
			hostInfo = new HostInfo();
		}
		return hostInfo;
	}

	public static final class HostInfo {
		private final String name;
		private final String address;

		private HostInfo() {
			InetAddress local;
			try {
				local = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				local = InetAddress.getLoopbackAddress();
			}
			name = local.getHostName();
			address = local.getHostAddress();
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}
	}
}
