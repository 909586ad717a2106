/*
 * Wraps a java.nio.ByteBuffer and adds an opt-in growth mode. Every relative put first asks
 * ensureRemaining for room, which swaps in a larger buffer only when autoExpand is on. Gets never
 * grow the buffer, and callers flip between writing and reading as with ByteBuffer.
 */
package com.taobao.pushit.notify.remoting.core.buffer;

import java.nio.ByteBuffer;

/**
 * @Description : 基于java.nio.ByteBuffer的字节缓冲区，可设置为写满时自动扩容
 * 
 */
public class IoBuffer {
	private ByteBuffer buf;

	/**
	 * Off by default; without it, a put past the limit throws BufferOverflowException as
	 * ByteBuffer does.
	 */
	private boolean autoExpand;

	private IoBuffer(ByteBuffer buf) {
		this.buf = buf;
	}

	public static IoBuffer allocate(int capacity) {
		return new IoBuffer(ByteBuffer.allocate(capacity));
	}

	public static IoBuffer wrap(byte[] bytes) {
		return new IoBuffer(ByteBuffer.wrap(bytes));
	}

	public void setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
	}

	// 自动扩容时，保证还能写入length个字节
	private void ensureRemaining(int length) {
		if (autoExpand && buf.remaining() < length) {
			// Doubles the capacity or, if more is needed, sizes it to fit exactly: capacity 4,
			// position 3 and a putInt give max(8, 7) = 8.
			ByteBuffer expanded = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + length));
			// Flip then put copies the written bytes from 0 up to the position into the new
			// buffer, leaving its position where the old one was.
			buf.flip();
			expanded.put(buf);
			buf = expanded;
		}
	}

	public void put(byte b) {
		ensureRemaining(1);
		buf.put(b);
	}

	public void put(byte[] bytes) {
		ensureRemaining(bytes.length);
		buf.put(bytes);
	}

	public void putShort(short value) {
		ensureRemaining(2);
		buf.putShort(value);
	}

	public void putInt(int value) {
		ensureRemaining(4);
		buf.putInt(value);
	}

	public void putLong(long value) {
		ensureRemaining(8);
		buf.putLong(value);
	}

	public void putFloat(float value) {
		ensureRemaining(4);
		buf.putFloat(value);
	}

	public void putDouble(double value) {
		ensureRemaining(8);
		buf.putDouble(value);
	}

	public byte get() {
		return buf.get();
	}

	/**
	 * 绝对位置读取，不移动position
	 */
	public byte get(int index) {
		return buf.get(index);
	}

	public void get(byte[] dst) {
		buf.get(dst);
	}

	public short getShort() {
		return buf.getShort();
	}

	public int getInt() {
		return buf.getInt();
	}

	public long getLong() {
		return buf.getLong();
	}

	public float getFloat() {
		return buf.getFloat();
	}

	public double getDouble() {
		return buf.getDouble();
	}

	public int position() {
		return buf.position();
	}

	public int limit() {
		return buf.limit();
	}

	public int remaining() {
		return buf.remaining();
	}

	public boolean hasRemaining() {
		return buf.hasRemaining();
	}

	public void skip(int length) {
		buf.position(buf.position() + length);
	}

	public void flip() {
		buf.flip();
	}
}
