/*
 * Static string helpers for messages: a whitespace scan, a millisecond timestamp formatter, and
 * conversions between bytes and strings through a charset looked up by name with Charset.forName,
 * where null input gives null.
 */
package com.taobao.pushit.notify.tools;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Message用到的字符串工具；字符集名称即Message.Charset.toString()的"GBK"与"utf-8"
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * null不含空白字符
     */
    public static boolean containsWhitespace(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String long2TimeString(long time) {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads,
        // since the class is not thread-safe; the text uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }

    public static String bytes2String(byte[] bytes, String charset) {
        // A null array returns null before the charset name is looked up, so an unknown name only
        // throws for non-null input; string2Bytes below works the same way.
        return bytes == null ? null : new String(bytes, Charset.forName(charset));
    }

    public static byte[] string2Bytes(String str, String charset) {
        return str == null ? null : str.getBytes(Charset.forName(charset));
    }
}
