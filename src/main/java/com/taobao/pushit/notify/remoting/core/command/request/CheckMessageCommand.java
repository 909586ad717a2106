/*
 * Request command that carries a message together with opaque server data bytes. encodeContent
 * wraps the message's MessageHeader inside a CheckMessageHeader, adds the server data if present
 * and writes the result as the header bytes, then writes the message body as the body bytes using
 * the message's own encoding. decodeContent reverses this, rebuilding the message from the
 * inherited header and body buffers through ProtosHelper.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.protos.ProtosHelper;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

import java.io.UnsupportedEncodingException;

public class CheckMessageCommand extends NotifyRequestCommand {

	static final long serialVersionUID = 984989200017L;

	private Message message;

	private byte[] serverData;

	private int version;

	/**
	 * Leaves message and serverData null until decodeContent fills them.
	 */
	public CheckMessageCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Assigns the CHECK_MESSAGE opcode and a fresh opaque value from OpaqueGenerator.
	 */
	public CheckMessageCommand(Message message, byte[] serverData) {
		this.message = message;
		this.serverData = serverData;
		this.opCode = OpCode.CHECK_MESSAGE;
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public byte[] getServerData() {
		return serverData;
	}

	public void setServerData(byte[] serverData) {
		this.serverData = serverData;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void decodeContent() {
		try {
			NotifyProtos.CheckMessageHeader checkMessageHeader = NotifyProtos.CheckMessageHeader
					.parseFrom(header);
			NotifyProtos.MessageHeader msgheader = checkMessageHeader.getMessageHeader();
			// Unlike the encoder, this does not check for presence, so an absent field yields the
			// field's default bytes rather than null.
			this.serverData = checkMessageHeader.getServerData().toByteArray();
			// body may be null, and then the rebuilt message has no body.
			this.message = ProtosHelper.constructMessageFromMessageHeader(
					body, msgheader);
		} catch (InvalidProtocolBufferException e) {
			throw new NotifyCodecException(e);
		}
	}

	public void encodeContent() {
		NotifyProtos.MessageHeader.Builder msgHeaderBuilder = ProtosHelper
				.constructMessageHeaderBuilder(this.message);
		NotifyProtos.CheckMessageHeader.Builder checkMessageHeaderBuilder = NotifyProtos.CheckMessageHeader
				.newBuilder().setMessageHeader(msgHeaderBuilder.build());
		// Null server data is simply left out of the header.
		if (this.serverData != null) {
			checkMessageHeaderBuilder.setServerData(ByteString
					.copyFrom(this.serverData));
		}
		this.setHeader(checkMessageHeaderBuilder.build().toByteArray());

		// The body is chosen by concrete message class; a null body, or any other message class,
		// leaves the body unset.
		if (this.message instanceof BytesMessage) {
			BytesMessage bytesMsg = (BytesMessage) this.message;
			if (bytesMsg.getBody() != null) {
				this.setBody(bytesMsg.getBody());
			}
		} else if (this.message instanceof StringMessage) {
			StringMessage strMsg = (StringMessage) this.message;
			String strBody = strMsg.getBody();
			Message.Charset charset = strMsg.getCharset();

			if (strBody != null) {
				try {
					// The string is encoded with the message's own charset; the decoder derives
					// the charset from the flag, so the flag and charset must agree.
					this.setBody(strBody.getBytes(charset.toString()));
				} catch (UnsupportedEncodingException e) {
					throw new NotifyCodecException(e);
				}
			}
		}
	}

}
