/*
 * Per-subscription settings for persistence, a water mark and a pattern string. The no-argument
 * constructor keeps the defaults, persistence true and water mark -1, while the three-argument
 * constructor sets every field.
 */
package com.taobao.pushit.notify.config;

import java.io.Serializable;

/**
 * 消息订阅信息
 * 
 */
public class SubscriptMsgDetailInfo implements Serializable {

	private static final long serialVersionUID = 3198394499301000295L;

	/**
	 * 是否持久化
	 */
	private boolean persistence = true;

	/**
	 * 水位配置
	 */
	private int waterMark = -1;

	private String pattern;

	public SubscriptMsgDetailInfo() {
	}

	public SubscriptMsgDetailInfo(boolean persistence, int waterMark, String pattern) {
		this.persistence = persistence;
		this.waterMark = waterMark;
		this.pattern = pattern;
	}

	public boolean isPersistence() {
		return this.persistence;
	}

	public void setPersistence(final boolean persistence) {
		this.persistence = persistence;
	}

	public int getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(final int waterMark) {
		this.waterMark = waterMark;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Prints only the water mark and persistence; the pattern is left out, so two instances that
	 * differ only in pattern print the same.
	 */
	@Override
	public String toString() {
		StringBuilder content = new StringBuilder();
		content.append("[WaterMark=" + this.waterMark).append(", Persistence=" + this.persistence).append("]");
		return content.toString();
	}
}
