/*
 * Command-line step that writes build and runtime details to the file named by args[0], one
 * key=value line per entry. A second argument of "client" or "server" adds version keys whose
 * values are the literal ${...} text shown, and any other value adds none. Lines come out in
 * HashMap order, so their order is not fixed.
 */
package com.taobao.pushit.notify.utils;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VersionInfo {
	public static void main(String[] args) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String buildTime = format.format(new Date());

		Map<String, String> buildInfoMap = new HashMap<String, String>();
		if (args.length == 2) {
			if (args[1].equals("client")) {
				buildInfoMap.put("client.version", "${client.version}");
			} else if (args[1].equals("server")) {
				buildInfoMap.put("server.version", "${server.version}");
				buildInfoMap.put("server.release", "${server.release}");
				buildInfoMap.put("server.debug", "${server.debug}");
			}
		}
		buildInfoMap.put("buildTime", buildTime);
		// Resolving the local host name can throw, which ends main before the file is written.
		buildInfoMap.put("buildHost", InetAddress.getLocalHost().getHostName());

		buildInfoMap.put("jvm.version", System.getProperty("java.version"));
		buildInfoMap.put("java.vendor", System.getProperty("java.vendor"));
		buildInfoMap.put("java.vendor.url", System.getProperty("java.vendor.url"));

		buildInfoMap.put("os.version", System.getProperty("os.version"));
		buildInfoMap.put("os.arch", System.getProperty("os.arch"));
		buildInfoMap.put("os.name", System.getProperty("os.name"));

		// args[0] is required, and FileWriter overwrites an existing file rather than appending.
		File file = new File(args[0]);
		FileWriter writer = new FileWriter(file);
		for (Map.Entry<String, String> entry : buildInfoMap.entrySet()) {
			writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		writer.close();
	}
}
