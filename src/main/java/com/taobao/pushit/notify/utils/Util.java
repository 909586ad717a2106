/*
 * Static helpers for converting between strings and bytes on MINA buffers, formatting dates, hex
 * and URL text, redirecting the standard streams into log4j, registering MBeans and deriving
 * notify instance names. Most conversion helpers swallow encoding errors and return null or zero
 * instead of throwing, so callers have to check results. Date formatters are cached in one shared
 * map guarded by the class lock. A single password-based encryptor, configured once when the class
 * loads, backs strDecrypt.
 */
package com.taobao.pushit.notify.utils;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.SystemUtil;

import java.beans.PropertyChangeEvent;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.EncryptableProperties;

public class Util {
	private static final Logger log = Logger.getLogger(Util.class);

	private static final String LogPrefix = LoggerPrefix.makeLogPrefix(Util.class);

	/**
	 * Named loggers that receive the line-buffered text written to the redirected System.err and
	 * System.out streams below.
	 */
	private static final Logger STDERR = Logger.getLogger("STDERR");
	private static final Logger STDOUT = Logger.getLogger("STDOUT");

	public static final byte[] emptyBytes = new byte[] {};
	public static final String emptyString = "";

	/**
	 * Decodes bs as a zero-terminated string, so bytes after the first zero are ignored and {65,
	 * 66, 0, 67} decodes only the first two bytes. Null input yields the empty string, while an
	 * unsupported charset yields null because the exception is swallowed.
	 */
	public static final String bytesToString(byte[] bs, String charset) {
		if (null == bs) {
			return emptyString;
		}
		String s = null;
		int len = bs.length;

		for (int i = 0; i < bs.length; i++) {
			if (bs[i] == 0) {
				len = i;
				break;
			}
		}
		try {
			s = new String(bs, 0, len, charset);
		} catch (Exception e) {
		}
		return s;
	}

	public static final String readString(ByteBuffer buffer, int len,
			String charset) {

		if (null == buffer) {
			return emptyString;
		}

		// Consumes exactly len bytes from the buffer and advances its position, even when a zero
		// byte ends the string early.
		byte[] bs = new byte[len];
		buffer.get(bs);
		return bytesToString(bs, charset);
	}

	public static final boolean readBoolean(ByteBuffer buffer) {
		return readByte(buffer) != 0;
	}

	public static final int readByte(ByteBuffer buffer) {
		// Masking with 0xff returns the byte unsigned, so a stored -1 reads as 255; readChar does
		// the same with 0xffff.
		return buffer.get() & 0xff;
	}

	public static final int readChar(ByteBuffer buffer) {
		return buffer.getChar() & 0xffff;
	}

	public static final byte[] stringToBytes(String s, String charset) {
		// Null input gives the shared empty array, and an unsupported charset gives null.
		if (null == s) {
			return emptyBytes;
		}
		byte[] bs = null;
		try {
			bs = s.getBytes(charset);
		} catch (Exception e) {
		}
		return bs;
	}

	/**
	 * 会做截断或填充处理
	 */
	public static final byte[] stringToBytes(String s, int len, String charset) {
		// The result is always len bytes: longer encodings are cut at len, and shorter ones are
		// padded with zero bytes, which bytesToString treats as the end of the string.
		byte[] bs = new byte[len];
		byte[] bb = stringToBytes(s, charset);
		System.arraycopy(bb, 0, bs, 0, Math.min(bs.length, bb.length));
		return bs;
	}

	public static final byte booleanToByte(boolean t) {
		return (byte) ((t ? 1 : 0) & 0xff);
	}

	/**
	 * 加密时对数据长度规则化
	 */
	public static final byte[] stringToBytesForEncrypt(String s, String charset) {
		byte[] bb = stringToBytes(s, charset);
		// Pads the encoding with zeros up to the next multiple of 8, so 5 bytes become 8 and 16
		// bytes stay 16.
		int len = normalizeDataLen(bb.length);
		byte[] bs = new byte[len];
		System.arraycopy(bb, 0, bs, 0, Math.min(bs.length, bb.length));
		return bs;
	}

	/**
	 * 数据对8取整
	 */
	public static final int normalizeDataLen(int len) {
		// Example: 13 % 8 = 5, so 3 is added and the result is 16; a length of zero stays zero.
		int t = len % 8;
		if (t != 0) {
			len += (8 - t);
		}
		return len;
	}

	public static final Date parseDate(String dateTime, String format,
			Date def) {

		// The result falls back to def only if both the given pattern and the locale's default
		// date format fail to parse; each failure is logged.
		Date date = def;
		try {
			DateFormat formatter = new SimpleDateFormat(format);
			date = formatter.parse(dateTime);
		} catch (Exception e) {
			log.error(LogPrefix + "解析时间出错，使用默认DateFormat", e);
			DateFormat f = DateFormat.getDateInstance();
			try {
				date = f.parse(dateTime);
			} catch (Exception ee) {
				log.error(LogPrefix + "解析时间出错", ee);
			}
		}
		return date;
	}

	/**
	 * Keyed by pattern string; entries are never removed, so each distinct pattern stays cached
	 * for the life of the class.
	 */
	private final static Map<String, DateFormat> dateFormatters = new HashMap<String, DateFormat>();

	/**
	 * Synchronized because the cache map and the cached SimpleDateFormat instances are shared
	 * between callers, and SimpleDateFormat is not thread-safe. On failure it logs and tries the
	 * locale's default date format, returning null if that fails too.
	 */
	public static final synchronized String formatDate(Date date, String format) {
		String ret = null;
		try {
			DateFormat formatter = dateFormatters.get(format);
			if (formatter == null) {
				dateFormatters.put(format,
						formatter = new SimpleDateFormat(format));
			}
			ret = formatter.format(date);
		} catch (Exception e) {
			log.error(LogPrefix + "解析时间出错，使用默认DateFormat", e);
			DateFormat f = DateFormat.getDateInstance();
			try {
				ret = f.format(date);
			} catch (Exception ee) {
				log.error(LogPrefix + "解析时间出错", ee);
			}
		}
		return ret;
	}

	public static final String formatDate(long time, String format) {
		return formatDate(new Date(time), format);
	}

	public static final String toHexStr(int i, int size) {
		// With size 4, 255 gives "ff", padded to "00ff", while 0x12345 gives "12345", cut to its
		// leading "1234"; a negative i yields eight hex digits and is cut the same way.
		String s = Integer.toHexString(i);
		if (s.length() > size) {
			return s.substring(0, size);
		} else if (s.length() == size) {
			return s;
		} else {
			int l = size - s.length();

			StringBuilder strBuffer = new StringBuilder();
			for (int j = 0; j < l; j++) {
				strBuffer.append('0');
			}
			return strBuffer.append(s).toString();
		}
	}

	public static final String replace(String text, String repl, String with) {
		return replace(text, repl, with, -1);
	}

	/**
	 * Replaces at most max occurrences from left to right, and a negative max means no limit, so
	 * replace("aaa", "a", "b", 2) gives "bba". Null arguments, an empty repl or a max of 0 return
	 * text unchanged.
	 */
	public static final String replace(String text, String repl, String with,
			int max) {
		if (text == null || repl == null || with == null
				|| repl.length() == 0 || max == 0) {
			return text;
		}

		StringBuilder buf = new StringBuilder(text.length());
		int start = 0, end = 0;
		while ((end = text.indexOf(repl, start)) != -1) {
			buf.append(text.substring(start, end)).append(with);

			// Searching resumes after the matched text, so inserted text is never rescanned and
			// overlapping matches are not counted.
			start = end + repl.length();

			if (--max == 0) {
				break;
			}
		}
		buf.append(text.substring(start));
		return buf.toString();
	}

	public static final String urlEncode(String text, String charset) {
		// Any exception, such as an unknown charset or null text, makes the result null; urlDecode
		// behaves the same way.
		String s = null;
		try {
			s = URLEncoder.encode(text, charset);
		} catch (Exception e) {
		}
		return s;
	}

	public static final String urlDecode(String text, String charset) {
		String s = null;
		try {
			s = URLDecoder.decode(text, charset);
		} catch (Exception e) {
		}
		return s;
	}

	public static final boolean isBlank(String src) {
		return null == src || src.trim().length() == 0;
	}

	public static int length(String s, String charset) {
		// Returns the encoded byte count, or 0 for null input or an unsupported charset.
		int len = 0;
		try {
			if (null != s) {
				len = s.getBytes(charset).length;
			}
		} catch (Exception e) {
		}
		return len;
	}

	public static byte[] readAllBytes(ByteBuffer bf, boolean reset) {
		return readAllBytes(bf, bf.remaining(), reset);
	}

	public static byte[] readAllBytes(ByteBuffer bf, int len, boolean reset) {
		byte[] data = new byte[len];

		// The position is remembered so that, with reset true, the bytes can be read again after
		// this call.
		int pos = bf.position();

		bf.get(data);

		if (reset) {
			bf.position(pos);
		}

		return data;
	}

	public static void registerMBean(Object o, String name) {
		MyMBeanServer.getInstance().registerMBean(o, name);
	}

	public static void registerMBeanWithId(Object o, String id) {
		MyMBeanServer.getInstance().registerMBeanWithId(o, id);
	}

	public static void registerMBeanWithIdPrefix(Object o, String idPrefix) {
		MyMBeanServer.getInstance().registerMBeanWithIdPrefix(o, idPrefix);
	}

	/**
	 * 重定向错误输出
	 */
	public static final PrintStream redirectSTDERR() {
		// The previous System.err is returned so the caller can later restore it with
		// System.setErr.
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {

			CharArrayWriter w = new CharArrayWriter();

			@Override
			public void write(int b) throws IOException {

				// Carriage returns (13) are dropped, and the buffer is logged at each line feed
				// (10). Each message is therefore one line including its newline, and text without
				// a trailing newline stays buffered.
				if (b == 13) {
					return;
				}

				w.write(b);
				if (b == 10) {
					STDERR.error(new String(w.toCharArray()));
					w.reset();
				}
			}
		}));
		return err;
	}

	/**
	 * 重定向错误输出到黑洞
	 */
	public static final PrintStream redirectSTDERR2NULL() {
		// Everything later written to System.err is discarded; the previous stream is returned so
		// it can be restored.
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
			}
		}));
		return err;
	}

	/**
	 * 重定向信息输出
	 */
	public static final PrintStream redirectSTDOUT() {
		PrintStream out = System.out;
		// Uses the same line buffering as redirectSTDERR, but lines go to the STDOUT logger at
		// info level.
		System.setOut(new PrintStream(new OutputStream() {

			CharArrayWriter w = new CharArrayWriter();

			@Override
			public void write(int b) throws IOException {
				if (b == 13) {
					return;
				}
				w.write(b);
				if (b == 10) {
					STDOUT.info(new String(w.toCharArray()));
					w.reset();
				}
			}
		}));
		return out;
	}

	public static final byte sign(byte[] sign) {
		// Computes 213 plus the signed value of each byte and keeps the low 8 bits, so {1, 2}
		// gives 216, which becomes -40 as a byte.
		int s = 213;
		for (int i = 0; i < sign.length; i++) {
			s = s + sign[i];
		}
		return (byte) (s & 0xFF);
	}

	private static final String[] HEX_TABLE = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

	public static String hex2String(byte[] hex) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < hex.length; i++) {
			// Shifts a signed byte into 0..255 so both table lookups stay in range; for example,
			// -1 becomes 255 and prints "FF".
			int value = hex[i] < 0 ? 256 + hex[i] : hex[i];

			sb.append(HEX_TABLE[value >> 4]);
			sb.append(HEX_TABLE[value % 16]);
		}

		return sb.toString();
	}

	public static String toString(PropertyChangeEvent evt) {
		StringBuilder buf = new StringBuilder();
		buf.append("source=").append(evt.getSource());
		buf.append(", name=").append(evt.getPropertyName());
		buf.append(", NewValue=").append(evt.getNewValue());
		buf.append(", OldValue=").append(evt.getOldValue());
		return buf.toString();
	}

	public static String exceptionMap2String(
			Map<String, ? extends Throwable> map) {
		StringWriter buf = new StringWriter();

		PrintWriter out = null;
		try {
			out = new PrintWriter(buf);

			// Exceptions are numbered from 1 in the map's iteration order, each with its key on a
			// header line followed by its stack trace.
			int i = 1;
			for (Map.Entry<String, ? extends Throwable> entry : map.entrySet()) {
				out.print("异常 " + (i++));
				out.print(" @ ");
				out.println(entry.getKey());
				entry.getValue().printStackTrace(out);
			}
		} finally {
			if (out != null)
				out.close();
		}
		// Closing the PrintWriter does not discard the StringWriter's buffer, so its text can
		// still be read here.
		return buf.getBuffer().toString();
	}

	private static final String DEFAULT_INSTANCE_NAME = "notify";

	public static String getNotifyInstanceName() {
		String instanceName = System
				.getProperty("notify.instance.name");

		if (instanceName == null) {
			instanceName = DEFAULT_INSTANCE_NAME;
		}
		return instanceName;
	}

	public static String getNotifyServerLocalTestTopic() {
		// With no notify.instance.name property set, this is "_NS_", then the host address, then
		// "_notify".
		return "_NS_" + SystemUtil.getHostInfo().getAddress() + "_"
				+ getNotifyInstanceName();
	}

	public static String getNotifyServerLocalTestMessageType() {
		return "_NM_INTERNAL";
	}

	/**
	 * One encryptor is shared by every strDecrypt call; the static block below sets its password
	 * once, and only when APP_ENCRYPTION_PASSWORD is a non-blank system property.
	 */
	private static StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();

	static {
		String pwd = System.getProperty("APP_ENCRYPTION_PASSWORD");
		if (!StringUtil.isBlank(pwd)) {
			encryptor.setPassword(pwd);
		}
	}

	public static String strDecrypt(String str) {
		// EncryptableProperties decrypts a value written as ENC(...) with the encryptor when it is
		// read back; without APP_ENCRYPTION_PASSWORD that fails. Other values come back unchanged.
		Properties props = new EncryptableProperties(encryptor);
		// The key name only carries the value through EncryptableProperties and is never used
		// elsewhere.
		props.setProperty("myPwd", str);
		return props.getProperty("myPwd");
	}
}
