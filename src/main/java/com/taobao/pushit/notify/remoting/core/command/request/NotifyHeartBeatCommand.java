package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.kernel.HeartBeatRequestCommand;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

/**
 * A heartbeat request; it carries no content.
 */
public class NotifyHeartBeatCommand extends NotifyRequestCommand implements
		HeartBeatRequestCommand {
	static final long serialVersionUID = 5640957185226309712L;

	/**
	 * Sending constructor: the HEARTBEAT opcode and a new opaque value.
	 */
	public NotifyHeartBeatCommand() {
		super(OpCode.HEARTBEAT);
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

	/**
	 * Receiving side: only the opcode is set, and the opaque stays null until setOpaque.
	 */
	public NotifyHeartBeatCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Nothing is read or written, because a heartbeat has no header or body.
	 */
	public void decodeContent() {
	}

	public void encodeContent() {
	}
}
