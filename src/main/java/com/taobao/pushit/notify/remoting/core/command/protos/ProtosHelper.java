/*
 * Converts between Message objects and protobuf MessageHeader records. To encode,
 * constructMessageHeaderBuilder copies message fields into a builder, adding optional fields only
 * when set, joining reply-when-delivered groups into one comma string and turning properties into
 * MapEntry records. To decode, constructMessageFromBuffers parses header bytes and passes them to
 * constructMessageFromMessageHeader, which picks the message class and body charset from the flag
 * and copies the fields back; split undoes join. The only shared state is the immutable separator
 * constants.
 */
package com.taobao.pushit.notify.remoting.core.command.protos;

import com.alibaba.common.lang.StringUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.MessageAccessor;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.tools.FlagTranslator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ProtosHelper {

	/**
	 * join writes this separator and REPLY_WHEN_DELIVERED_PAT splits on it, so the two must stay
	 * equal; a group name holding a comma comes back as two groups. A comma is not a regex
	 * metacharacter, so the pattern matches it literally.
	 */
	private static final String REPLY_WHEN_DELIVERED_SPLIT = ",";
	private static final Pattern REPLY_WHEN_DELIVERED_PAT = Pattern
			.compile(REPLY_WHEN_DELIVERED_SPLIT);

	public static final NotifyProtos.MessageHeader.Builder constructMessageHeaderBuilder(
			Message message) {
		// Fields set here are passed unchecked; protobuf builders reject null for string fields,
		// which is why the optional strings below are guarded.
		NotifyProtos.MessageHeader.Builder msgHeaderBuilder = NotifyProtos.MessageHeader
				.newBuilder()
				.setId(ByteString.copyFrom(message.getMessageId()))
				.setTopic(message.getTopic())
				.setMessageType(message.getMessageType())
				.setGroupId(message.getGroupId()).setFlag(message.getFlag())
				.setBornTime(message.getBornTime())
				.setCommitted(message.isCommitted())
				.setVersion(message.getVersion())
				.setTimeToLive(message.getTimeToLive())
				.setDlqTime(message.getDLQTime())
				.setPostDelayTime(message.getPostDelayTime())
				.setPostTimeout(message.getPostTimeout())
				.setPublisherHostName(message.getPublisherHostName())
				.setGMTCreated(message.getGMTCreate())
				.setGMTLastDelivery(message.getGMTLastDelivery())
				.setDeliveryCount(message.getDeliverCount())
				.setPriority(message.getPriority());

		if (message.getTargetGroup() != null) {
			msgHeaderBuilder.setTargetGroup(message.getTargetGroup());
		}

		if (message.getReplyToTopic() != null) {
			msgHeaderBuilder.setReplyToTopic(message.getReplyToTopic());
		}

		if (message.getReplyToMessageType() != null) {
			msgHeaderBuilder
					.setReplyToMessageType(message.getReplyToMessageType());
		}

		// A reply id of zero or less is left unset, so on decode getReplyId returns the field's
		// default.
		if (message.getReplyId() > 0) {
			msgHeaderBuilder.setReplyId(MessageAccessor.getReplyId(message));
		}

		// Groups become one string, e.g. {"g1","g2"} becomes "g1,g2".
		if (MessageAccessor.getReplyWhenDeliveredGroups(message) != null) {
			msgHeaderBuilder.setReplyWhenDelivered(join(MessageAccessor
					.getReplyWhenDeliveredGroups(message)));
		}

		// Properties are written only when non-empty; the decoder likewise leaves them unset when
		// the entry count is zero.
		if (message.getProperties() != null
				&& message.getProperties().size() > 0) {
			List<NotifyProtos.MapEntry> entrySet = constructEntryListFromMap(message
					.getProperties());
			msgHeaderBuilder.addAllUserDefinedProperties(entrySet);
		}

		return msgHeaderBuilder;
	}

	/**
	 * Join array elements to a string with <code>,</code> as the break
	 * character
	 */
	public static final  String join(String[] array) {
		// Null and empty arrays both give null, not an empty string.
		if (array == null || array.length == 0) {
			return null;
		}

		// The capacity is only a size hint of 20 characters per element.
		StringBuilder buf = new StringBuilder(array.length * 20);
		// The separator goes before each element but the first: {"a","b","c"} yields "a", then
		// ",b", then ",c", giving "a,b,c".
		boolean wasFirst = true;
		for (String group : array) {
			if (wasFirst) {
				buf.append(group);

				wasFirst = false;
			} else {
				buf.append(REPLY_WHEN_DELIVERED_SPLIT).append(group);
			}
		}

		return buf.toString();
	}

	/**
	 * map must be non-null because map.size() is called first; entries come out in the map's
	 * iteration order.
	 */
	public static final List<NotifyProtos.MapEntry> constructEntryListFromMap(
			Map<String, String> map) {
		List<NotifyProtos.MapEntry> entryList = new ArrayList<NotifyProtos.MapEntry>(
				map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			NotifyProtos.MapEntry.Builder entryBuilder = NotifyProtos.MapEntry.newBuilder();
			entryBuilder.setKey(entry.getKey());
			entryBuilder.setValue(entry.getValue());
			entryList.add(entryBuilder.build());
		}

		return entryList;
	}

	/**
	 * A key that appears twice keeps its last value; an empty list yields an empty map.
	 */
	public static final Map<String, String> constructMapFromEntryList(
			List<NotifyProtos.MapEntry> list) {
		Map<String, String> map = new HashMap<String, String>();
		for (NotifyProtos.MapEntry entry : list) {
			String key = entry.getKey();
			String value = entry.getValue();
			map.put(key, value);
		}

		return map;
	}

	/**
	 * Construct a notify message from protobuf buffers.
	 */
	public static Message constructMessageFromBuffers(byte[] msgHeaderBuffer,
			byte[] msgBodyBuffer) {
		Message msg = null;

		// Parse failures are rethrown as NotifyCodecException, which needs no throws clause here.
		try {
			NotifyProtos.MessageHeader msgHeader = NotifyProtos.MessageHeader
					.parseFrom(msgHeaderBuffer);
			msg = constructMessageFromMessageHeader(msgBodyBuffer, msgHeader);
		} catch (InvalidProtocolBufferException e) {
			throw new NotifyCodecException(e);
		}
		return msg;
	}

	/**
	 * The switch handles only the StringMessage and BytesMessage class types; for any other type
	 * msg stays null.
	 */
	@SuppressWarnings("incomplete-switch")
	public static final Message constructMessageFromMessageHeader(
			byte[] msgBodyBuffer, NotifyProtos.MessageHeader msgHeader) {
		// A null header yields null instead of a message.
		if (msgHeader == null) {
			return null;
		}

		Message msg = null;
		byte[] msgId = msgHeader.getId().toByteArray();
		// One flag int encodes both the concrete message class and the body charset, read back
		// through FlagTranslator.
		int flag = msgHeader.getFlag();
		Message.MessageClassType messageClassType = FlagTranslator
				.getConcreteType(flag);
		Message.Charset charset = FlagTranslator.getCharset(flag);

		switch (messageClassType) {
		case StringMessage:
			msg = new StringMessage(msgId);
			// A null body leaves the message body unset, while an empty array gives an empty
			// string.
			if (msgBodyBuffer != null) {
				try {
					// The charset's toString value is used as the charset name; an unknown name is
					// rethrown as NotifyCodecException.
					String strBody = new String(msgBodyBuffer, charset
							.toString());
					((StringMessage) msg).setBody(strBody);
				} catch (UnsupportedEncodingException e) {
					throw new NotifyCodecException(e);
				}
			}
			break;
		case BytesMessage:
			msg = new BytesMessage(msgId);
			if (msgBodyBuffer != null) {
				((BytesMessage) msg).setBody(msgBodyBuffer);
			}
			break;
		}

		// The flag is stored back so the rebuilt message reports the same class and charset bits
		// it was decoded with.
		MessageAccessor.setFlag(msg, flag);
		MessageAccessor.setGMTCreate(msg, msgHeader.getGMTCreated());
		MessageAccessor.setGMTLastDelivery(msg, msgHeader.getGMTLastDelivery());
		// The count is narrowed to short, so values above 32767 wrap: 40000 becomes 40000 - 65536
		// = -25536.
		MessageAccessor.setDeliveryCount(msg, (short) msgHeader
				.getDeliveryCount());

		// Set only when present, matching the encoder, which skips a null target group.
		if (msgHeader.hasTargetGroup()) {
			MessageAccessor.setTargetGroup(msg, msgHeader.getTargetGroup());
		}

		msg.setTopic(msgHeader.getTopic());
		msg.setMessageType(msgHeader.getMessageType());
		msg.setGroupId(msgHeader.getGroupId());
		msg.setCommitted(msgHeader.getCommitted());
		msg.setTimeToLive(msgHeader.getTimeToLive());
		msg.setDLQTime(msgHeader.getDlqTime());
		msg.setPostTimeout(msgHeader.getPostTimeout());
		msg.setPriority(msgHeader.getPriority());
		MessageAccessor.setVersion(msg, msgHeader.getVersion());
		msg.setPostDelayTime(msgHeader.getPostDelayTime());
		msg.setPublisherHostName(msgHeader.getPublisherHostName());
		MessageAccessor.setBornTime(msg, msgHeader.getBornTime());
		// Set with no presence check; a reply id the encoder left out comes back as the field
		// default.
		MessageAccessor.setReplyId(msg, msgHeader.getReplyId());
		if (msgHeader.hasReplyToTopic()) {
			MessageAccessor.setReplyToTopic(msg, msgHeader.getReplyToTopic());
		}
		if (msgHeader.hasReplyToMessageType()) {
			MessageAccessor.setReplyToMessageType(msg, msgHeader
					.getReplyToMessageType());
		}
		// split turns a blank string into null groups.
		if (msgHeader.hasReplyWhenDelivered()) {
			MessageAccessor.setReplyWhenDeliveredGroups(msg, split(msgHeader
					.getReplyWhenDelivered()));
		}

		if (msgHeader.getUserDefinedPropertiesCount() > 0) {
			List<NotifyProtos.MapEntry> entryList = msgHeader
					.getUserDefinedPropertiesList();
			Map<String, String> map = constructMapFromEntryList(entryList);
			MessageAccessor.setUserDefinedProperties(msg, map);
		}

		return msg;
	}

	/**
	 * Split replyWhenDelivered string by character <code>,</code>.
	 */
	public static final String[] split(String str) {
		// Blank input, as judged by StringUtil.isBlank, gives null, the same as join gives for no
		// groups.
		if (StringUtil.isBlank(str)) {
			return null;
		}
		// Pattern.split keeps inner empty strings but drops trailing ones: "a,,b" gives
		// ["a","","b"] and "a,b," gives ["a","b"].
		return REPLY_WHEN_DELIVERED_PAT.split(str);
	}

}
