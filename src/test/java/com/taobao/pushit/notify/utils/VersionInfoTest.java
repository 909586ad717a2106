/*
 * Runs the build-info command with a temporary file path and "client", then loads the file as
 * properties. It checks that the client version is written as the literal placeholder text, that
 * the build time has a date-and-time pattern, and that the host name is non-empty. The JVM version
 * and OS name must match the running JVM, and the file must hold nine entries in all.
 */
package com.taobao.pushit.notify.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build-info command writes key=value lines to a file.
 */
public class VersionInfoTest {

	/**
	 * Gives each test a fresh directory and deletes it afterwards, so the written file does not
	 * outlive the run.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesClientBuildInformation() throws Exception {
		File file = new File(folder.getRoot(), "build-info.properties");

		VersionInfo.main(new String[] { file.getPath(), "client" });

		Properties written = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			written.load(in);
		} finally {
			in.close();
		}
		// The version value is the unexpanded placeholder text, read back as is.
		assertEquals("${client.version}", written.getProperty("client.version"));
		assertTrue(written.getProperty("buildTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertTrue(written.getProperty("buildHost").length() > 0);
		assertEquals(System.getProperty("java.version"), written.getProperty("jvm.version"));
		assertEquals(System.getProperty("os.name"), written.getProperty("os.name"));
		// Nine keys in total; only five are checked by value, the other four only count toward the
		// size.
		assertEquals(9, written.size());
	}
}
