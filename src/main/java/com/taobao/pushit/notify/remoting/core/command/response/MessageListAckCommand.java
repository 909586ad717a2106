/*
 * Batches many MessageAckCommand results into one response. Each entry's message id and server
 * data become a MessageAckHeader inside a protobuf MessageListAckHeader stored in the command
 * header. Only those two fields travel per entry, and decoded entries come from the no-argument
 * MessageAckCommand constructor with opcode, opaque and status unset. The list-level opaque,
 * opcode and status come from the request in the request constructor. Decoding clears and refills
 * the current list in place.
 */
package com.taobao.pushit.notify.remoting.core.command.response;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyRequestCommand;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息回执列表回执命令
 * 
 */
public class MessageListAckCommand extends NotifyResponseCommand {

	private static final long serialVersionUID = 3101403822065252350L;

	/**
	 * Starts as an empty LinkedList so an OpCode-constructed command can decode into it; the
	 * setter or request constructor may replace it with any list.
	 */
	private List<MessageAckCommand> messageAckCommandList = new LinkedList<MessageAckCommand>();

	public MessageListAckCommand(OpCode opCode) {
		super(opCode);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Uses the list's own hashCode, so both entry order and each entry's content-based hash
		// count.
		result = prime
				* result
				+ ((messageAckCommandList == null) ? 0 : messageAckCommandList
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MessageListAckCommand other = (MessageListAckCommand) obj;
		if (messageAckCommandList == null) {
			if (other.messageAckCommandList != null) {
				return false;
			}
		} else if (!messageAckCommandList.equals(other.messageAckCommandList)) {
			return false;
		}
		return true;
	}

	/**
	 * @param request
	 * @param responseStatus
	 * @param messageAckCommandList
	 */
	public MessageListAckCommand(NotifyRequestCommand request,
			ResponseStatus responseStatus,
			List<MessageAckCommand> messageAckCommandList) {
		if (request == null) {
			throw new NullPointerException("Null request");
		}
		this.opaque = request.getOpaque();
		this.responseStatus = responseStatus;
		this.opCode = request.getOpCode();
		// The caller's list is stored as given, so it must be non-null before encodeContent or
		// decodeContent runs, and later changes to it show in this command.
		this.messageAckCommandList = messageAckCommandList;
	}

	/**
	 * @return the messageAckCommandList
	 */
	public List<MessageAckCommand> getMessageAckCommandList() {
		return messageAckCommandList;
	}

	/**
	 * @param messageAckCommandList
	 *            the messageAckCommandList to set
	 */
	public void setMessageAckList(List<MessageAckCommand> messageAckCommandList) {
		this.messageAckCommandList = messageAckCommandList;
	}

	public void decodeContent() {
		if (null != header) {
			try {
				/*
				 * 首先解码MessageAckHeader列表 并且根据MessageAckHeader列表生成MessageAckCommand
				 * 列表
				 */
				NotifyProtos.MessageListAckHeader messageListAckHeader = NotifyProtos.MessageListAckHeader
						.parseFrom(header);
				List<NotifyProtos.MessageAckHeader> messageAckHeaderList = messageListAckHeader
						.getAckListList();
				// Clearing first stops a second decode from duplicating entries; it also empties a
				// list the caller may still hold.
				messageAckCommandList.clear();
				for (NotifyProtos.MessageAckHeader messageAckHeader : messageAckHeaderList) {
					MessageAckCommand messageAckCommand = new MessageAckCommand();
					// An absent field leaves that entry's array null, and encodeContent skips null
					// arrays, so a missing id stays missing in both directions.
					if (messageAckHeader.hasMessageId())
						messageAckCommand.setMessageId(messageAckHeader
								.getMessageId().toByteArray());
					if (messageAckHeader.hasServerData())
						messageAckCommand.setServerData(messageAckHeader
								.getServerData().toByteArray());
					messageAckCommandList.add(messageAckCommand);
				}
			} catch (InvalidProtocolBufferException e) {
				throw new NotifyCodecException(e);
			}
		}
	}

	/**
	 * Always sets a header, even for an empty list, which encodes as a MessageListAckHeader with
	 * no entries.
	 */
	public void encodeContent() {
		NotifyProtos.MessageListAckHeader.Builder messageListAckHeaderBuilder = NotifyProtos.MessageListAckHeader
				.newBuilder();
		Iterator<MessageAckCommand> iterator = messageAckCommandList.iterator();
		while (iterator.hasNext()) {
			MessageAckCommand messageAckCommand = iterator.next();
			NotifyProtos.MessageAckHeader.Builder messageAckHeaderBuilder = NotifyProtos.MessageAckHeader
					.newBuilder();
			if (null != messageAckCommand.getMessageId())
				messageAckHeaderBuilder.setMessageId(ByteString.copyFrom(
						messageAckCommand.getMessageId(), 0,
						messageAckCommand.getMessageId().length));
			if (null != messageAckCommand.getServerData())
				messageAckHeaderBuilder.setServerData(ByteString.copyFrom(
						messageAckCommand.getServerData(), 0,
						messageAckCommand.getServerData().length));
			messageListAckHeaderBuilder.addAckList(messageAckHeaderBuilder);
		}
		setHeader(messageListAckHeaderBuilder.build().toByteArray());
	}
}
