/*
 * Exercises the static helpers in Util against the JDK, log4j, MINA and jasypt. Covered are MBean
 * registration naming, decryption of ENC(...) values, date formatting under concurrency,
 * zero-terminated string reads, routing stdout into a logger, and text, hex and length rules. The
 * decryption tests depend on the APP_ENCRYPTION_PASSWORD system property. One test clears that
 * property and reloads Util in a separate class loader, then restores it.
 */
package com.taobao.pushit.notify.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.mina.common.ByteBuffer;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Test;

/**
 * Utilities: strings, bytes, dates, hex, URL coding, console redirection, MBeans, decryption.
 */
public class UtilTest {

	/**
	 * Standard MBean naming, the class name plus "MBean", lets the platform server expose getCount
	 * as the attribute "Count".
	 */
	public interface CounterMBean {
		int getCount();
	}

	public static class Counter implements CounterMBean {
		private final int count;

		Counter(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}

	@Test
	public void mbeansAreRegisteredUnderTheirNames() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// The ObjectNames Util builds sit in the class's package domain, so queries here use the
		// same domain.
		String domain = Counter.class.getPackage().getName();

		Util.registerMBean(new Counter(1), domain + ":name=byName");
		Util.registerMBean(new Counter(9), domain + ":name=byName");
		assertEquals(1, server.getAttribute(new ObjectName(domain + ":name=byName"), "Count"));

		// The name is built as type=<simple class name>,id=<given id>, giving
		// type=Counter,id=main.
		Util.registerMBeanWithId(new Counter(2), "main");
		assertEquals(2, server.getAttribute(new ObjectName(domain + ":type=Counter,id=main"), "Count"));

		// Two calls with the same prefix must give two distinct ids that both start with it; the
		// query below counts exactly two such beans.
		Util.registerMBeanWithIdPrefix(new Counter(3), "pool-");
		Util.registerMBeanWithIdPrefix(new Counter(3), "pool-");
		int pooled = 0;
		Set<ObjectName> names = server.queryNames(new ObjectName(domain + ":type=Counter,*"), null);
		for (ObjectName name : names) {
			if (name.getKeyProperty("id").startsWith("pool-")) {
				assertEquals(3, server.getAttribute(name, "Count"));
				pooled++;
			}
		}
		assertEquals(2, pooled);
	}

	private static String encrypted(String text) {
		// Encrypts with the same system property that Util reads, and wraps the result in
		// ENC(...), the form that strDecrypt recognises.
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(System.getProperty("APP_ENCRYPTION_PASSWORD"));
		return "ENC(" + encryptor.encrypt(text) + ")";
	}

	private static URL jarOf(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	@Test
	public void encryptedValuesAreDecryptedAndPlainOnesKept() {
		assertEquals("s3cret", Util.strDecrypt(encrypted("s3cret")));
		// Text without the ENC(...) wrapper passes through unchanged.
		assertEquals("plain", Util.strDecrypt("plain"));
	}

	@Test
	public void withoutThePasswordSettingEncryptedValuesAreRefused() throws Exception {
		String value = encrypted("s3cret");
		// The old value is saved so the finally block can restore it for the other tests.
		String password = System.clearProperty("APP_ENCRYPTION_PASSWORD");
		try {
			// Util reads the setting once, when its class is loaded, so a fresh loader is needed.
			URLClassLoader fresh = new URLClassLoader(new URL[] { jarOf(Util.class),
					jarOf(Logger.class), jarOf(StandardPBEStringEncryptor.class), jarOf(ByteBuffer.class) }, null);
			try {
				fresh.loadClass(Util.class.getName()).getMethod("strDecrypt", String.class).invoke(null, value);
				fail("decrypted without a password");
			} catch (InvocationTargetException e) {
				// The exception class comes from the fresh loader, so it is matched by simple
				// name; instanceof against the test's copy of the class would not match.
				assertEquals("EncryptionInitializationException", e.getCause().getClass().getSimpleName());
			}
			// Closing the loader releases the jar files it opened.
			fresh.close();
		} finally {
			System.setProperty("APP_ENCRYPTION_PASSWORD", password);
		}
	}

	@Test
	public void datesFormattedOnManyThreadsAtOnceStayRight() throws Exception {
		final String format = "yyyy-MM-dd HH:mm:ss.SSS";
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Each thread gets a distinct instant; t = 1 gives 400000000123 ms, so the millisecond
			// field is non-zero.
			final long time = t * 400000000123L;
			final String expected = new SimpleDateFormat(format).format(new Date(time));
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++) {
					if (!expected.equals(Util.formatDate(time, format))) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test
	public void readStringStopsAtTheFirstZeroByte() {
		ByteBuffer buffer = ByteBuffer.wrap(new byte[] { 'a', 'b', 0, 'c', 'd' });

		// The text stops at the zero byte, giving "ab", yet all four requested bytes are consumed
		// and the position moves to 4.
		assertEquals("ab", Util.readString(buffer, 4, "utf-8"));
		assertEquals(4, buffer.position());
	}

	@Test
	public void printedLinesGoToTheStdoutLogger() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%c %p %m"), log);
		Logger.getLogger("STDOUT").addAppender(appender);
		// The returned stream is the previous System.out; it is needed to undo the redirect.
		PrintStream original = Util.redirectSTDOUT();
		try {
			// Only the completed first line reaches the STDOUT logger at INFO; the unterminated
			// "second" is not logged, even after flush.
			System.out.print("first line\r\nsecond");
			System.out.flush();
		} finally {
			// Restoring the stream and removing the appender in finally keeps later tests from
			// logging through this writer.
			System.setOut(original);
			Logger.getLogger("STDOUT").removeAppender(appender);
		}
		assertEquals("STDOUT INFO first line\n", log.toString());
	}

	@Test
	public void textAndNumberRulesHoldAsDocumented() {
		// Matches are taken left to right without overlap, so "aaa" with "aa" gives "b" followed
		// by the leftover "a"; a limit of 2 replaces the first two matches, 0 replaces none, and
		// an empty search string changes nothing.
		assertEquals("ba", Util.replace("aaa", "aa", "b"));
		assertEquals("xxa", Util.replace("aaa", "a", "x", 2));
		assertEquals("aaa", Util.replace("aaa", "a", "x", 0));
		assertEquals("aaa", Util.replace("aaa", "", "x"));

		// Short values are zero-padded on the left to the width, so 255 becomes "00ff"; longer
		// ones keep their leading digits, so 0x12345 at width 3 gives "123".
		assertEquals("00ff", Util.toHexStr(255, 4));
		assertEquals("123", Util.toHexStr(0x12345, 3));

		// 13 pads up to 16, an exact 16 stays, and 0 stays 0; the three UTF-8 bytes of "abc" are
		// padded to 8.
		assertEquals(16, Util.normalizeDataLen(13));
		assertEquals(16, Util.normalizeDataLen(16));
		assertEquals(0, Util.normalizeDataLen(0));
		assertEquals(8, Util.stringToBytesForEncrypt("abc", "utf-8").length);
	}
}
