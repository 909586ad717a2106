package com.taobao.pushit.notify.remoting.core.command;

import com.taobao.pushit.notify.remoting.core.command.kernel.BooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.kernel.HeartBeatRequestCommand;

/**
 * The command build factory,who is responsible create the special command.
 * 
 *
 */
public interface CommandFactory {

    /**
     * Builds the boolean reply to the request with the given header, carrying the given status and
     * message.
     */
    BooleanAckCommand createBooleanAckCommand(RequestCommandHeader requestHeader,
            ResponseStatus responseStatus, String message);

    HeartBeatRequestCommand createHeartBeatCommand();

}
