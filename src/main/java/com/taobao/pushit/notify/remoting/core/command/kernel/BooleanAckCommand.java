/*
 * Response command contract that also carries a settable error message string.
 */
package com.taobao.pushit.notify.remoting.core.command.kernel;

import com.taobao.pushit.notify.remoting.core.command.ResponseCommand;

public interface BooleanAckCommand extends ResponseCommand {
	public String getErrorMsg();

	public void setErrorMsg(String errorMsg);
}
