/*
 * A placeholder response that carries only a string. The request constructor forces opcode DUMMY
 * and status NO_ERROR and copies the request's opaque, and the string travels as raw header bytes
 * with no protobuf wrapping.
 */
package com.taobao.pushit.notify.remoting.core.command.response;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.kernel.DummyAckCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyRequestCommand;

public class NotifyDummyAckCommand extends NotifyResponseCommand implements DummyAckCommand {

	/**
	 * serialVersionUID
	 */
	static final long serialVersionUID = 234985443249230L;


	public NotifyDummyAckCommand(OpCode opCode) {
		super(opCode);
	}

	public NotifyDummyAckCommand(NotifyRequestCommand request, String dummy) {
		this.opCode = OpCode.DUMMY;
		this.responseStatus = ResponseStatus.NO_ERROR;
		this.setOpaque(request.getOpaque());
		this.dummy = dummy;
	}

	private String dummy;

	/**
	 * @return the dummy
	 */
	public String getDummy() {
		return dummy;
	}


	/**
	 * @param dummy the dummy to set
	 */
	public void setDummy(String dummy) {
		this.dummy = dummy;
	}


	@Override
	public void decodeContent() {
		if (this.header != null) {
			// Both new String(byte[]) and getBytes() use the platform default charset, so
			// non-ASCII text survives only if sender and receiver share it.
			this.dummy = new String(this.header);
		}
	}


	@Override
	public void encodeContent() {
		if (this.dummy != null) {
			this.setHeader(this.dummy.getBytes());
		}
	}

}
