/*
 * Response command contract exposing a readable and writable string named dummy.
 */
package com.taobao.pushit.notify.remoting.core.command.kernel;

import com.taobao.pushit.notify.remoting.core.command.ResponseCommand;

public interface DummyAckCommand extends ResponseCommand {
	String getDummy();

	void setDummy(String dummy);
}
