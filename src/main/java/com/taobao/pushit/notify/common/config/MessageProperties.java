/*
 * Holds two size limits for message content: the size above which a message is stored compressed,
 * and the largest content kept in a string field. The string-field limit passes through a clamping
 * setter, and deepCopyFrom reuses the setters.
 */
package com.taobao.pushit.notify.common.config;

import java.io.Serializable;

public class MessageProperties implements Serializable {

	private static final long serialVersionUID = 8569169800440208934L;

	private static int MAX_STRING_MESSAGE_SIZE = 2000;

	/**
	 * 消息大小超过该值，压缩存储
	 */
	private int compressSize = 1024;
	/**
	 * 消息内容在string字段存储最大值
	 */
	private int maxStringMessageSize = 1024;

	public int getCompressSize() {
		return compressSize;
	}

	public void setCompressSize(int compressSize) {
		this.compressSize = compressSize;
	}

	public int getMaxStringMessageSize() {
		return maxStringMessageSize;
	}

	/**
	 * Ignores zero or negative values and caps the rest at MAX_STRING_MESSAGE_SIZE. For example,
	 * 1500 is kept, 5000 becomes 2000, and -1 leaves the current value unchanged.
	 */
	public void setMaxStringMessageSize(int maxStringMessageSize) {
		if (maxStringMessageSize > 0) {
			if (maxStringMessageSize < MAX_STRING_MESSAGE_SIZE) {
				this.maxStringMessageSize = maxStringMessageSize;
			} else {
				this.maxStringMessageSize = MAX_STRING_MESSAGE_SIZE;
			}
		}
	}

	/**
	 * Copies through the setters, so the string-size limit is clamped again while compressSize is
	 * copied unchecked.
	 */
	public void deepCopyFrom(MessageProperties messageProperties) {
		setCompressSize(messageProperties.getCompressSize());
		setMaxStringMessageSize(messageProperties.getMaxStringMessageSize());
	}

	@Override
	public String toString() {
		StringBuilder content = new StringBuilder();
		content.append("CompressSize=").append(compressSize).append(", MaxStringMessageSize=")
				.append(maxStringMessageSize);
		return content.toString();
	}
}
