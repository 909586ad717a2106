package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

/**
 * Open a subscription
 */
public class OpenSubscriptionCommand extends SubscriptionRequestCommand {

	static final long serialVersionUID = -3395186374401658842L;

	/**
	 * Receiving side: only the opcode is set, and no opaque is assigned.
	 */
	public OpenSubscriptionCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Sending constructor: it sets the OPEN_SUBSCRIPTION opcode and a new opaque value.
	 */
	public OpenSubscriptionCommand(String bindingString) {
		super(bindingString);
		// Set here because super(bindingString) is given no opcode.
		this.opCode = OpCode.OPEN_SUBSCRIPTION;
		this.opaque = OpaqueGenerator.getNextOpaque();
	}

}
