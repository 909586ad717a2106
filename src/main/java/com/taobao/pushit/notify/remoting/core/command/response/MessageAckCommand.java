/*
 * A response that repeats a request's opaque and opcode with a status and two optional byte
 * arrays, server data and a message id, carried in a protobuf MessageAckHeader in the command
 * header. encodeContent writes the header only when at least one array is set, and decodeContent
 * copies back only the fields present. MessageListAckCommand also builds instances with the
 * no-argument constructor and encodes these two fields for each entry. equals and hashCode add a
 * content comparison of both arrays to the superclass check.
 */
package com.taobao.pushit.notify.remoting.core.command.response;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyRequestCommand;

import java.util.Arrays;

/**
 * The response message for a request command. It carries a {@link ResponseStatus} for the processing result, and
 * optionally some server data and a message id.
 * 
 */
public class MessageAckCommand extends NotifyResponseCommand {

	private static final long serialVersionUID = -306568926854544242L;

	private byte[] serverData; // Optional

	private byte[] messageId; //Optional

	public byte[] getServerData() {
		return serverData;
	}

	public byte[] getMessageId() {
		return messageId;
	}

	public void setMessageId(byte[] messageId) {
		this.messageId = messageId;
	}

	public void setServerData(byte[] serverData) {
		this.serverData = serverData;
	}

	/**
	 * Used by MessageListAckCommand when decoding each list entry; opcode, opaque and status stay
	 * unset.
	 */
	public MessageAckCommand() {
		super();
	}

	public MessageAckCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * 构造函数
	 * 
	 * @param request
	 *            请求命令
	 * @param responseStatus
	 *            执行结果
	 * @param serverData
	 *            服务端数据
	 * @param msgId
	 *            消息编号
	 */
	public MessageAckCommand(NotifyRequestCommand request,
			ResponseStatus responseStatus, byte[] serverData, byte[] msgId) {
		// Fails early with a named message instead of an anonymous NullPointerException from
		// getOpaque.
		if (request == null) {
			throw new NullPointerException("Null request");
		}
		this.opaque = request.getOpaque();
		this.responseStatus = responseStatus;
		this.opCode = request.getOpCode();
		this.serverData = serverData;
		this.messageId = msgId;
	}


    /**
     * Decode {@link #serverData} and {@link #messageId} from the tail header, if present.
     */
	public void decodeContent() {
        // With no header, both fields keep their current values.
        if (this.header != null) {
            try {
                NotifyProtos.MessageAckHeader responseHeader = NotifyProtos.MessageAckHeader.parseFrom(this.header);
                if (responseHeader.hasServerData()) {
                    this.serverData = responseHeader.getServerData().toByteArray();
                }
                if (responseHeader.hasMessageId()) {
                    this.messageId = responseHeader.getMessageId().toByteArray();
                }
            } catch (InvalidProtocolBufferException e) {
                throw new NotifyCodecException(e);
			}
		}
	}

    /**
     * Encode the {@link #serverData} and {@link #messageId} to tail header
     */
	public void encodeContent() {
		// When both arrays are null, no header is set here, so the command keeps any header
		// assigned earlier or none.
		if (this.serverData != null || this.messageId != null) {
			NotifyProtos.MessageAckHeader.Builder builder = NotifyProtos.MessageAckHeader.newBuilder();
			if (this.serverData != null) {
				builder.setServerData(ByteString.copyFrom(this.serverData));
			}
			if (this.messageId != null) {
				builder.setMessageId(ByteString.copyFrom(this.messageId));
			}
            this.setHeader(builder.build().toByteArray());
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Arrays.hashCode hashes by content and gives 0 for null, which matches the content
		// comparison in equals.
		result = prime * result + Arrays.hashCode(this.messageId);
		result = prime * result + Arrays.hashCode(this.serverData);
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
		MessageAckCommand other = (MessageAckCommand) obj;
		// Compares by content; a null array equals only another null array.
		if (!Arrays.equals(this.messageId, other.messageId)) {
			return false;
		}
		if (!Arrays.equals(this.serverData, other.serverData)) {
			return false;
		}
		return true;
	}
}
