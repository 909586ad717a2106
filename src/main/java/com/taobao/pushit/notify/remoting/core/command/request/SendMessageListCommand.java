/*
 * Batches messages into one request. encodeContent runs each message through a throwaway
 * DeliverMessageCommand and packs its header and body into a protobuf MessageList in list order,
 * and decodeContent reverses this entry by entry. Both use this command's opcode for the inner
 * commands. The decoding constructor leaves the list null until decodeContent runs.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A client sends several messages at once. The body is a MessageList holding each message's
 * header and body as DeliverMessageCommand lays them out; the reply is a MessageListAckCommand.
 */
public class SendMessageListCommand extends NotifyRequestCommand {

	static final long serialVersionUID = 6238517386624539721L;

	private List<Message> messageList;

	public SendMessageListCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Sending constructor: the SEND_MESSAGE_LIST opcode and a new opaque value.
	 */
	public SendMessageListCommand(List<Message> messageList) {
		this.messageList = messageList;
		this.opCode = OpCode.SEND_MESSAGE_LIST;
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

	public List<Message> getMessageList() {
		return messageList;
	}

	public void decodeContent() {
		try {
			// An empty body parses to a list with no entries, which gives an empty message list.
			NotifyProtos.MessageList list = NotifyProtos.MessageList.parseFrom(body);
			messageList = new ArrayList<Message>(list.getEntryCount());
			for (NotifyProtos.MessageList.Entry entry : list.getEntryList()) {
				DeliverMessageCommand command = new DeliverMessageCommand(opCode);
				command.setHeader(entry.getHeader().toByteArray());
				// A missing body field leaves the inner body null, matching an encoded message
				// whose body was null.
				if (entry.hasBody()) {
					command.setBody(entry.getBody().toByteArray());
				}
				command.decodeContent();
				messageList.add(command.getMessage());
			}
		} catch (InvalidProtocolBufferException e) {
			throw new NotifyCodecException(e);
		}
	}

	public void encodeContent() {
		NotifyProtos.MessageList.Builder builder = NotifyProtos.MessageList.newBuilder();
		for (Message message : messageList) {
			DeliverMessageCommand command = new DeliverMessageCommand(opCode);
			command.setMessage(message);
			command.encodeContent();
			NotifyProtos.MessageList.Entry.Builder entry = NotifyProtos.MessageList.Entry
					.newBuilder().setHeader(ByteString.copyFrom(command.getHeader()));
			// The body field is set only when present, so decoding can tell a null body from an
			// empty array.
			if (command.getBody() != null) {
				entry.setBody(ByteString.copyFrom(command.getBody()));
			}
			builder.addEntry(entry);
		}
		// Replaces any earlier body; this command's own header is left untouched.
		setBody(builder.build().toByteArray());
	}

}
