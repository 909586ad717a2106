package com.taobao.pushit.notify.remoting.core.util;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

/**
 * @Description : 在IoBuffer中查找字节模式
 * 
 */
public interface ByteBufferMatcher {
	/**
	 * 返回模式在position与limit之间第一次出现的绝对位置，没有则返回-1；不移动position
	 */
	int matchFirst(IoBuffer buffer);
}
