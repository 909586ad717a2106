/*
 * Finds a byte pattern with the Shift-And method: bit i of the state is set while the last i+1
 * bytes read equal the pattern's first i+1 bytes.
 */
package com.taobao.pushit.notify.remoting.core.util;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

/**
 * @Description : 采用Shift-And算法的字节模式匹配，模式最长32字节
 * 
 */
public class ShiftAndByteBufferMatcher implements ByteBufferMatcher {
	private final int[] masks = new int[256]; // 每个字节在模式中出现的位置
	private final int patternLength;
	private final int matchBit;

	public ShiftAndByteBufferMatcher(IoBuffer pattern) {
		patternLength = pattern.remaining();
		if (patternLength == 0 || patternLength > 32) {
			throw new IllegalArgumentException("Pattern length must be 1 to 32, but was " + patternLength);
		}
		for (int i = 0; i < patternLength; i++) {
			masks[pattern.get(pattern.position() + i) & 0xff] |= 1 << i;
		}
		matchBit = 1 << (patternLength - 1);
	}

	public int matchFirst(IoBuffer buffer) {
		int state = 0;
		for (int i = buffer.position(); i < buffer.limit(); i++) {
			// For a two-byte pattern of equal bytes x, masks[x] is 0b11. Reading a, x, x gives
			// states 0, 1 and 3, and matchBit 0b10 is set at i = 2, so the method returns 2 - 2 +
			// 1 = 1.
			state = ((state << 1) | 1) & masks[buffer.get(i) & 0xff];
			if ((state & matchBit) != 0) {
				return i - patternLength + 1;
			}
		}
		return -1;
	}
}
