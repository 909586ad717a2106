package com.taobao.pushit.notify.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Generates 16-byte message ids from random UUIDs, unique across calls, processes and hosts.
 */
public final class UniqId {
	private static final UniqId instance = new UniqId();

	private UniqId() {
	}

	public static UniqId getInstance() {
		return instance;
	}

	public byte[] getUniqIDHash() {
		UUID uuid = UUID.randomUUID();
		// Bytes 0 to 7 hold the most significant half and bytes 8 to 15 the least, both big-endian
		// as ByteBuffer writes by default.
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
	}

	/**
	 * The id as hex text; null gives null.
	 */
	public String bytes2string(byte[] id) {
		return id == null ? null : Util.hex2String(id);
	}
}
