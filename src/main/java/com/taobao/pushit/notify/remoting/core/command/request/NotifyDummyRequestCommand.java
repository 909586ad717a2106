/*
 * Request command whose only content is the dummy string, stored as raw header bytes. Both
 * encodeContent and decodeContent use the platform default charset, so both ends need the same
 * default charset. A null dummy writes no header, and decoding a null header leaves dummy unset.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.kernel.DummyRequestCommand;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

public class NotifyDummyRequestCommand extends NotifyRequestCommand implements
		DummyRequestCommand {
	static final long serialVersionUID = 234985443249230L;

	private String dummy;

	public String getDummy() {
		return dummy;
	}

	public void setDummy(String dummy) {
		this.dummy = dummy;
	}

	public NotifyDummyRequestCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Assigns a fresh opaque value and the DUMMY opcode.
	 */
	public NotifyDummyRequestCommand(String dummy) {
		super();
		this.opaque = OpaqueGenerator.getNextOpaque();
		this.opCode = OpCode.DUMMY;
		this.dummy = dummy;
	}

	@Override
	public void decodeContent() {
		if (header != null) {
			this.dummy = new String(header);
		}
	}

	@Override
	public void encodeContent() {
		if (this.dummy != null) {
			this.setHeader(this.dummy.getBytes());
		}
	}

}
