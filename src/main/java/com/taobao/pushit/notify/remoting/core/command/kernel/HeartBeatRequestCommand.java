/*
 * Request command contract adding no members beyond those of RequestCommand.
 */
package com.taobao.pushit.notify.remoting.core.command.kernel;

import com.taobao.pushit.notify.remoting.core.command.RequestCommand;

public interface HeartBeatRequestCommand extends RequestCommand {

}
