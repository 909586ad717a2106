package com.taobao.pushit.notify.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.mina.common.ByteBuffer;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Test;

/**
 * Job 8: utilities.
 */
public class UtilTest {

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
		String domain = Counter.class.getPackage().getName();

		Util.registerMBean(new Counter(1), domain + ":name=byName");
		Util.registerMBean(new Counter(9), domain + ":name=byName");
		assertEquals(1, server.getAttribute(new ObjectName(domain + ":name=byName"), "Count"));

		Util.registerMBeanWithId(new Counter(2), "main");
		assertEquals(2, server.getAttribute(new ObjectName(domain + ":type=Counter,id=main"), "Count"));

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

	@Test
	public void encryptedValuesAreDecryptedAndPlainOnesKept() {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword("CHANGE_ME_DEFAULT_PASSWORD");

		assertEquals("s3cret", Util.strDecrypt("ENC(" + encryptor.encrypt("s3cret") + ")"));
		assertEquals("plain", Util.strDecrypt("plain"));
	}

	@Test
	public void readStringStopsAtTheFirstZeroByte() {
		ByteBuffer buffer = ByteBuffer.wrap(new byte[] { 'a', 'b', 0, 'c', 'd' });

		assertEquals("ab", Util.readString(buffer, 4, "utf-8"));
		assertEquals(4, buffer.position());
	}

	@Test
	public void printedLinesGoToTheStdoutLogger() {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%c %p %m"), log);
		Logger.getLogger("STDOUT").addAppender(appender);
		PrintStream original = Util.redirectSTDOUT();
		try {
			System.out.print("first line\r\nsecond");
			System.out.flush();
		} finally {
			System.setOut(original);
			Logger.getLogger("STDOUT").removeAppender(appender);
		}
		assertEquals("STDOUT INFO first line\n", log.toString());
	}

	@Test
	public void textAndNumberRulesHoldAsDocumented() {
		assertEquals("ba", Util.replace("aaa", "aa", "b"));
		assertEquals("xxa", Util.replace("aaa", "a", "x", 2));
		assertEquals("aaa", Util.replace("aaa", "a", "x", 0));
		assertEquals("aaa", Util.replace("aaa", "", "x"));

		assertEquals("00ff", Util.toHexStr(255, 4));
		assertEquals("123", Util.toHexStr(0x12345, 3));

		assertEquals(16, Util.normalizeDataLen(13));
		assertEquals(16, Util.normalizeDataLen(16));
		assertEquals(0, Util.normalizeDataLen(0));
		assertEquals(8, Util.stringToBytesForEncrypt("abc", "utf-8").length);
	}
}
