/*
 * Stand-in for com.alibaba.common.lang.StringUtil, outside code that is not fetched:
 * a small replacement holding only the member this project calls.
 */
package com.alibaba.common.lang;

public class StringUtil {

	/**
	 * True for null, empty or all-whitespace text.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
