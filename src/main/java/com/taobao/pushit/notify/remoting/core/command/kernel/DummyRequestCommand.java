/*
 * Request command contract exposing a readable and writable string named dummy.
 */
package com.taobao.pushit.notify.remoting.core.command.kernel;

import com.taobao.pushit.notify.remoting.core.command.RequestCommand;

public interface DummyRequestCommand extends RequestCommand {
	String getDummy();

	void setDummy(String dummy);
}
