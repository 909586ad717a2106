/*
 * Maps Java value classes to one-byte type tags and back. parse picks a constant from an object's
 * runtime class, getValue turns a constant into its byte tag, and valueOf(byte) reverses getValue.
 * Tags 0 to 9 cover scalar types and 16 to 19 cover containers and NULL, so bytes 10 to 15 have no
 * constant.
 */
package com.taobao.pushit.notify.remoting.core.command.helper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public enum FieldType {
	INT8, INT16, INT32, INT64, STRING, FLOAT, DOUBLE, CHAR, BOOLEAN, TIMESTAMP, MAP, LIST, ARRAY, NULL;

	/**
	 * Each code here must match its case in valueOf(byte), e.g. MAP gives 16 and valueOf(16) gives
	 * MAP; the default is reached only by a constant that has no case.
	 */
	public byte getValue() {
		switch (this) {
		case INT8:
			return 0;
		case INT16:
			return 1;
		case INT32:
			return 2;
		case INT64:
			return 3;
		case STRING:
			return 4;
		case FLOAT:
			return 5;
		case DOUBLE:
			return 6;
		case CHAR:
			return 7;
		case BOOLEAN:
			return 8;
		case TIMESTAMP:
			return 9;
		case MAP:
			return 16;
		case LIST:
			return 17;
		case ARRAY:
			return 18;
		case NULL:
			return 19;
		default:
			throw new IllegalArgumentException("There is no value for " + name());
		}
	}

	/**
	 * NULL is never returned: a null argument fails every instanceof test and ends in
	 * UnsupportedOperationException.
	 */
	public static final FieldType parse(Object obj) {
		if (obj instanceof Byte) {
			return INT8;
		} else if (obj instanceof Short) {
			return INT16;
		} else if (obj instanceof Integer) {
			return INT32;
		} else if (obj instanceof Long) {
			return INT64;
		} else if (obj instanceof String) {
			return STRING;
		} else if (obj instanceof Character) {
			return CHAR;
		} else if (obj instanceof Boolean) {
			return BOOLEAN;
		} else if (obj instanceof Float) {
			return FLOAT;
		} else if (obj instanceof Double) {
			return DOUBLE;
		} else if (obj instanceof Timestamp) {
			return TIMESTAMP;
		} else if (obj instanceof Map<?, ?>) {
			return MAP;
		} else if (obj instanceof List<?>) {
			return LIST;
		} else if (obj instanceof Object[]) {
			return ARRAY;
		} else {
			// throw some exception
			throw new UnsupportedOperationException("Unsupported  type "
					+ obj);
		}
	}

	/**
	 * Overloads Enum's valueOf(String); any byte without a case, e.g. 12, throws
	 * IllegalArgumentException.
	 */
	public static final FieldType valueOf(byte b) {
		switch (b) {
		case 0:
			return INT8;
		case 1:
			return INT16;
		case 2:
			return INT32;
		case 3:
			return INT64;
		case 4:
			return STRING;
		case 5:
			return FLOAT;
		case 6:
			return DOUBLE;
		case 7:
			return CHAR;
		case 8:
			return BOOLEAN;
		case 9:
			return TIMESTAMP;
		case 16:
			return MAP;
		case 17:
			return LIST;
		case 18:
			return ARRAY;
		case 19:
			return NULL;
		default:
			throw new IllegalArgumentException(
					"Could not find filed type for " + b);
		}
	}
}
