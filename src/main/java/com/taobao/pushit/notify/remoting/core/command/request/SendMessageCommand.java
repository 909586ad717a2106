package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.remoting.core.command.OpCode;

/**
 * A client sends one message. Its content is laid out as DeliverMessageCommand's.
 */
public class SendMessageCommand extends DeliverMessageCommand {

	static final long serialVersionUID = -1204759239718423871L;

	/**
	 * Receiving side: only the opcode is set.
	 */
	public SendMessageCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Sending constructor: the SEND_MESSAGE opcode and a new opaque value.
	 */
	public SendMessageCommand(Message message) {
		super(message);
		// Replaces whatever opcode super(message) set, so the command travels as SEND_MESSAGE.
		this.opCode = OpCode.SEND_MESSAGE;
	}

}
