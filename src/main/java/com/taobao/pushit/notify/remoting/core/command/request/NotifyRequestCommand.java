package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.RequestCommand;
import com.taobao.pushit.notify.remoting.core.command.RequestCommandHeader;
import com.taobao.pushit.notify.remoting.core.command.notify.NotifyCommand;

/**
 * Base of every notify request: its opcode, opaque, and the raw header and body that
 * encodeContent() writes and decodeContent() reads. A request is its own header.
 */
public abstract class NotifyRequestCommand implements RequestCommand, RequestCommandHeader,
		NotifyCommand {

	static final long serialVersionUID = -2351727389416407652L;

	protected OpCode opCode;

	/**
	 * An Integer, so null means not yet assigned. Sending constructors take it from
	 * OpaqueGenerator, which never hands out 0 before wrapping.
	 */
	protected Integer opaque;

	protected byte[] header;

	protected byte[] body;

	public NotifyRequestCommand() {
	}

	public NotifyRequestCommand(OpCode opCode) {
		this.opCode = opCode;
	}

	/**
	 * Because the request is its own header, a reply built from this sees the request's opcode as
	 * well as its opaque.
	 */
	public RequestCommandHeader getRequestHeader() {
		return this;
	}

	public OpCode getOpCode() {
		return opCode;
	}

	public Integer getOpaque() {
		return opaque;
	}

	public void setOpaque(Integer opaque) {
		this.opaque = opaque;
	}

	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
