/*
 * Subscription request command built from a binding string; the string constructor sets the
 * CLOSE_SUBSCRIPTION opcode and a fresh opaque value, and every other behaviour comes from
 * SubscriptionRequestCommand.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

/**
 * Close a existing subscription
 */
public class CloseSubscriptionCommand extends SubscriptionRequestCommand {

	static final long serialVersionUID = 43918458205402485L;

	public CloseSubscriptionCommand(OpCode opCode) {
		super(opCode);
	}

	public CloseSubscriptionCommand(String bindingString) {
		super(bindingString);
		this.opCode = OpCode.CLOSE_SUBSCRIPTION;
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

}
