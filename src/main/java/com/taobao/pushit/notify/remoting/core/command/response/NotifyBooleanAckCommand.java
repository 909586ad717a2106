package com.taobao.pushit.notify.remoting.core.command.response;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.RequestCommandHeader;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.kernel.BooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyRequestCommand;

import java.nio.charset.Charset;

/**
 * A reply carrying a status and an optional error text, which travels in the header as UTF-8.
 */
public class NotifyBooleanAckCommand extends NotifyResponseCommand implements BooleanAckCommand {

	private static final long serialVersionUID = -4417523489361279350L;

	private static final Charset UTF8 = Charset.forName("utf-8");

	private String errorMsg;

	public NotifyBooleanAckCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * The opaque comes from the request header, and the opcode too when the header is a request.
	 */
	public NotifyBooleanAckCommand(RequestCommandHeader requestHeader, ResponseStatus responseStatus,
			String errorMsg) {
		// Any other header type leaves opCode null, and equals and hashCode then see a null
		// opcode.
		if (requestHeader instanceof NotifyRequestCommand) {
			this.opCode = ((NotifyRequestCommand) requestHeader).getOpCode();
		}
		// The opaque ties this reply to its request.
		this.opaque = requestHeader.getOpaque();
		this.responseStatus = responseStatus;
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	public void decodeContent() {
		if (this.header != null) {
			// No header means no error text, so a decoded reply keeps errorMsg null.
			this.errorMsg = new String(this.header, UTF8);
		}
	}

	public void encodeContent() {
		// A null error text writes no header, which decodes back to null.
		if (this.errorMsg != null) {
			this.setHeader(this.errorMsg.getBytes(UTF8));
		}
	}
}
