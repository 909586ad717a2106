/*
 * Request command that carries one message. encodeContent writes the message's protobuf
 * MessageHeader as the header bytes and its body, encoded according to its concrete class, as the
 * body bytes. decodeContent rebuilds the message from both buffers through ProtosHelper.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.protos.ProtosHelper;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

import java.io.UnsupportedEncodingException;

public class DeliverMessageCommand extends NotifyRequestCommand {

	static final long serialVersionUID = -918726153200L;

	// the real message
	private Message message;

	public Message getMessage() {
		return message;
	}

	public DeliverMessageCommand(OpCode opCode) {
		super(opCode);
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	/**
	 * Assigns the DELIVER_MESSAGE opcode and a fresh opaque value from OpaqueGenerator.
	 */
	public DeliverMessageCommand(Message message) {
		this.message = message;
		this.opCode = OpCode.DELIVER_MESSAGE;
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

	/**
	 * A malformed header surfaces as NotifyCodecException, which ProtosHelper raises.
	 */
	public void decodeContent() {
		this.message = ProtosHelper.constructMessageFromBuffers(header,
				body);
	}

	public void encodeContent() {
		NotifyProtos.MessageHeader.Builder builder = ProtosHelper
				.constructMessageHeaderBuilder(this.message);
		this.setHeader(builder.build().toByteArray());

		// A null body, or a message that is neither BytesMessage nor StringMessage, leaves the
		// body unset.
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
					// The same charset must be recoverable from the message flag, because the
					// decoder picks the charset from it.
					this.setBody(strBody.getBytes(charset.toString()));
				} catch (UnsupportedEncodingException e) {
					throw new NotifyCodecException(e);
				}
			}
		}
	}

}
