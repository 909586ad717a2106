/*
 * Records one subscription relation: a group id, a topic, and a map from string keys to
 * SubscriptMsgDetailInfo. The map is stored by reference through its setter. The version stays
 * fixed at 2 because it has no setter.
 */
package com.taobao.pushit.notify.config;

import java.io.Serializable;
import java.util.Map;

/**
 * 保存订阅关系
 * 
 */
public class ClientSubInfo implements Serializable {

	private static final long serialVersionUID = 5317091794924289069L;

	private String groupId;

	private String topic;

	/**
	 * 订阅信息
	 */
	private Map<String, SubscriptMsgDetailInfo> subscriptInfo;

	/**
	 * 版本标识(2)
	 */
	private int version = 2;

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setTopic(final String topic) {
		this.topic = topic;
	}

	public Map<String, SubscriptMsgDetailInfo> getSubscriptInfo() {
		return this.subscriptInfo;
	}

	public void setSubscriptInfo(final Map<String, SubscriptMsgDetailInfo> subscriptInfo) {
		this.subscriptInfo = subscriptInfo;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Unlike groupId and topic, which print as null when unset, subscriptInfo is dereferenced
	 * here, so a missing map throws a NullPointerException.
	 */
	@Override
	public String toString() {
		StringBuilder content = new StringBuilder();
		content.append("GroupId=" + this.groupId).append(", Topic=" + this.getTopic())
				.append(", SubscriptInfo=" + this.subscriptInfo.toString());
		return content.toString();
	}
}
